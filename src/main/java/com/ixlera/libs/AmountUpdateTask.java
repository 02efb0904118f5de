/*
 * Reports a points change to the server off the UI thread through the owning AdManager, and logs
 * each success. A successful spend also marks the app as paid.
 */
package com.ixlera.libs;

import android.os.AsyncTask;

final class AmountUpdateTask extends AsyncTask {
    
    private AdManager owner;
    
    AmountUpdateTask(AdManager owner) {
        this.owner = owner;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        // Expects at least three strings in the order action, amount, id. Any action other than
        // "spend" or "add" reports nothing but still returns the amount.
        String[] args = (String[]) params;
        String action = args[0];
        String amount = args[1];
        String uuid = args[2];
        
        if (action.equals("spend")) {
            if (this.owner.reportAction(action, amount, uuid)) {
                this.owner.setAppHavePaid();
                AdManager.logMessage("updateAmount:success spend," + amount);
            }
        } else if (action.equals("add")) {
            if (this.owner.reportAction(action, amount, uuid)) {
                AdManager.logMessage("updateAmount:success add," + amount);
            }
        }
        return amount;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
