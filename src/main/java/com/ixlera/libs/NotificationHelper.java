/*
 * Builds status-bar notifications for the offer flow: install failure, download progress, download
 * complete and install complete. Each show method creates a Notification through the legacy
 * constructor and setLatestEventInfo, wraps the tap action in a PendingIntent, and posts it
 * through NotificationManager. The notification and manager fields only hold the most recently
 * built ones. Three methods derive the id from the time of day, while the progress method takes
 * the caller's id so repeated calls update one entry.
 */
package com.ixlera.libs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Random;

public final class NotificationHelper {
    private Notification notification;
    private NotificationManager notificationManager;
    private Context context;
    
    public NotificationHelper(Context context) {
        this.context = context;
    }
    
    /**
     * Takes the same id that was passed to notify, such as a progress id chosen by the caller.
     */
    public final void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
    
    public final void showInstallFailedNotification(String appName) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        Random r = new Random(100);
        // The id is the first value of a Random seeded with 100 plus the current time read as an
        // HHmmss number. With a fixed seed the random term is identical on each call, so only the
        // clock term varies. For example, 14:05:09 adds 140509, and 09:00:00 parses as 90000. The
        // sum wraps around on int overflow.
        int id = r.nextInt() + Integer.valueOf(sdf.format(System.currentTimeMillis()));
        this.notification = new Notification(android.R.drawable.ic_menu_info_details, 
                "抱歉！应用下载意外中断，请点击重新下载", 
                System.currentTimeMillis());
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap reopens SoloiView with the nid extra plus every extra of the current activity's
        // intent, which carries the offerad SoloiView reads. The context must be an Activity or
        // the cast throws ClassCastException.
        Intent intent = new Intent(this.context, SoloiView.class);
        Bundle bundle = new Bundle();
        bundle.putInt("nid", id);
        intent.putExtras(bundle);
        intent.putExtras(((Activity) this.context).getIntent()); // 下载页的广告，重新打开时用
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each call uses a unique action so the intent never matches an earlier one. Without it,
        // FLAG_UPDATE_CURRENT with request code 0 would overwrite the extras of older pending
        // intents.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 
                0, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);

        this.notification.setLatestEventInfo(this.context, 
                appName, 
                "抱歉，下载意外中断，请点击重新下载", 
                contentIntent);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        this.notificationManager.notify(id, this.notification);
    }
    
    /**
     * Posting again with the same id replaces the entry, so a caller can update it from 10% to 40%
     * in place. A progress of 40 shows "40%".
     */
    public final void showDownloadProgressNotification(String appName, int progress, int id) {
        this.notification = new Notification(android.R.drawable.stat_sys_download, 
                "下载：" + appName + " " + progress + "%", 
                System.currentTimeMillis());
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap relaunches the context's own class. With request code 0, flags 0 and no unique
        // action, all progress notifications share one PendingIntent.
        Intent notificationIntent = new Intent(this.context, this.context.getClass());
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 
                0, 
                notificationIntent, 
                0);

        this.notification.setLatestEventInfo(this.context, 
                "下载：" + appName, 
                progress + "%", 
                contentIntent);

        this.notificationManager.notify(id, this.notification);
    }
    
    public final void showDownloadCompleteNotification(String appName, String fileName) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        Random r = new Random(100);
        int id = r.nextInt() + Integer.valueOf(sdf.format(System.currentTimeMillis()));
        this.notification = new Notification(android.R.drawable.ic_menu_more, 
                "恭喜！应用下载完成，点击安装获取积分", 
                System.currentTimeMillis());
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // fileName is the pgmd5 value in DownloadClickTask, so the APK must have been saved as
        // downloadDir/<pgmd5>.apk for the tap to find it.
        Uri uri = Uri.fromFile(new File(AdManager.downloadDir + "/" + fileName + ".apk"));
        AdManager.logMessage("sendDownloadedNotification" + AdManager.downloadDir + "/" + fileName + ".apk");
        
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer
        // when tapped.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 
                0, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);

        this.notification.setLatestEventInfo(this.context, 
                appName + " - 下载成功", 
        "请点击安装应用，免费获取积分", contentIntent);
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        this.notificationManager.notify(id, this.notification);
    }
    
    public final void showInstallCompleteNotification(String appName, String pkgName) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        Random r = new Random(100);
        int id = r.nextInt() + Integer.valueOf(sdf.format(System.currentTimeMillis()));
        this.notification = new Notification(android.R.drawable.ic_menu_more, 
                "恭喜！应用安装成功", 
                System.currentTimeMillis());
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // then no notification is posted.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A unique action keeps this PendingIntent separate from earlier ones, for the same reason
        // as in the install-failed notification.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 
                0, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.notification.setLatestEventInfo(this.context, appName + " - 安装成功", "请点击启动应用，免费获取积分", contentIntent);
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        this.notificationManager.notify(id, this.notification);
    }
}
