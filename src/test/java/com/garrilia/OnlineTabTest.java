/*
 * Robolectric tests of the Online tab on a 360x640 dp screen: the address bar and go key,
 * searches, refused video sites, site tiles, the suggestion list, back handling of browser
 * windows, and visited-page history. openOnlineTab selects page 1, finds the BrowsingHomeFragment
 * and sets its flag so typed text sends no suggestion request. It then focuses the address field
 * and keeps the container of browser windows. Windows are WebViews stacked in that container with
 * the newest as the last child, and each load is checked through the shadow's last loaded url.
 */
package com.garrilia;

import static com.evmevex.sunwayapps.Screens.idle;
import static com.evmevex.sunwayapps.Screens.row;
import static com.evmevex.sunwayapps.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.ui.MainActivity;
import com.garrilia.history_feature.HistorySQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineTabTest {
    private MainActivity main;
    private BrowsingHomeFragment home;
    private EditText web;
    private FrameLayout windows;

    @Before
    public void openOnlineTab() {
        main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        // Keeps the BrowsingHomeFragment among the activity's fragments, for the flag set below
        // and the suggestion handler.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowsingHomeFragment) {
                home = (BrowsingHomeFragment) fragment;
            }
        }
        // Text set here counts as a picked suggestion, so no suggestion request leaves the test.
        home.isClickOnSuggetion = true;
        web = main.findViewById(R.id.web);
        // The address field is the focused view, as when the user types in it.
        shadowOf(main).setCurrentFocus(web);
        windows = main.findViewById(R.id.browser_windows);
    }

    private WebView top() {
        // The newest window is the last child of the container.
        return (WebView) windows.getChildAt(windows.getChildCount() - 1);
    }

    private String shown() {
        return shadowOf(top()).getLastLoadedUrl();
    }

    private void finishLoading(String url) {
        main.getBrowserManager().newWindow(url);
        // Fires onPageFinished by hand, the point at which the tab records a visited page, as the
        // history test shows.
        shadowOf(top()).getWebViewClient().onPageFinished(top(), url);
    }

    @Test
    public void goAndKeyboardOpenAddressesAndSearchesButNotVideoSites() {
        web.setText("example.com");
        main.findViewById(R.id.go).performClick();
        assertEquals("http://example.com", shown());
        assertTrue(top().getSettings().getJavaScriptEnabled());

        web.setText("cute cats");
        web.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text with a space becomes a Google search, with spaces as '+'.
        assertEquals("https://google.com/search?q=cute+cats", shown());

        for (String refused : new String[]{"youtube.com/watch", "soundcloud.com/track"}) {
            web.setText(refused);
            main.findViewById(R.id.go).performClick();
            // A refused site opens no window: the two from the earlier loads remain, and a toast
            // shows msg_access_video.
            assertEquals(2, windows.getChildCount());
            assertEquals(main.getString(R.string.msg_access_video), ShadowToast.getTextOfLatestToast());
        }

        int[] tiles = {R.id.lin_fb, R.id.lin_insta, R.id.lin_dailymotion, R.id.lin_metacafe, R.id.lin_live_leak, R.id.lin_tubidy, R.id.lin_vine, R.id.lin_twitter};
        String[] sites = {"https://m.facebook.com", "https://www.instagram.com", "https://www.dailymotion.com", "https://www.metacafe.com", "https://liveleak.com", "https://tubidy.mobi/", "https://vine.co/", "https://twitter.com/"};
        // The tiles and sites arrays pair up by index, so they must stay the same length and
        // order.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(sites[i], shown());
        }
    }

    @Test
    public void suggestionReplyFillsTheListAndATapOpensIt() {
        web.setText("ca");
        home.isClickOnSuggetion = false;
        // A suggest reply is a JSON array of the query and a list of suggestions; here it gives
        // two rows, "cats" and "cars".
        home.new GetSuggestuionListResponseHandler().onSuccess(200, null, "[\"ca\",[\"cats\",\"cars\"]]".getBytes());
        RecyclerView suggestions = main.findViewById(R.id.recycler_suggestion);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(2, suggestions.getAdapter().getItemCount());
        View cars = row(suggestions, 1);
        assertEquals("cars", ((TextView) cars.findViewById(R.id.tv_suggetion)).getText().toString());

        // Set again so that the text the tap puts in the field sends no new request.
        home.isClickOnSuggetion = true;
        cars.performClick();
        assertEquals("cars", web.getText().toString());
        assertEquals("https://google.com/search?q=cars", shown());
        // Picking a suggestion hides the list.
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    @Test
    public void windowGoesBackInItsPageThenClosesOnBack() {
        main.getBrowserManager().newWindow("http://a.test/");
        WebView window = top();
        shadowOf(window).setCanGoBack(true);
        main.onBackPressed();
        // While the page can go back, back steps back in it and the window stays open.
        assertEquals(1, shadowOf(window).getGoBackInvocations());
        assertEquals(1, windows.getChildCount());

        shadowOf(window).setCanGoBack(false);
        main.onBackPressed();
        // When the page can't go back, back closes the window.
        assertEquals(0, windows.getChildCount());
        main.onBackPressed();
        // With no windows left, back finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void historyListsFinishedPagesNewestFirstOpensDeletesAndClears() {
        finishLoading("http://a.test/1");
        finishLoading("http://a.test/2");
        // The same url twice makes one entry, placed first as the newest, so three loads give two
        // rows.
        finishLoading("http://a.test/1");
        // back closes the windows: the tab under them reads the history again
        while (windows.getChildCount() > 0) {
            main.onBackPressed();
        }
        idle();
        RecyclerView history = main.findViewById(R.id.visitedPages);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("http://a.test/1", ((TextView) row(history, 0).findViewById(R.id.visitedPageLink)).getText().toString());
        // The title field shows the url here as well.
        assertEquals("http://a.test/1", ((TextView) row(history, 0).findViewById(R.id.visitedPageTitle)).getText().toString());

        row(history, 1).performClick();
        // Row 1 is the older page, /2, and a tap opens it.
        assertEquals("http://a.test/2", shown());

        row(history, 0).findViewById(R.id.visitedPageDelete).performClick();
        idle();
        assertEquals(1, history.getAdapter().getItemCount());
        // Deleting row 0 removes /1 from the database, leaving /2.
        assertEquals("http://a.test/2", new HistorySQLite(main).getAllVisitedPages().get(0).link);

        main.findViewById(R.id.tv_clearhistory).performClick();
        // After clearing, the empty-history layout shows and the list hides.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_no_history).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(0, new HistorySQLite(main).getAllVisitedPages().size());
    }
}
