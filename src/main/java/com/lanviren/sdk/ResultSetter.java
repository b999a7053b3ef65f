package com.lanviren.sdk;

/**
 * Receives the two results of a lookup thread.
 */
interface ResultSetter
{
    void setResult(String deviceId, String keySpace);
}
