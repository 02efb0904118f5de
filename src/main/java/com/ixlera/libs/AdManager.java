package com.ixlera.libs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 广告引擎入口：检查状态、取广告、更新积分
 */
public final class AdManager {
    Context context;
    OfferDialog dialog;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * 引擎未停止且应用未付费时，在界面线程上取广告
     */
    public final void checkAdState() {
        if (Factory.isStop || new AdManager2(this.context).isAppHavePaid()) {
            AdManager2.logMessage("checkAdState: stopped or paid, no offer");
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
}
