/*
 * Runs each subclass's executeOperation behind one entry point and turns any exception it throws,
 * checked or not, into MyCustomRequestException. Subclasses may therefore throw freely, including
 * ConnectionException or DataException, and the caller of execute sees only the custom type.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

public abstract class BaseOperation implements RequestService.Operation {

    @Override
    public Bundle execute(final Context context, Request request)
            throws ConnectionException, DataException, CustomRequestException {

        try {
            return executeOperation(context, request);
        } catch (Exception e) {
            // Wrap any failure so it is reported as a custom request exception
            throw new MyCustomRequestException(e);
        }
    }

    /**
     * Subclasses may return null to send back no result data, as several here do.
     */
    protected abstract Bundle executeOperation(Context context, Request request) throws Exception;

    public static class MyCustomRequestException extends CustomRequestException {

        public MyCustomRequestException(Exception e) {
            super(e);
        }

    }

}
