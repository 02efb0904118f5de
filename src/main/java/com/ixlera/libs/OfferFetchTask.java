/*
 * Fetches an offer in the background and shows it. When the network is available, it refreshes
 * router settings and asks AdManager for an ad. Then, on the UI thread, it shows an OfferDialog if
 * the ad id is "200" and the host activity is not finishing.
 */
package com.ixlera.libs;

import android.app.Activity;
import android.os.AsyncTask;

final class OfferFetchTask extends AsyncTask {
    private AdManager owner;
    
    OfferFetchTask(AdManager owner) {
        this.owner = owner;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        RouterSettings routerSettings = new RouterSettings(this.owner.context);
        OfferInfo offerInfo = null;

        if (!this.owner.isNetworkAvailable()) {
            AdManager.logMessage("NetworkUnAvailable");
        } else {
            routerSettings.updateRouterSettings();
            offerInfo = this.owner.requestAd();
        }

        return offerInfo;
    }

    protected void onPostExecute(Object result) {
    	OfferInfo offerAd = (OfferInfo) result;
        super.onPostExecute(offerAd);

        // A null result (no network or no ad) or any other id shows nothing.
        if (offerAd != null && offerAd.getAdId().equals("200")) {
            // owner.context must be an Activity for this cast. A dialog shown on a finishing
            // activity's window can fail, so that case only logs.
            if (!((Activity) this.owner.context).isFinishing()) {
                this.owner.dialog = new OfferDialog(this.owner.context, offerAd);
                this.owner.dialog.show();
            } else {
                AdManager.logMessage("app have finished, do not show dialog");
            }
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
}
