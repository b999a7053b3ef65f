package be.selretix.urgent.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Base class for all io handlers. Each handler is responsible for parsing
 * the data object and turning this into content provider operations.
 * These operations can then be converted into a batch operation and
 * applied to the content provider.
 */
public abstract class BaseIoHandler<T> {

    /**
     * The object given to the constructor. parse always receives exactly this value, so a handler
     * works on one data set for its whole life.
     */
    protected final T mData;

    /**
     * Constructs the base class. {@link #parse(Object)} will be called when
     * {@link #parseAndApply(android.content.ContentResolver)}  will be called.
     */
    protected BaseIoHandler(T data) {
        mData = data;
    }

    /**
     * Convert the java data object into a list of content provider operations.
     *
     * @param data Data that needs to be parsed.
     * @return The converting java objects to content provider operations.
     */
    protected abstract ArrayList<ContentProviderOperation> parse(T data);

    /**
     * Call to parse the data.
     *
     * @param resolver The content resolver to which the operations should be
     *                 applied.
     */
    public void parseAndApply(ContentResolver resolver) {
        // Parsing happens here rather than in the constructor, so each call to this method builds
        // a fresh list of operations.
        try {
            ArrayList<ContentProviderOperation> operations = parse(mData);
            // The whole list goes to the app's provider in one applyBatch call. This keeps each
            // handler's deletes and the inserts that follow them in a single request.
            resolver.applyBatch("be.selretix.urgent", operations);
        } catch (RemoteException e) {
            // A batch that was not applied fails the caller's operation instead of passing for stored.
            throw new RuntimeException(e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }
}
