/*
 * Click handler for the offer dialog's buy button. It shows a "processing" toast, asks a newly
 * built AdManager to spend points for the dialog's offer, and then closes the dialog.
 */
package com.ixlera.libs;

import android.view.View;
import android.widget.Toast;

final class BuyClickListener implements View.OnClickListener {
    private OfferDialog dialog;
    
    BuyClickListener(OfferDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void onClick(View view) {
        AdManager adManager = new AdManager(this.dialog.context);
        Toast.makeText(this.dialog.context, "积分购买处理中，请稍候...", Toast.LENGTH_SHORT).show();
        adManager.spendAmount(this.dialog.offer.getMinVersion(), this.dialog.offer.getAppName());
        this.dialog.dismiss();
    }
}
