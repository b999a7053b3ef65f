// Stand-in for DataDroid's DataException (com.foxykeep.datadroid), which no registry serves.
package com.foxykeep.datadroid.exception;

/**
 * Bad data in an operation; the manager reports it with onRequestDataError.
 */
public class DataException extends Exception {
}
