// Stand-in for DataDroid's RequestManager (com.foxykeep.datadroid), which no registry serves.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.service.RequestService;

import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request's operation on a pool of the service's getMaximumNumberOfThreads() threads
 * and delivers the outcome on the main thread to its listener, if that is still registered.
 * Call it from the main thread only.
 */
public class RequestManager {

    public interface RequestListener extends EventListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final RequestService mService;
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<RequestListener> mListeners = new HashSet<>();
    private final Map<Request, Bundle> mMemoryCache = new HashMap<>();

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        mContext = context.getApplicationContext();
        try {
            // The service is only asked for operations and its thread count, never started.
            mService = serviceClass.getDeclaredConstructor().newInstance();
            Method max = RequestService.class.getDeclaredMethod("getMaximumNumberOfThreads");
            max.setAccessible(true);
            mExecutor = Executors.newFixedThreadPool((Integer) max.invoke(mService), r -> {
                Thread t = new Thread(r, "RequestManager");
                t.setDaemon(true);
                return t;
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the request, or answers it from the memory cache; the listener may be null.
     */
    public void execute(final Request request, final RequestListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
        if (request.mMemoryCacheEnabled && mMemoryCache.containsKey(request)) {
            final Bundle cached = mMemoryCache.get(request);
            mHandler.post(() -> deliver(request, listener, cached, null));
            return;
        }
        mExecutor.execute(() -> {
            Bundle result = null;
            Exception error = null;
            try {
                result = mService.getOperationForType(request.getRequestType()).execute(mContext, request);
            } catch (Exception e) {
                error = e;
            }
            final Bundle data = result;
            final Exception failure = error;
            mHandler.post(() -> deliver(request, listener, data, failure));
        });
    }

    /**
     * Stops deliveries to this listener until it is passed to execute again.
     */
    public void removeRequestListener(RequestListener listener) {
        mListeners.remove(listener);
    }

    private void deliver(Request request, RequestListener listener, Bundle data, Exception error) {
        if (error == null && request.mMemoryCacheEnabled) {
            mMemoryCache.put(request, data);
        }
        if (error != null) {
            Log.w("RequestManager", "Failed: " + request, error);
        }
        if (listener == null || !mListeners.contains(listener)) {
            return;
        }
        if (error == null) {
            listener.onRequestFinished(request, data);
        } else if (error instanceof ConnectionException) {
            listener.onRequestConnectionError(request, ((ConnectionException) error).getStatusCode());
        } else if (error instanceof CustomRequestException) {
            listener.onRequestCustomError(request, null);
        } else {
            listener.onRequestDataError(request);
        }
    }
}
