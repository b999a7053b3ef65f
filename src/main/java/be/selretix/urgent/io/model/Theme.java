/*
 * Theme bound from configuration data. Its uid is set only by the two-argument constructor, so
 * themes built for binding report uid 0 from getUid.
 */
package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

/**
 * Model class for holding info about a theme.
 */
public class Theme implements Serializable {

    private int mThemeUid;

    @Key
    public String name;
    @Key
    public String header;
    @Key
    public String number;
    @Key
    public String url;
    @Key
    public List<Heading> headings;

    public Theme() {

    }

    public Theme(int uid, String name) {
        mThemeUid = uid;
        this.name = name;
    }

    public int getUid() {
        return mThemeUid;
    }
}
