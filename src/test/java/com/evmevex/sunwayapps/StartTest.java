/*
 * Launches the app the way the launcher does and checks first-start behaviour and what survives
 * recreation. launch() resolves the package's launch intent to its activity class and sets that
 * activity up; openedScreen takes started intents in order until it finds one aimed at a
 * component. The first test checks the permission request, the disclaimer, the four tab titles,
 * and that once the disclaimer is passed a new launch opens no other screen. The second checks
 * that after recreate the pager keeps its page and each downloads tab shows its own list.
 */
package com.evmevex.sunwayapps;

import static com.evmevex.sunwayapps.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evmevex.sunwayapps.ui.DisclaimerActivity;
import com.evmevex.sunwayapps.ui.MainActivity;
import com.garrilia.PermissionRequestCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, from its launch intent.
 * Run alone it is the app's start command: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named in the launch intent must be an Activity, or asSubclass throws.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the launch opened besides itself (the permission request has no component). */
    private static Intent openedScreen(Activity activity) {
        // Pulls started intents one at a time; those without a component, such as the permission
        // request, are skipped.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            if (started.getComponent() != null) {
                return started;
            }
        }
        // No started intent had a component.
        return null;
    }

    @Test
    public void startShowsTheFourTabsAndTheDisclaimerOnlyOnTheFirstStart() throws Exception {
        Activity main = launch();
        // The first launch asks for permissions with the DOWNLOADS request code.
        assertEquals(PermissionRequestCodes.DOWNLOADS, shadowOf(main).getLastRequestedPermission().requestCode);
        Intent disclaimer = openedScreen(main);
        assertEquals(DisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());

        // the strip shows the current page's title in its middle
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The tab strip is the pager's first child; its child 1 is the title in the middle.
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle();
            titles.add(((TextView) strip.getChildAt(1)).getText().toString());
        }
        // Prints the titles so a run of this test shows them.
        System.out.println("Tabs shown: " + titles);
        // The third title is checked as the app spells it, "Downloding".
        assertEquals(Arrays.asList("Local", "Online", "Downloding", "Downloaded"), titles);

        Activity shown = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer).setup().get();
        // The disclaimer's next button closes it.
        shown.findViewById(R.id.tv_next).performClick();
        assertTrue(shown.isFinishing());
        // A second launch opens no disclaimer, so passing it once is kept across launches.
        assertNull(openedScreen(launch()));
    }

    @Test
    public void tabsComeBackWithTheirListsWhenTheSystemRecreatesThem() {
        // as after a configuration change, or a return to an app whose process was killed
        ActivityController<MainActivity> controller = Screens.mainController();
        // Visits pages 1 to 3 so that each page's fragment has been created before recreation.
        for (int page = 1; page < 4; page++) {
            ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(page, false);
            idle();
        }
        // Destroys the activity and builds it again from its saved state.
        controller.recreate();
        idle();
        // The pager comes back on page 3, the page last shown.
        assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
        for (int page = 2; page < 4; page++) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
            // finds the restored fragments.
            View tab = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
            // Only the Downloaded tab, page 3, shows its downloadedList; on page 2 it stays
            // hidden.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, tab.findViewById(R.id.downloadedList).getVisibility());
        }
    }
}
