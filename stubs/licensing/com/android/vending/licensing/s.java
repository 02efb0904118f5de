// Stand-in for the store's licence service (its checker), which can't be had here.
// It always refuses: every check, and every retry, answers "not licensed".
package com.android.vending.licensing;

import android.content.Context;

public class s {
    private p callback;

    public s(Context context, ServerManagedPolicy policy, String publicKey, String name) {
    }

    public void a(p callback) {
        this.callback = callback;
        a();
    }

    public void a() {
        callback.a(1, "未获得授权");
    }
}
