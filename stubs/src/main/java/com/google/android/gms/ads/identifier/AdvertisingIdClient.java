// Stand-in for Google Play services' AdvertisingIdClient (an ad service not rebuilt here): it
// always reports Play services as not available.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static final class Info {
        private String mId;

        public String getId() {
            return mId;
        }
    }
}
