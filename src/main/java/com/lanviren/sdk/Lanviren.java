package com.lanviren.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * The SDK's entry point: starts sessions and gives the device's ids.
 */
public final class Lanviren
{
    private static boolean sLookupStarted;

    private Lanviren()
    {
    }

    /**
     * Starts (or restarts) the session with these keys. The first start without an advertising id
     * looks it up in the background; the lookup then restarts the session.
     */
    public static synchronized void startStartSession(Context ctx, String apiKey, String secret)
    {
        ApSingleton singleton = ApSingleton.getInstance(ctx);
        singleton.info = new ApSingleton.SessionInfo(apiKey, secret);
        Log.d("Lanviren", "Session started, keyspace " + getKeySpace());
        if (singleton.AIFA == null && !sLookupStarted)
        {
            sLookupStarted = true;
            new FindDeviceId_AIFA().findDeviceId(ctx, apiKey, secret);
        }
    }

    /**
     * @return the old device id: made once, then kept in LanvirenAppPrefs across starts
     */
    public static synchronized String getDeviceId()
    {
        SharedPreferences p = ApSingleton.getContext().getSharedPreferences("LanvirenAppPrefs", Context.MODE_PRIVATE);
        String id = p.getString("DEVICE_ID", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            p.edit().putString("DEVICE_ID", id).commit();
        }
        return id;
    }

    /**
     * @return "AIFA" when the id in use is the advertising id, else "NONE"
     */
    public static String getKeySpace()
    {
        return ApSingleton.getInstance(null).playStoreAvailable ? "AIFA" : "NONE";
    }
}
