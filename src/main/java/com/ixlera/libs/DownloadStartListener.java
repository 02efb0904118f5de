/*
 * WebView download hook for the offer page. Each download start shows a toast, records the click
 * as a new offer_log row, and runs DownloadClickTask to fetch and install the APK. It also
 * registers an InstallReceiver for package added or replaced broadcasts, so the later install can
 * be matched to that row.
 */
package com.ixlera.libs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.DownloadListener;
import android.widget.Toast;

public final class DownloadStartListener implements DownloadListener {

    /**
     * Must be set through setContext before the first download, because the toast, the logger, the
     * task and the receiver registration all use it.
     */
    Context context = null;
    private InstallReceiver installReceiver = null;
    
    public final void setContext(Context context) {
        this.context = context;
    }


    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AdManager.logMessage("downloadListener:" + url);
        
        Toast.makeText(this.context, "正在下载，请稍后..", Toast.LENGTH_SHORT).show();
        
        // 广告执行记入
        OfferLogger offerLogger = new OfferLogger(context);
        offerLogger.logDownloadClick(url);
        
        new DownloadClickTask(this).execute(new String[] { url });
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // The receiver is registered only once per listener instance. Later downloads reuse it,
        // and the filter built above goes unused on those calls.
        if (this.installReceiver == null) {
            this.installReceiver = new InstallReceiver();
            context.registerReceiver(this.installReceiver, filter);
        }
    }

}
