package com.ixlera.libs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 广告对话框：积分购买或查看广告
 */
public final class OfferDialog extends Dialog {
    Context context;
    OfferInfo offer;

    public OfferDialog(Context context, OfferInfo offer) {
        super(context);
        this.context = context;
        this.offer = offer;
        setTitle(offer.getAppName());

        Button buyButton = new Button(context);
        buyButton.setText("积分购买");
        buyButton.setOnClickListener(new BuyClickListener(this));

        Button openButton = new Button(context);
        openButton.setText("查看详情");
        openButton.setOnClickListener(new OpenOfferListener(this));

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.addView(buyButton);
        mainLayout.addView(openButton);
        setContentView(mainLayout);
    }
}
