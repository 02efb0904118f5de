// Stand-in for the store's licence service (its callback type), which can't be had here.
package com.android.vending.licensing;

public interface p {
    void a(int code, String message);
}
