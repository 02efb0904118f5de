package com.ixlera.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 路由设置：从路由服务器取得广告、积分和日志地址
 */
public final class RouterSettings {
    private static final String[] KEYS = { "offer", "points", "log" };

    private Context context;
    private SharedPreferences prefs;

    public RouterSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("router", Context.MODE_PRIVATE);
    }

    /**
     * 路由服务器地址取自应用设置 offer_route_url
     */
    public final void updateRouterSettings() {
        String routeUrl;
        try {
            routeUrl = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("offer_route_url");
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        String answer = AdManager.httpGet(routeUrl);
        if (answer == null) {
            AdManager.logMessage("updateRouterSettings Error:" + routeUrl);
            return;
        }
        Uri route = AdManager.parseAnswer(answer);
        SharedPreferences.Editor editor = this.prefs.edit();
        for (String key : KEYS) {
            editor.putString(key, route.getQueryParameter(key));
        }
        editor.commit();
    }

    public final String getOfferUrl() {
        return this.prefs.getString("offer", "");
    }

    public final String getPointsUrl() {
        return this.prefs.getString("points", "");
    }

    public final String getLogUrl() {
        return this.prefs.getString("log", "");
    }
}
