/*
 * Keeps one record per offer in the offer_log SQLite table and uploads it. A download click
 * inserts a row with stage1 set and status "0", and download completion sets stage2. An install
 * sets stage3 and status "1". sendPendingLogs posts every status "1" row and marks the rows "2" on
 * success. Each method opens and closes its own OfferLogDbHelper, so no database handle is shared
 * between calls. The url stored in each row carries query parameters (appname, pgname, pgmd5, sid,
 * adid, point) that later steps parse back out.
 */
package com.ixlera.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 日志处理类
 *
 */
public final class OfferLogger {
	private Context context = null;
	/**
	 * Same database file name as AdManager uses, so all OfferLogger instances read and write one
	 * database.
	 */
	private String dbName = AdManager.offerDbFileName;

	public OfferLogger(Context context) {
		this.context = context;
	}

	/**
	 * 日志内容发送
	 */
	private boolean postLogs(String logs) {
		// Sends the log text as a UTF-8 form, together with IMSI, IMEI and AdManager's version,
		// app id and debug flag. It returns true only for HTTP 200, and false for any other status
		// or a protocol, encoding or IO error. The client's connections are shut down in every
		// case.
		RouterSettings routeSettings = new RouterSettings(this.context);
		AdManager adManager = new AdManager(this.context);
		HttpPost httpPost = new HttpPost(routeSettings.getLogUrl());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("logs", logs));
		params.add(new BasicNameValuePair("imsi", adManager.getImsi()));
		params.add(new BasicNameValuePair("imei", adManager.getImei()));
		params.add(new BasicNameValuePair("v", AdManager.version));
		params.add(new BasicNameValuePair("appid", AdManager.appId));
		params.add(new BasicNameValuePair("debug", AdManager.debugFlag));

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				AdManager.logMessage("postLogs OK:" + routeSettings.getLogUrl() + "  -  " + logs);
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		AdManager.logMessage("postLogs Error:" + logs);

