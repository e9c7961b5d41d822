/*
 * Shows a download's progress as a system notification whose id is the hash of the task's URL. The
 * constructor builds and posts an indeterminate notification through initNotifiction, and
 * onDownloadStart posts it again. onDownloadProgress updates the bar and the file size as the
 * percentage rises, and stop, pause, finish and fail each cancel the notification by the same id.
 * The builder and the last drawn percentage are kept in fields that these callbacks share.
 */
package com.selleren;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;

import com.evmevex.sunwayapps.R;
import com.garrilia.LMvdApp;

import java.io.File;

public class DownloadNotificationListener implements DownloadListener {

    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Tasks with equal URLs get the same id, so their notifications replace one another.
     */
    private int mId;
    /**
     * Holds the last percentage drawn, against which each new percentage is compared.
     */
    private int mProgress = 0;
    String mFileName = "";
    Notification.Builder mBuilder;

    public DownloadNotificationListener(Context context, DownloadTask task) {
        this.mContext = context;
        this.mId = task.getUrl().hashCode();
        mFileName = task.getFileName();
        // This must be set before initNotifiction runs, because that method posts the first
        // notification through this manager.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = initNotifiction(task.getTitle());
    }

    @Override
    public void onDownloadStop() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under mId; pause, finish and fail do the same.
        nm.cancel(mId);
    }

    @Override
    public void onDownloadStart() {
        mNotificationManager.notify(mId, mBuilder.build());
    }

    @Override
    public void onDownloadProgress(long finished, long total, int speed) {

        // 解决绘制Notification时新能的问题，百分比的量级差1以上才会重新绘制
        // The total is 0 when the server sends no length; the bar then stays where it is.
        long percent = total != 0 ? finished * 100 / total : 0;
        // Redraws only when the percentage has advanced by more than one point. Example: 30 of
        // 100 bytes with mProgress at 28 gives 30 and redraws, but 29 would not.
        if (percent - mProgress > 1) {
            // Integer division truncates, so 199 of 1000 bytes gives 19.
            mProgress = (int) percent;
            //刷新Notifiction
            mBuilder.setContentTitle("Downloading " + mFileName)
                    .setSmallIcon(R.drawable.appicon)
                    .setLargeIcon(BitmapFactory.decodeResource(LMvdApp.getInstance().getApplicationContext().getResources(), R.drawable.appicon))
                    .setOngoing(true);
            String sizeText = "0KB";

            // The size shown is that of the file with this name in the public Downloads directory;
            // while no such file exists, the text stays 0KB.
            File downloadfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName);
            if (downloadfile.exists()) {
                sizeText = Formatter.formatFileSize(LMvdApp.getInstance().getApplicationContext(), downloadfile.length());
            }
            // Sets a determinate bar out of 100, unlike the indeterminate bar set at creation.
            mBuilder.setProgress(100, mProgress, false)
                    .setContentText(sizeText);
            mNotificationManager.notify(mId, mBuilder.build());
        }
    }

    @Override
    public void onDownloadPause() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(mId);
    }

    @Override
    public void onDownloadFinish(String downloadedFilePath) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(mId);
    }

    @Override
    public void onDownloadFail() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(mId);
    }

    public Notification.Builder initNotifiction( String title){
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a builder takes a channel id; older versions use the constructor
            // without one.
            builder = new Notification.Builder(LMvdApp.getInstance().getApplicationContext(),"download_01")
                    .setStyle(new Notification.BigTextStyle());
        }else{
            builder = new Notification.Builder(LMvdApp.getInstance().getApplicationContext());
        }
        //设置标题
        builder.setContentTitle("Downloading " + title)
                .setSmallIcon(R.drawable.appicon)
                .setLargeIcon(BitmapFactory.decodeResource(LMvdApp.getInstance().getApplicationContext().getResources(), R.drawable.appicon))
                .setOngoing(true);
        String sizeText = "0KB";

        // Here the title, not the file name, names the file whose size is shown.
        File downloadfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), title);
        if (downloadfile.exists()) {
            sizeText = Formatter.formatFileSize(LMvdApp.getInstance().getApplicationContext(), downloadfile.length());
        }
        // The bar is indeterminate because no percentage is known before the first progress
        // callback.
        builder.setProgress(100, 0, true)
                .setContentText(sizeText);
        builder.setAutoCancel(true);
        // Posting here makes the notification appear as soon as the listener is constructed,
        // before onDownloadStart.
        mNotificationManager.notify(mId, builder.build());
        return  builder;
    }
}
