// Stand-in for the store's licence service (its response obfuscator), which can't be had here.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