		return false;
	}

	/**
	 * Returns the url column of the first row matching every condition, or null when no row
	 * matches.
	 */
	public String queryOfferUrl(LinkedHashMap<String, String> conditions) {
		String url = null;

		Iterator<String> iter = conditions.keySet().iterator();
		ArrayList<String> whereArgs = new ArrayList<String>();
		String where = "";

		// Each entry adds " key=? AND" in insertion order. Keys are written into the clause as
		// column names, and values go through selection args.
		while (iter.hasNext()) {
			String key = iter.next();
			whereArgs.add(conditions.get(key));
			where += " " + key + "=? AND";
		}

		where = where.substring(0, where.length() - 3);
		// The substring above drops the trailing "AND". For example, {pkgname, status} becomes "
		// pkgname=? AND status=? " with args [pkg, "0"]. An empty map leaves "", and the substring
		// throws StringIndexOutOfBoundsException, so at least one condition is required.
		String[] selectionArgs = whereArgs.toArray(new String[whereArgs.size()]); // ArrayList转数组;

		AdManager.logMessage("readNoticeAdByCondition:where:" + where);

		OfferLogDbHelper databaseHelper = new OfferLogDbHelper(this.context, this.dbName);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		Cursor cursor = db.query("offer_log", null, where, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			int urlIndex = cursor.getColumnIndexOrThrow("url");
			url = cursor.getString(urlIndex);
		}

		// Cursor, helper and database are closed before returning, so nothing stays open between
		// calls.
		cursor.close();
		databaseHelper.close();
		db.close();

		return url;
	}

	/**
	 * 发送未发送成功的日志
	 */
	public void sendPendingLogs() {
		// Collects every status "1" row into one text block: one line per row from
		// AdManager.buildUrl over sid, adid, stage, time and action, with lines separated by CRLF.
		String logs = "";
		OfferLogDbHelper databaseHelper = new OfferLogDbHelper(this.context, this.dbName);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("offer_log", 
				null, 
				"status=?", 
				new String[] { "1" }, 
				null, null, null);

		int sidIndex = cursor.getColumnIndexOrThrow("sid");
		int adIndex = cursor.getColumnIndexOrThrow("adid");
		int urlIndex = cursor.getColumnIndexOrThrow("url");
		int actionIndex = cursor.getColumnIndexOrThrow("iaction");
		int timeIndex = cursor.getColumnIndexOrThrow("createtime");
		int stage1Index = cursor.getColumnIndexOrThrow("stage1");
		int stage2Index = cursor.getColumnIndexOrThrow("stage2");
		int stage3Index = cursor.getColumnIndexOrThrow("stage3");
		int statusIndex = cursor.getColumnIndexOrThrow("status");

		ArrayList<String> adIds = new ArrayList<String>();

		// On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is skipped,
		// logs stays empty, and nothing is posted.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			LinkedHashMap<String, String> queryData = new LinkedHashMap<String, String>();
			queryData.put("sid", cursor.getString(sidIndex));
			queryData.put("adid", cursor.getString(adIndex));

			String stage = "";

			// The stage columns hold 1 or 0 and are read as text. stage concatenates the digits of
			// the set stages, so stage1 and stage3 set give "13" and all three give "123".
			if (cursor.getString(stage1Index).equals("1")) {
				stage += "1";
			}

			if (cursor.getString(stage2Index).equals("1")) {
				stage += "2";
			}

			if (cursor.getString(stage3Index).equals("1")) {
				stage += "3";
			}

			queryData.put("stage", stage);
			queryData.put("time", cursor.getString(timeIndex));
			queryData.put("action", cursor.getString(actionIndex));

			String oneLog = AdManager.buildUrl("", queryData);
			logs += oneLog + "\r\n";

			adIds.add(cursor.getString(adIndex));

			AdManager.logMessage("log:status=" + cursor.getString(statusIndex) + "&" + oneLog);

			cursor.moveToNext();
		}

		boolean isOk = false;

		if (logs.length() > 0) {
			isOk = postLogs(logs);
		}

		// After a successful post, each sent adid is set to status "2" so it is not sent again.
		// This update matches by adid alone. On failure the rows stay at "1" and are retried on
		// the next call. The "no logs" message is also logged when a post fails.
		if (isOk) {
			Iterator<String> keys = adIds.iterator();

			while (keys.hasNext()) {
				String adId = keys.next();
				ContentValues contentValues = new ContentValues();
				contentValues.clear();
				contentValues.put("status", "2");
				db.update("offer_log", contentValues, "adid=?", new String[] { adId });
			}
		} else {
			AdManager.logMessage("no logs to send");
		}

		cursor.close();
		databaseHelper.close();
		db.close();
	}

	/**
	 * 安装下载广告
	 */
	public void logDownloadClick(String url) {
		// Reads the offer fields from the download URL's query string and stores them with the
		// full URL. db.replace inserts the row, or replaces a row that conflicts on a unique
		// constraint.
		Uri uri = Uri.parse(url);
		String appName = uri.getQueryParameter("appname");
		String pkgName = uri.getQueryParameter("pgname");
		String pkgMd5 = uri.getQueryParameter("pgmd5");
		String sid = uri.getQueryParameter("sid");
		String adId = uri.getQueryParameter("adid");
		AdManager.logMessage("logDownloadClick:" + pkgName);

		OfferLogDbHelper databaseHelper = new OfferLogDbHelper(this.context, this.dbName);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.clear();
		contentValues.put("adid", adId);
		contentValues.put("sid", sid);
		contentValues.put("appname", appName);
		contentValues.put("pkgname", pkgName);
		contentValues.put("pgmd5", pkgMd5);
		contentValues.put("url", url);
		contentValues.put("stage1", 1);
		contentValues.put("stage2", 0);
		contentValues.put("stage3", 0);
		// Status "0" marks the row as waiting for install, which is the only status
		// InstallReceiver looks up.
		contentValues.put("status", "0");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// date is a yyyyMMdd string and createtime is epoch milliseconds. createtime is what
		// sendPendingLogs sends as time.
		contentValues.put("date", sdf.format(new Date()));
		contentValues.put("createtime", System.currentTimeMillis());

		db.replace("offer_log", null, contentValues);
		databaseHelper.close();
		db.close();
	}

	/**
	 * 安装下载广告
	 */
	public boolean logInstallComplete(String pkgName, String action) {
		// Marks every row with this package name as installed (stage3 = 1, the broadcast action,
		// status "1"). It then continues only if AdManager reports the package as installed.
		OfferLogDbHelper databaseHelper = new OfferLogDbHelper(this.context, this.dbName);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues updateValues = new ContentValues();
		updateValues.clear();
		updateValues.put("stage3", 1);
		updateValues.put("iaction", action);
		updateValues.put("status", "1");

		int result = db.update("offer_log", updateValues, "pkgname=?", new String[] { pkgName });
		AdManager.logMessage("<logInstallComplete>:" + pkgName + ";result=" + result);
		databaseHelper.close();
		db.close();

		AdManager adManager = new AdManager(this.context);

		if (adManager.isPackageInstalled(pkgName)) {
			LinkedHashMap<String, String> conditions = new LinkedHashMap<String, String>();
			conditions.put("pkgname", pkgName);
			String url = queryOfferUrl(conditions);

			Uri uri = Uri.parse(url);
			String appName = uri.getQueryParameter("appname");
			String pgName = uri.getQueryParameter("pgname");
			// startPackage runs whenever the package is installed and a url was read. The
			// notification and shortcut also need a non-empty url, and only that path returns
			// true.
			adManager.startPackage(pkgName);

			if (url.length() > 0) {
				NotificationHelper notificationHelper = new NotificationHelper(this.context);
				// The pgname from the stored URL becomes the package launched when the
				// notification is tapped.
				notificationHelper.showInstallCompleteNotification(appName, pgName);
				adManager.createShortcut(pkgName);
				return true;
			}
		}

		return false;
	}

	/**
	 * 下载完成
	 */
	public void logDownloadComplete(String url) {
		// Sets stage2 on every row carrying the URL's adid. pgname is read only for the log
		// message.
		Uri uri = Uri.parse(url);
		String pkgName = uri.getQueryParameter("pgname");
		String adId = uri.getQueryParameter("adid");
		AdManager.logMessage("logDownloadComplete:" + pkgName);

		OfferLogDbHelper databaseHelper = new OfferLogDbHelper(this.context, this.dbName);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues updateValues = new ContentValues();
		updateValues.clear();
		updateValues.put("stage2", 1);
		db.update("offer_log", updateValues, "adid=? ", new String[] { adId });

		databaseHelper.close();
		db.close();
	}

	/**
	 * 广告完成处理
	 */
	public void logComplete(String url) {
		// Sets status "1" on every row with the URL's adid, which makes those rows eligible for
		// sendPendingLogs.
		Uri uri = Uri.parse(url);
		String pkgName = uri.getQueryParameter("pgname");
		String adId = uri.getQueryParameter("adid");
		AdManager.logMessage("<logComplete>:" + pkgName);

		OfferLogDbHelper databaseHelper = new OfferLogDbHelper(this.context, this.dbName);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues updateValues = new ContentValues();
		updateValues.clear();
		updateValues.put("status", "1");
		db.update("offer_log", updateValues, "adid=?", new String[] { adId });
		databaseHelper.close();
		db.close();
	}
}
