// Stand-in for DataDroid's RequestService (com.foxykeep.datadroid), which no registry serves.
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Maps request types to operations. The RequestManager creates an instance itself and runs the
 * operations on its own threads; the service is never started.
 */
public abstract class RequestService extends Service {

    /**
     * One unit of work, run off the main thread. The returned Bundle may be null.
     */
    public interface Operation {
        Bundle execute(Context context, Request request)
                throws ConnectionException, DataException, CustomRequestException;
    }

    public abstract Operation getOperationForType(int requestType);

    /**
     * How many operations may run at once.
     */
    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
