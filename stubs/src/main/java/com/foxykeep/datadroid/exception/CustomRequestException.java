// Stand-in for DataDroid's CustomRequestException (com.foxykeep.datadroid), which no registry serves.
package com.foxykeep.datadroid.exception;

/**
 * An app-defined failure of an operation; the manager reports it with onRequestCustomError.
 */
public class CustomRequestException extends Exception {

    public CustomRequestException(Throwable cause) {
        super(cause);
    }
}
