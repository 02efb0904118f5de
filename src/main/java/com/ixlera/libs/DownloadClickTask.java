/*
 * Background download step started by DownloadStartListener. It fetches the APK at the given URL
 * through AdManager. When a file path comes back, it records the download stage in the offer log,
 * starts installation, and posts a notification whose tap opens the downloaded file.
 */
package com.ixlera.libs;

import android.net.Uri;
import android.os.AsyncTask;

final class DownloadClickTask extends AsyncTask {
    private DownloadStartListener listener = null;
    
    DownloadClickTask(DownloadStartListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        String[] args = (String[]) params;
        String url = args[0];
        Uri uri = Uri.parse(url);
        
        AdManager adManager = new AdManager(this.listener.context);
        
        String apkPath = adManager.downloadApk(url);
        
        // An empty path skips logging, installing and notifying, and the task still returns an
        // empty string.
        if (apkPath.length() > 0) {
            // 广告下载完成记入
            OfferLogger offerLogger = new OfferLogger(listener.context);
            offerLogger.logDownloadComplete(url);
            
            adManager.installPackage(apkPath);
            
            NotificationHelper notificationHelper = new NotificationHelper(this.listener.context);
            // The appname and pgmd5 query parameters supply the notification title and file name.
            // NotificationHelper turns the file name into the path downloadDir/pgmd5.apk, and a
            // tap opens that path.
            String appName = uri.getQueryParameter("appname");
            String fileName = uri.getQueryParameter("pgmd5");
            notificationHelper.showDownloadCompleteNotification(appName, fileName);
        }
        
        return "";
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
