/*
 * Static entry points for the host app. runOfferEngine clears the isStop flag and starts an
 * AdManager ad-state check, while setActive and setStop only toggle that shared flag.
 */
package com.ixlera.libs;

import android.content.Context;

public class Factory {
    public static boolean isStop = false;

    public static void runOfferEngine(Context context)
    {
        Factory.isStop = false;
        new AdManager(context).checkAdState();
    }

    public static void setActive()
    {
        Factory.isStop = false;
    }
    
    public static void setStop()
    {
        Factory.isStop = true;
    }
}
