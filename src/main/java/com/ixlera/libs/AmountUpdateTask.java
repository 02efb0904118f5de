package com.ixlera.libs;

import android.os.AsyncTask;

final class AmountUpdateTask extends AsyncTask {
    
    private AdManager owner;
    
    AmountUpdateTask(AdManager owner2) {
        this.owner = owner2;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        String[] args = (String[]) params;
        String action = args[0];
        String amount = args[1];
        String uuid = args[2];
        AdManager2 adManager2 = new AdManager2(this.owner.context);
        
        if (action.equals("spend")) {
            if (adManager2.reportAction(action, amount, uuid)) {
                adManager2.setAppHavePaid();
                AdManager2.logMessage("updateAmount:success spend," + amount);
            }
        } else if (action.equals("add")) {
            if (adManager2.reportAction(action, amount, uuid)) {
                AdManager2.logMessage("updateAmount:success add," + amount);
            }
        }
        return amount;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
