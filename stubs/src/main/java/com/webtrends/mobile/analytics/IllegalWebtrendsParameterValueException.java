// Stand-in for the Webtrends analytics SDK's IllegalWebtrendsParameterValueException.
package com.webtrends.mobile.analytics;

/**
 * A rejected event parameter.
 */
public class IllegalWebtrendsParameterValueException extends Exception {
}
