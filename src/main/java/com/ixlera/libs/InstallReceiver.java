/*
 * Handles package added or replaced broadcasts. When the package matches an offer_log row still at
 * status "0", it awards that offer's points, marks the install and completion in the log, and then
 * uploads pending log rows on a background thread.
 */
package com.ixlera.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.LinkedHashMap;

public class InstallReceiver extends BroadcastReceiver {
    
    private Context context;
    private String action;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.action = intent.getAction();
        
        AdManager.logMessage("onReceive:" + this.action);
        
        // Other actions are ignored. The data of these broadcasts is a package: URI, so the
        // scheme-specific part is the package name.
        if (this.action.equals(Intent.ACTION_PACKAGE_ADDED) || this.action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String pkgname = intent.getData().getSchemeSpecificPart();
            AdManager.logMessage(this.action + ":" + pkgname);
            
            // 完成安装日志处理
            final OfferLogger offerLogger = new OfferLogger(this.context);
            LinkedHashMap<String, String> conditions = new LinkedHashMap<String, String>();
            conditions.put("pkgname", pkgname);
            // Only rows at status "0" qualify. logInstallComplete and logComplete below set the
            // row to "1", so a later broadcast for the same package does not match that row again
            // and awards no second set of points.
            conditions.put("status", "0");
            String url = offerLogger.queryOfferUrl(conditions);
            
            if (url != null && url.length() > 0) {
                AdManager.logMessage("onReceive:" + this.action);
                
                // 增加积分
                Uri uri = Uri.parse(url);
                // point and sid come from the query string stored in the row's url when the
                // download was clicked.
                String point = uri.getQueryParameter("point");
                String sid = uri.getQueryParameter("sid");
                AdManager adManager = new AdManager(this.context);
                adManager.addAmount(point, sid);
                
                // 安装到达记入
                offerLogger.logInstallComplete(pkgname, this.action);
                offerLogger.logComplete(url);
                
                // 向服务器发送下载广告的日志
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        offerLogger.sendPendingLogs();
                        return null;
                    }
                }.execute();
            }
        }
    }
}
