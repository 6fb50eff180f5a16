// Stand-in for Huawei's ads SDK (not served here): the request parameters of an ad load.
package com.huawei.hms.ads;

public final class AdParam {
    private AdParam() {
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
