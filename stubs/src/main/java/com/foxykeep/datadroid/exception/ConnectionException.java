// Stand-in for DataDroid's ConnectionException (com.foxykeep.datadroid), which no registry serves.
package com.foxykeep.datadroid.exception;

/**
 * A network failure of an operation; the manager reports it with onRequestConnectionError.
 */
public class ConnectionException extends Exception {

    private final int mStatusCode;

    public ConnectionException(String detailMessage, int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
