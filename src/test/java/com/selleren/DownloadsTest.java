/*
 * Exercises the download feature end to end under Robolectric, against a local HTTP server that
 * each test starts on a free loopback port. setUp resets the manager singleton, points external
 * storage at the parent of the downloads folder, clears FileProvider's cache and removes any
 * leftover clip, so each test starts with a fresh manager and no file. The server streams a fixed
 * 300 KB byte pattern, and for /clip.mp4 it holds the body after the first 100 KB until the gate
 * latch counts down. This lets tests act on a download caught halfway. Tests start downloads
 * through a browser window's download listener or through the manager directly, then poll with
 * waitFor before checking files, rows, icons, notifications and the manager's lists.
 */
package com.selleren;

import static com.evmevex.sunwayapps.Screens.idle;
import static com.evmevex.sunwayapps.Screens.row;
import static com.evmevex.sunwayapps.Screens.startMain;
import static com.evmevex.sunwayapps.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.Screens;
import com.evmevex.sunwayapps.extra.AdManager;
import com.evmevex.sunwayapps.ui.MainActivity;
import com.evmevex.sunwayapps.utilities.Constant;
import com.garrilia.download_feature.DownloadListActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DownloadsTest {
    /**
     * HALF is 102400 bytes and CONTENT is three of them, 307200 bytes, which the list screen later
     * shows as "300.00 KB ".
     */
    private static final int HALF = 100 * 1024;
    private static final byte[] CONTENT = new byte[3 * HALF];

    static {
        // Each byte is the low eight bits of i * 31, so byte 1 is 31 and byte 9 is 279 & 0xFF =
        // 23; because the pattern changes with position, a resume at the wrong offset or an
        // appended old file fails assertArrayEquals.
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i] = (byte) (i * 31);
        }
    }

    private HttpServer server;
    /**
     * Root URL of the server, built once the server is bound, because port 0 lets the system pick
     * a free port.
     */
    private String base;
    /** The server sends the first HALF, then waits for this before the rest. */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private Context context;
    /**
     * Fetched in setUp after the static instance is cleared, so tasks and listeners from an
     * earlier test never reach this one.
     */
    private DownloadTaskManager manager;

    @Before
    public void setUp() throws Exception {
        // /clip.mp4 honours Range; /chunked sends no length; anything else is 404
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the first number of the Range header is read: "bytes=102400-" gives from =
            // 102400, the end of the range is ignored, and no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            // Content-Range goes only on resumed clip requests and always ends at the last byte,
            // so from = 102400 gives "bytes 102400-307199/307200".
            if (path.equals("/clip.mp4") && from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (CONTENT.length - 1) + "/" + CONTENT.length);
            }
            // The status is 206 for a resumed clip, 200 for a fresh clip or /chunked, and 404
            // otherwise; the length 0 means chunked transfer with no Content-Length, -1 means no
            // body, and a clip sends exactly 307200 - from bytes.
            exchange.sendResponseHeaders(path.equals("/clip.mp4") ? (from > 0 ? 206 : 200) : path.equals("/chunked") ? 200 : 404,
                    path.equals("/clip.mp4") ? CONTENT.length - from : path.equals("/chunked") ? 0 : -1);
            // Closing the body ends the exchange; on the 404 path nothing is written before the
            // close.
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/chunked")) {
                    out.write(CONTENT);
                } else if (path.equals("/clip.mp4")) {
                    // split is where the pause falls: a fresh request sends bytes 0 to 102399
                    // before waiting, while a resume from at or past HALF sets split = from, so it
                    // sends nothing before the wait and everything after it.
                    int split = Math.max(from, HALF);
                    out.write(CONTENT, from, split - from);
                    // The flush pushes the first part to the client, so the file can reach HALF
                    // bytes while the gate is still shut; tests wait on that length.
                    out.flush();
                    // The default latch has count zero and returns at once; a test that sets a
                    // count of one holds every clip response here until it counts down.
                    gate.await();
                    out.write(CONTENT, split, CONTENT.length - split);
                }
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so an interrupt during the wait is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        // Without an executor the server runs exchanges on its own dispatcher thread, so a
        // response blocked at the gate would hold up every other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // One manager a test, and Downloads inside external storage, as on a device, so the
        // FileProvider's external root covers it.
        ReflectionHelpers.setStaticField(DownloadTaskManager.class, "sMe", null);
        // External storage becomes the parent of DEFAULT_FILE_PATH, so downloads land in its
        // Downloads-style child as they would on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadTaskManager.DEFAULT_FILE_PATH).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        new File(DownloadTaskManager.DEFAULT_FILE_PATH, "clip.mp4").delete();
        // A finished download sets this flag to true, as the tests assert, so it is reset here to
        // show whether a download completed during this test.
        Constant.anydownload = false;
        context = RuntimeEnvironment.getApplication();
        // This must come after the static reset so that getInstance builds a new manager.
        manager = DownloadTaskManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // Opens the gate so any clip response still waiting can finish, because stop(0) does not
        // wait for running exchanges.
        gate.countDown();
        server.stop(0);
    }

    private File clip() {
        return new File(DownloadTaskManager.DEFAULT_FILE_PATH, "clip.mp4");
    }

    /** What a page in a browser window does when it offers the clip. */
    private MainActivity offerClipFromAPage() {
        MainActivity main = startMain();
        main.getBrowserManager().newWindow(base + "/page");
        offerClip(main);
        return main;
    }

    private void offerClip(MainActivity main) {
        WebView window = (WebView) ((FrameLayout) main.findViewById(R.id.browser_windows)).getChildAt(0);
        // Calls the listener as a WebView would, passing the URL, a user agent, an attachment
        // disposition naming clip.mp4, the MIME type and the length 307200.
        shadowOf(window).getDownloadListener().onDownloadStart(base + "/clip.mp4", "test", "attachment; filename=\"clip.mp4\"", "video/mp4", CONTENT.length);
    }

    /** The notification is the first listener and goes away last of all on every ending. */
    private boolean noNotification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty();
    }

    private static int icon(RecyclerView list) {
        // Reads the resource id that row 0's state drawable was created from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) row(list, 0).findViewById(R.id.ic_state)).getDrawable()).getCreatedFromResId();
    }

    private static void addVideoViewer() throws Exception {
        IntentFilter videos = new IntentFilter(Intent.ACTION_VIEW);
        videos.addDataType("video/*");
        Screens.addHandler("video.viewer", videos);
    }

    @Test
    public void pageDownloadEndsAsAFinishedRowThatOpens() throws Exception {
        addVideoViewer();
        // an old file of the same name is written over, not appended to
        clip().getParentFile().mkdirs();
        // 1000 zero bytes sit where the clip will land; the exact comparison later shows they were
        // replaced and not extended.
        Files.write(clip().toPath(), new byte[1000]);
        MainActivity main = offerClipFromAPage();
        // the notification shows while it runs, on the app's channel
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("download_01"));
        assertEquals("download_01", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        // Offering the clip also opens the list screen; its intent is kept so the same screen can
        // be built later.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), list.getComponent().getClassName());

        // Both conditions are polled, because the notification may be removed after the task is
        // already marked as downloaded.
        waitFor(() -> manager.isUrlDownloaded(base + "/clip.mp4") && noNotification());
        assertArrayEquals(CONTENT, Files.readAllBytes(clip().toPath()));
        assertTrue(Constant.anydownload);
        // offered again: nothing starts, no notification is left, the list shows it
        offerClip(main);
        assertTrue(noNotification());
        assertEquals(DownloadListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class, list).setup().get();
        screen.findViewById(R.id.completedTab).performClick();
        RecyclerView done = screen.findViewById(R.id.downloadedList);
        View row = row(done, 0);
        assertEquals("clip", ((TextView) row.findViewById(R.id.videoname_text)).getText().toString());
        // 307200 / 1024 = 300, shown with two decimals and a trailing space.
        assertEquals("300.00 KB ", ((TextView) row.findViewById(R.id.size_text)).getText().toString());
        row.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertArrayEquals(CONTENT, Files.readAllBytes(clip().toPath()));
        // The data URI is read back through the content resolver, so FileProvider must map it to
        // the whole file.
        assertEquals(CONTENT.length, screen.getContentResolver().openInputStream(open.getData()).available());

        // a file gone: the toast, no viewer
        clip().delete();
        // After the file is deleted, the same row starts no activity.
        row.performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void downloadingTabPausesContinuesOpensAndDeletes() throws Exception {
        addVideoViewer();
        // A count of one holds the clip response after its first HALF bytes.
        gate = new CountDownLatch(1);
        MainActivity main = offerClipFromAPage();
        waitFor(() -> clip().length() >= HALF);
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        idle();
        // the pager's own tag for its page 2
        View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
        RecyclerView downloading = tab.findViewById(R.id.downloadingList);
        // no ad loads, so the banner stays hidden and there is no full-screen ad to show
        assertEquals(View.GONE, tab.findViewById(R.id.adView).getVisibility());
        assertFalse(AdManager.getInstance().getAd().isLoaded());

        // the icon shows the next action: pause while it runs, resume once paused, open when done
        assertEquals(R.drawable.ic_download_pause, icon(downloading));
        // The pause is tapped while the server is still held; the gate opens only afterwards, so a
        // paused task must stop writing even when more data becomes available.
        row(downloading, 0).findViewById(R.id.ic_state).performClick();
        gate.countDown();
        waitFor(() -> icon(downloading) == R.drawable.ic_download_ing);
        assertEquals(DownloadState.PAUSE, manager.getDownloadingTask().get(0).getDownloadState());
        // A file still shorter than CONTENT shows that the pause stopped writing.
        assertTrue(clip().length() < CONTENT.length);
        assertTrue(noNotification());

        // The second tap resumes; the manager asks for a Range from the current file length, and
        // the server sends the rest without waiting.
        row(downloading, 0).findViewById(R.id.ic_state).performClick();
        waitFor(() -> icon(downloading) == R.drawable.appicon);
        assertTrue(manager.isUrlDownloaded(base + "/clip.mp4"));
        // A byte-exact match shows the resume offset equalled the length already written.
        assertArrayEquals(CONTENT, Files.readAllBytes(clip().toPath()));
        row(downloading, 0).findViewById(R.id.ic_state).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // the Downloaded tab lists it, and its row opens it too
        pager.setCurrentItem(3, false);
        idle();
        View finished = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
        row((RecyclerView) finished.findViewById(R.id.downloadedList), 0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        row(downloading, 0).findViewById(R.id.deleteDownloadItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertEquals(0, manager.getAllDownloadTask().size());
        assertFalse(clip().exists());
    }

    @Test
    public void listScreenPicksItsTabAndMovesAFinishedTask() throws Exception {
        gate = new CountDownLatch(1);
        Intent list = shadowOf(offerClipFromAPage()).getNextStartedActivity();
        waitFor(() -> clip().length() >= HALF);
        // With DOWNLOADED set to true the screen opens on the downloaded list; the newIntent below
        // with false switches it to the downloading list.
        ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class, new Intent(list).putExtra(DownloadListActivity.DOWNLOADED, true)).setup();
        RecyclerView downloading = controller.get().findViewById(R.id.downloadingList);
        RecyclerView downloaded = controller.get().findViewById(R.id.downloadedList);
        assertEquals(View.VISIBLE, downloaded.getVisibility());
        controller.newIntent(new Intent(list).putExtra(DownloadListActivity.DOWNLOADED, false));
        assertEquals(View.VISIBLE, downloading.getVisibility());
        assertEquals(View.GONE, downloaded.getVisibility());
        assertEquals(1, downloading.getAdapter().getItemCount());

        gate.countDown();
        // Once the gate opens and the task finishes, it moves from the downloading adapter to the
        // downloaded adapter.
        waitFor(() -> downloaded.getAdapter().getItemCount() == 1);
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, downloaded.getVisibility());

        // leaving the screen takes its listener from the manager; the notification's stays
        controller.destroy();
        // The one listener left on the finished task is the notification's.
        assertEquals(1, manager.getListeners(manager.getFinishedDownloadTask().get(0)).size());
    }

    @Test
    public void deletingARunningDownloadStopsIt() throws Exception {
        gate = new CountDownLatch(1);
        offerClipFromAPage();
        waitFor(() -> clip().length() >= HALF);
        // The list screen is built with no intent extras.
        RecyclerView downloading = Robolectric.buildActivity(DownloadListActivity.class).setup().get().findViewById(R.id.downloadingList);
        row(downloading, 0).findViewById(R.id.deleteDownloadItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The gate opens only after the delete, so the blocked download thread gets data again and
        // can end.
        gate.countDown();
        // Polls until the thread named "download clip.mp4" has ended.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("download clip.mp4")));
        // it never went on to finish
        assertFalse(Constant.anydownload);
        assertFalse(clip().exists());
        assertEquals(0, manager.getAllDownloadTask().size());
    }

    @Test
    public void managerChecksTasksKeepsStatesAndCopesWithoutALength() throws Exception {
        // A file name of a single space and, below, a null URL are each rejected by startDownload
        // with IllegalArgumentException.
        DownloadTask noName = new DownloadTask(base + "/clip.mp4", DownloadTaskManager.DEFAULT_FILE_PATH, " ", "clip");
        DownloadTask noUrl = new DownloadTask(null, "", "clip.mp4", "clip");
        for (DownloadTask invalid : new DownloadTask[]{noName, noUrl}) {
            try {
                manager.startDownload(invalid);
                // Reached only if startDownload accepted the invalid task.
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // The empty path given to noUrl has become DEFAULT_FILE_PATH.
        assertEquals(DownloadTaskManager.DEFAULT_FILE_PATH, noUrl.getFilePath());

        // no length from the server: progress still reports, and the task ends whole
        DownloadTask chunked = new DownloadTask(base + "/chunked", DownloadTaskManager.DEFAULT_FILE_PATH, "chunked.mp4", "chunked");
        // The notification listener is registered before the start, so it hears every event of the
        // task.
        manager.registerListener(chunked, new DownloadNotificationListener(context, chunked));
        manager.startDownload(chunked);
        waitFor(() -> manager.isUrlDownloaded(chunked.getUrl()));
        // With no length from the server, the total size is still recorded as the 307200 bytes
        // received.
        assertEquals(CONTENT.length, manager.getFinishedDownloadTask().get(0).getTotalSize());

        DownloadTask missing = new DownloadTask(base + "/missing.mp4", DownloadTaskManager.DEFAULT_FILE_PATH, "missing.mp4", "missing");
        manager.registerListener(missing, new DownloadNotificationListener(context, missing));
        manager.startDownload(missing);
        // The 404 leaves the task in FAILED with its notification removed; it is at index 0
        // because chunked has already finished.
        waitFor(() -> manager.getDownloadingTask().get(0).getDownloadState() == DownloadState.FAILED && noNotification());
        // Both tasks are still held: the finished one and the failed one.
        assertEquals(2, manager.getAllDownloadTask().size());

        manager.deleteDownloadTaskFile(chunked);
        // Deleting the file means the URL no longer counts as downloaded.
        assertFalse(manager.isUrlDownloaded(chunked.getUrl()));
        // the list screen's delete icon: Cancel keeps the task, Yes drops it and its file
        File part = new File(missing.getFilePath(), missing.getFileName());
        // A one-byte file at the task's path lets the test see whether the delete removes it.
        Files.write(part.toPath(), new byte[1]);
        RecyclerView downloading = Robolectric.buildActivity(DownloadListActivity.class).setup().get().findViewById(R.id.downloadingList);
        // Cancel comes first and must keep the file; Yes comes second and must remove it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            row(downloading, 0).findViewById(R.id.deleteDownloadItem).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, part.exists());
        }
        assertEquals(0, downloading.getAdapter().getItemCount());
        // The manager is left with one task and none of its tasks is downloading.
        assertEquals(1, manager.getAllDownloadTask().size());
        assertEquals(0, manager.getDownloadingTask().size());
    }
}
