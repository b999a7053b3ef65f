/*
 * Lazily creates one process-wide DataDroid request manager bound to EmergencyRequestService.
 */
package be.selretix.urgent.io.requestmanager;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

public class EmergencyRequestManager extends RequestManager
{
    private static EmergencyRequestManager sInstance;

    /**
     * from is synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static EmergencyRequestManager from(Context context)
    {
        if (sInstance == null)
        {
            // Only the first caller's context reaches the constructor; later arguments are
            // ignored.
            sInstance = new EmergencyRequestManager(context);
        }
        return sInstance;
    }

    private EmergencyRequestManager(Context context)
    {
        super(context, EmergencyRequestService.class);
    }
}
