/*
 * Robolectric tests of the local videos part of the app: the main tab's folder list, the folder
 * screen's video list, title search, each row's menu (play, share, delete) and the tab's options
 * menu. setUp gives each test an empty FakeMediaStore and resets two static fields that would
 * otherwise carry over between tests in the same process. Each test adds videos and then starts a
 * screen, so rows added after a screen starts show only after a refresh or a resume. Search
 * results are awaited with waitFor, because filtered lists appear only once the main looper
 * delivers them.
 */
package com.evmevex.sunwayapps;

import static com.evmevex.sunwayapps.Screens.idle;
import static com.evmevex.sunwayapps.Screens.row;
import static com.evmevex.sunwayapps.Screens.startMain;
import static com.evmevex.sunwayapps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.sunwayapps.fragments.LocalVideoFragment;
import com.evmevex.sunwayapps.recycleradapter.VideoListAdapter;
import com.evmevex.sunwayapps.ui.FolderVideosActivity;
import com.evmevex.sunwayapps.ui.MainActivity;
import com.evmevex.sunwayapps.ui.video_activity;
import com.evmevex.sunwayapps.utilities.Constant;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {
    private FakeMediaStore media;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        // Static, so without this reset the adapter of an earlier test's run could remain when the
        // main tab is built.
        LocalVideoFragment.folderAdapter = null;
        // Starts false; later tests check that a delete sets it and that the main tab clears it on
        // resume.
        Constant.anydownload = false;
    }

    /**
     * Runs only the first filtering step, on the test thread, and checks that the shown row count
     * is unchanged; only publishing the results may change the list.
     */
    private static void firstFilterStep(RecyclerView list, String query) {
        int shown = list.getAdapter().getItemCount();
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        // performFiltering is protected in Filter, so it is called through reflection with the
        // query as its CharSequence argument.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, query));
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void localTabListsEachFolderOnceWithItsCount() throws Exception {
        // Three videos in two folders: Camera twice, Movies once.
        media.addVideo("Camera", "beach", 65000, 2048, 3000);
        media.addVideo("Movies", "film", 1000, 1024, 2000);
        media.addVideo("Camera", "party", 1000, 1024, 1000);
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerview_localvideo);
        // One row per folder, not per video: three videos give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera", text(row(list, 0), R.id.videoname_text));
        // The count text has the form "<n> videos" for any n, including "1 videos" below.
        assertEquals("2 videos", text(row(list, 0), R.id.videosize_text));
        assertEquals("Movies", text(row(list, 1), R.id.videoname_text));
        assertEquals("1 videos", text(row(list, 1), R.id.videosize_text));
        assertEquals(View.GONE, main.findViewById(R.id.novideo_layout).getVisibility());

        // the search field narrows the folders; empty text brings them all back
        EditText search = main.findViewById(R.id.search);
        // on a device a filter's first step runs on a worker thread, and leaves the shown list be
        firstFilterStep(list, "mov");
        search.setText("mov");
        // The count changes only after the filter result is delivered on the main looper, which
        // waitFor keeps running.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Movies", text(row(list, 0), R.id.videoname_text));
        // Empty text brings back both folders.
        search.setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // a folder row opens its videos
        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderVideosActivity.class.getName(), open.getComponent().getClassName());
        // The folder is passed as the "folderName" extra, the same extra openFolder uses to open a
        // folder screen directly.
        assertEquals("Camera", open.getStringExtra("folderName"));
    }

    @Test
    public void noVideosShowsTheEmptyView() {
        MainActivity main = startMain();
        // With no rows the empty layout shows and the list is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.novideo_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerview_localvideo).getVisibility());
    }

    /**
     * Opens a folder screen the way a folder-row tap does, then idles so work posted during start
     * is done before rows are read.
     */
    private FolderVideosActivity openFolder(String folder) {
        Intent intent = new Intent().putExtra("folderName", folder);
        FolderVideosActivity screen = Robolectric.buildActivity(FolderVideosActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Opens a row's menu and picks an item of it, as a finger does in the popup list. */
    private static void pick(View row, String title) {
        // Tapping the row's more icon opens a popup menu in a window of its own.
        row.findViewById(R.id.ic_more).performClick();
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The popup is the last root view registered with WindowManagerGlobal, and its items are
        // the ListView found inside it.
        ListView menu = findList(windows.getRootView(names[names.length - 1]));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their text; if none matches, nothing is clicked and the test's
            // next assertions fail.
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /**
     * Depth-first search of the view tree: returns the first ListView met, or null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void folderScreenListsItsVideosAndSearchesTitles() throws Exception {
        media.addVideo("Camera", "beach", 65000, 2048, 3000);
        media.addVideo("Movies", "film", 1000, 1024, 2000);
        // 3725000 ms is 62 min 5 s, and 3 * 1024 * 1024 bytes is 3 MB; both are checked on row 1.
        media.addVideo("Camera", "party", 3725000, 3 * 1024 * 1024, 1000);
        FolderVideosActivity screen = openFolder("Camera");
        RecyclerView list = screen.findViewById(R.id.recyclerview_videolist);
        // Only the two Camera videos are listed; Movies/film is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("beach", text(first, R.id.videoname_text));
        // 65000 ms is 1 min 5 s, shown as "01:05".
        assertEquals("01:05", text(first, R.id.videoduration_text));
        // 2048 bytes / 1024 = 2.00 KB; the expected text ends in a space, as the screen shows it.
        assertEquals("2.00 KB ", text(first, R.id.size_text));
        assertEquals(VideoListAdapter.getDate(3000, "MMM_dd_yyyy"), text(first, R.id.date_text));
        // 3725 s is 62 min 5 s; minutes are not carried into hours.
        assertEquals("62:05", text(row(list, 1), R.id.videoduration_text));
        assertEquals("3.00 MB ", text(row(list, 1), R.id.size_text));

        EditText search = screen.findViewById(R.id.search);
        // The upper-case query still finds "party", so title search ignores case.
        firstFilterStep(list, "PAR");
        search.setText("PAR");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("party", text(row(list, 0), R.id.videoname_text));
        search.setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void rowMenuPlaysSharesAndDeletes() throws Exception {
        media.addVideo("Camera", "beach", 65000, 2048, 3000);
        File party = media.addVideo("Camera", "party", 1000, 1024, 1000);
        FolderVideosActivity screen = openFolder("Camera");
        RecyclerView list = screen.findViewById(R.id.recyclerview_videolist);

        pick(row(list, 1), "Play");
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(video_activity.class.getName(), play.getComponent().getClassName());
        // The position extra is the row's index in the list, here 1 for party.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("party", play.getStringExtra("videoName"));
        assertEquals(party.getAbsolutePath(), play.getStringExtra("videoPath"));
        assertEquals("Camera", play.getStringExtra("folderName"));

        pick(row(list, 1), "Share");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share wraps an ACTION_SEND intent in a chooser; the send intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared as a content uri, not as a file path.
        assertEquals("content", shared.getScheme());
        // Read back through the content resolver, the stream holds the 1024 bytes addVideo wrote.
        assertEquals(1024, screen.getContentResolver().openInputStream(shared).available());

        // deleted from a search's result: still gone once the search is cleared
        EditText search = screen.findViewById(R.id.search);
        search.setText("par");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // With "par" typed, party is the only row, at position 0.
        pick(row(list, 0), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(party.exists());
        // One row is left in the store: the deleted video's row is gone.
        assertEquals(1, media.count());
        assertEquals(0, list.getAdapter().getItemCount());
        // A delete sets this flag, which the main tab acts on when it resumes, as the last test
        // shows.
        assertTrue(Constant.anydownload);
        search.setText("");
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Clearing the search shows only beach: the deleted video does not come back from the list
        // held before filtering.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void localTabMenuRefreshesLinksAndShares() throws Exception {
        media.addVideo("Camera", "beach", 1000, 1024, 1000);
        // Started with only beach, so the list begins with one folder.
        ActivityController<MainActivity> controller = Screens.mainController();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.recyclerview_localvideo);
        // Added after start, so the Movies folder appears only after a refresh.
        media.addVideo("Movies", "film", 1000, 1024, 2000);

        // refresh: the icon spins once, then the folders are read again
        View refresh = shadowOf(main).getOptionsMenu().findItem(R.id.action_refresh).getActionView();
        refresh.performClick();
        assertTrue(refresh.getAnimation() != null);
        // 1100 ms of looper time lets the spin finish and the folders be read again.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(2, list.getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.privacypolicy);
        // The privacy policy item opens a page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // rate: without a store app the web page opens
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        Screens.addHandler("web.browser", web);
        // With this on, starting an intent that no activity resolves fails, so the store intent is
        // refused and only the registered http handler can take the fallback.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("http", shadowOf(main).getNextStartedActivity().getData().getScheme());
        // Turned off again so the later menu items are not checked against resolvable activities.
        shadowOf(main.getApplication()).checkActivities(false);

        shadowOf(main).clickMenuItem(R.id.share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text contains the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.evmevex.sunwayapps"));

        // a download or a delete elsewhere: the tab reads the folders again when it comes back
        media.addVideo("Music", "clip", 1000, 1024, 3000);
        // Sets the flag as a download or delete on another screen would.
        Constant.anydownload = true;
        // Pausing and resuming is what makes the tab read the folders again.
        controller.pause().resume();
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // The tab clears the flag once it has read the folders again.
        assertFalse(Constant.anydownload);
    }
}
