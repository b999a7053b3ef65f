package com.lanviren.sdk;

import android.content.Context;

/**
 * The SDK's process-wide state: the application context, the session and the advertising id.
 */
class ApSingleton
{
    private static ApSingleton sInstance;
    private static Context sContext;

    /**
     * The running session; null until one starts.
     */
    volatile SessionInfo info;
    volatile boolean playStoreAvailable;
    /**
     * The advertising id; null until the lookup finds one.
     */
    volatile String AIFA;

    static synchronized ApSingleton getInstance(Context ctx)
    {
        if (ctx != null)
        {
            sContext = ctx.getApplicationContext();
        }
        if (sInstance == null)
        {
            sInstance = new ApSingleton();
        }
        return sInstance;
    }

    static synchronized Context getContext()
    {
        return sContext;
    }

    static class SessionInfo
    {
        final String apiKey;
        final String secret;

        SessionInfo(String apiKey, String secret)
        {
            this.apiKey = apiKey;
            this.secret = secret;
        }
    }
}
