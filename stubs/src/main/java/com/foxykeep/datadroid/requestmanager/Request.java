// Stand-in for DataDroid's Request (com.foxykeep.datadroid), which no registry serves.
package com.foxykeep.datadroid.requestmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * A request type and its parameters. Requests with the same type and values are equal.
 */
public final class Request {

    private final int mRequestType;
    /**
     * DataDroid's Request is Parcelable, to reach its service in an Intent; this stub keeps
     * parameters in a plain map and is not Parcelable, since its manager calls operations
     * directly.
     */
    private final Map<String, Object> mParams = new HashMap<>();
    boolean mMemoryCacheEnabled;

    public Request(int requestType) {
        mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    /**
     * A finished request with the cache enabled is answered again from the manager's memory.
     */
    public void setMemoryCacheEnabled(boolean enabled) {
        mMemoryCacheEnabled = enabled;
    }

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, int value) {
        mParams.put(key, value);
    }

    public void put(String key, long value) {
        mParams.put(key, value);
    }

    public void put(String key, boolean value) {
        mParams.put(key, value);
    }

    public boolean contains(String key) {
        return mParams.containsKey(key);
    }

    public String getString(String key) {
        return (String) mParams.get(key);
    }

    public int getInt(String key) {
        Object value = mParams.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String key) {
        Object value = mParams.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(mParams.get(key));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Request && ((Request) o).mRequestType == mRequestType
                && ((Request) o).mParams.equals(mParams);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mParams.hashCode();
    }

    @Override
    public String toString() {
        return "Request " + mRequestType + " " + mParams;
    }
}
