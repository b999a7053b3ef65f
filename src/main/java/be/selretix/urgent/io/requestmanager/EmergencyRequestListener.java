/*
 * Routes the three DataDroid failure callbacks (connection, data and custom errors) into one
 * onRequestFailed hook, and leaves the remaining listener methods to subclasses.
 */
package be.selretix.urgent.io.requestmanager;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public abstract class EmergencyRequestListener implements RequestManager.RequestListener
{
    @Override
    public void onRequestConnectionError(Request request, int statusCode)
    {
        onRequestFailed(request);
    }

    @Override
    public void onRequestDataError(Request request)
    {
        onRequestFailed(request);
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData)
    {
        onRequestFailed(request);
    }

    /**
     * Does nothing by default, so failures are ignored unless a subclass overrides it. The status
     * code and result bundle are dropped before this hook is called.
     */
    public void onRequestFailed(Request request)
    {

    }
}
