/*
 * Click handler that opens SoloiView for the dialog's offer. It passes the OfferInfo as the
 * serializable "offerad" extra read in SoloiView.onCreate, and leaves the dialog open.
 */
package com.ixlera.libs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class OpenOfferListener implements View.OnClickListener {
    private OfferDialog dialog;
    
    OpenOfferListener(OfferDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void onClick(View view) {
        Intent intent = new Intent(this.dialog.context, SoloiView.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("offerad", this.dialog.offer);
        intent.putExtras(bundle);
        this.dialog.context.startActivity(intent);
    }
}
