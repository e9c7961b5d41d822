package com.garrilia.browsing_feature;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garrilia.download_feature.DownloadListActivity;
import com.garrilia.history_feature.HistorySQLite;
import com.garrilia.history_feature.VisitedPage;
import com.selleren.DownloadNotificationListener;
import com.selleren.DownloadTask;
import com.selleren.DownloadTaskManager;

/**
 * Browser windows: each one a WebView stacked over the tabs, the newest on top. Every page a
 * window finishes loading goes into the history, and every download a page offers is handed to
 * the download manager.
 */
public class BrowserManager {
    private final Activity activity;
    private final FrameLayout windows;
    private final HistorySQLite history;

    public BrowserManager(Activity activity, FrameLayout windows) {
        this.activity = activity;
        this.windows = windows;
        history = new HistorySQLite(activity);
    }

    public void newWindow(String url) {
        WebView window = new WebView(activity);
        window.getSettings().setJavaScriptEnabled(true);
        window.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                VisitedPage page = new VisitedPage();
                page.title = view.getTitle();
                page.link = url;
                history.addPageToHistory(page);
            }
        });
        window.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startDownload(url, contentDisposition, mimetype);
            }
        });
        windows.addView(window);
        window.loadUrl(url);
    }

    /**
     * Saves the file in the public Downloads folder under the name the server suggests, titled by
     * that name without its extension, and opens the downloads list.
     */
    private void startDownload(String url, String contentDisposition, String mimetype) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        int extension = fileName.lastIndexOf('.');
        String title = extension > 0 ? fileName.substring(0, extension) : fileName;
        DownloadTask task = new DownloadTask(url, DownloadTaskManager.DEFAULT_FILE_PATH, fileName, title);
        DownloadTaskManager manager = DownloadTaskManager.getInstance(activity);
        // A link the manager already holds is shown where it is in the list, not started again.
        if (!manager.existRunningTask(task)) {
            manager.registerListener(task, new DownloadNotificationListener(activity, task));
            manager.startDownload(task);
        }
        activity.startActivity(new Intent(activity, DownloadListActivity.class));
    }

    public void unhideCurrentWindow() {
        if (windows.getChildCount() > 0) {
            windows.getChildAt(windows.getChildCount() - 1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes back in the top window's page, or closes that window when its page has no history.
     * False when no window is open.
     */
    public boolean goBack() {
        if (windows.getChildCount() == 0) {
            return false;
        }
        WebView window = (WebView) windows.getChildAt(windows.getChildCount() - 1);
        if (window.canGoBack()) {
            window.goBack();
        } else {
            windows.removeView(window);
            window.destroy();
            // The tab under the window is shown again, so it reloads what it lists (the history).
            for (Fragment tab : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (tab.getUserVisibleHint()) {
                    tab.setUserVisibleHint(true);
                }
            }
        }
        return true;
    }
}
