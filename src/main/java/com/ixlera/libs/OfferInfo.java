package com.ixlera.libs;

import java.io.Serializable;

/**
 * 服务器下发的广告
 */
public final class OfferInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String adId;
    private final String appName;
    private final String minVersion;
    private final String url;

    public OfferInfo(String adId, String appName, String minVersion, String url) {
        this.adId = adId;
        this.appName = appName;
        this.minVersion = minVersion;
        this.url = url;
    }

    public String getAdId() {
        return adId;
    }

    public String getAppName() {
        return appName;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getUrl() {
        return url;
    }
}
