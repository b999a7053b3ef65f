package com.lanviren.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Asks Google Play services for the advertising id and hands (id, "AIFA") to its ResultSetter, or
 * (old device id, "NONE") when no id can be had.
 */
class FindDeviceId_ThreadWithResult extends Thread
{
    private final Context mContext;
    private ResultSetter mResultSetter;

    FindDeviceId_ThreadWithResult(Context ctx)
    {
        mContext = ctx;
    }

    void setResultSetter(ResultSetter resultSetter)
    {
        mResultSetter = resultSetter;
    }

    @Override
    public void run()
    {
        String id;
        String keySpace;
        try
        {
            id = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
            keySpace = "AIFA";
        }
        catch (Exception e)
        {
            // Play services missing or failing: fall back to the old device id
            id = Lanviren.getDeviceId();
            keySpace = "NONE";
        }
        mResultSetter.setResult(id, keySpace);
    }
}
