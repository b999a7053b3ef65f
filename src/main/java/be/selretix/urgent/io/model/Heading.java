package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

/**
 * Model class for holding info about a heading.
 */
public class Heading {

    @Key
    public String name;
    /**
     * Stored as heading_id. The link to a theme is set by the handler and is not parsed.
     */
    @Key
    public int headingId;
    @Key
    public int webtrendsHeadingId;

}
