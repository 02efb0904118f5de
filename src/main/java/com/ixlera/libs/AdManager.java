package com.ixlera.libs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 广告引擎入口：检查状态、取广告、更新积分；与广告服务器通信，以及下载、安装、启动广告应用
 */
public final class AdManager {
    public static String version = "1.0";
    public static String appId = "com.ixlera.Solo";
    public static String debugFlag = "0";
    public static String offerDbFileName = "offer_log.db";
    public static String downloadDir = null;

    Context context;
    OfferDialog dialog;

    public AdManager(Context context) {
        this.context = context;
        downloadDir = Environment.getExternalStorageDirectory().getPath() + "/download";
    }

    /**
     * 引擎未停止且应用未付费时，在界面线程上取广告
     */
    public final void checkAdState() {
        if (Factory.isStop || isAppHavePaid()) {
            logMessage("checkAdState: stopped or paid, no offer");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new OfferFetchRunnable(this));
    }

    public final void spendAmount(String amount, String uuid) {
        new AmountUpdateTask(this).execute(new String[] { "spend", amount, uuid });
    }

    public final void addAmount(String amount, String uuid) {
        new AmountUpdateTask(this).execute(new String[] { "add", amount, uuid });
    }

    public static void logMessage(String message) {
        Log.d("AdManager", message);
    }

    /**
     * base 后接 k=v&k=v，值经 URL 编码
     */
    public static String buildUrl(String base, Map<String, String> params) {
        StringBuilder url = new StringBuilder(base);
        String separator = "";
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
            separator = "&";
        }
        return url.toString();
    }

    /**
     * 服务器的应答与请求参数同为 k=v&k=v 形式
     */
    static Uri parseAnswer(String answer) {
        return new Uri.Builder().encodedQuery(answer.trim()).build();
    }

    /**
     * 返回应答内容，请求失败时返回 null
     */
    static String httpGet(String url) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            }
        } catch (Exception e) {
            logMessage("httpGet Error:" + url + "  -  " + e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    private LinkedHashMap<String, String> deviceParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("imei", getImei());
        params.put("imsi", getImsi());
        params.put("v", version);
        params.put("appid", appId);
        return params;
    }

    public final String getImei() {
        return ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public final String getImsi() {
        return ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 取广告，没有广告或请求失败时返回 null
     */
    public final OfferInfo requestAd() {
        String answer = httpGet(buildUrl(new RouterSettings(this.context).getOfferUrl() + "?", deviceParams()));
        if (answer == null || answer.trim().length() == 0) {
            return null;
        }
        Uri offer = parseAnswer(answer);
        return new OfferInfo(offer.getQueryParameter("adid"), offer.getQueryParameter("appname"),
                offer.getQueryParameter("minversion"), offer.getQueryParameter("url"));
    }

    /**
     * 向服务器报告积分增减，服务器接受时返回 true
     */
    public final boolean reportAction(String action, String amount, String uuid) {
        LinkedHashMap<String, String> params = deviceParams();
        params.put("action", action);
        params.put("amount", amount);
        params.put("uuid", uuid);
        return httpGet(buildUrl(new RouterSettings(this.context).getPointsUrl() + "?", params)) != null;
    }

    public final void setAppHavePaid() {
        this.context.getSharedPreferences("offer", Context.MODE_PRIVATE).edit().putBoolean("havePaid", true).commit();
    }

    public final boolean isAppHavePaid() {
        return this.context.getSharedPreferences("offer", Context.MODE_PRIVATE).getBoolean("havePaid", false);
    }

    /**
     * 下载到 downloadDir/<pgmd5>.apk 并返回其路径，失败时返回 ""
     */
    public final String downloadApk(String url) {
        Uri uri = Uri.parse(url);
        String appName = uri.getQueryParameter("appname");
        File apkFile = new File(downloadDir, uri.getQueryParameter("pgmd5") + ".apk");
        NotificationHelper notificationHelper = new NotificationHelper(this.context);
        int notificationId = apkFile.getName().hashCode();
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                long total = entity.getContentLength();
                apkFile.getParentFile().mkdirs();
                try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(apkFile)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = -1;
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        done += count;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != shown) {
                            notificationHelper.showDownloadProgressNotification(appName, progress, notificationId);
                            shown = progress;
                        }
                    }
                }
                return apkFile.getPath();
            }
        } catch (Exception e) {
            logMessage("downloadApk Error:" + url + "  -  " + e);
        } finally {
            httpClient.getConnectionManager().shutdown();
            notificationHelper.cancelNotification(notificationId);
        }

        notificationHelper.showInstallFailedNotification(appName);
        return "";
    }

    public final void installPackage(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public final boolean isPackageInstalled(String pkgName) {
        try {
            this.context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void startPackage(String pkgName) {
        Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    /**
     * 在桌面上为应用建立快捷方式
     */
    public final void createShortcut(String pkgName) {
        PackageManager packageManager = this.context.getPackageManager();
        try {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkgName, 0)));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, packageManager.getLaunchIntentForPackage(pkgName));
            this.context.sendBroadcast(shortcut);
        } catch (PackageManager.NameNotFoundException e) {
            logMessage("createShortcut Error:" + pkgName);
        }
    }
}
