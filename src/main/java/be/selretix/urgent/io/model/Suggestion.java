/*
 * Single suggestion whose text is bound from the value key.
 */
package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

public class Suggestion {

    @Key("value")
    public String value;
}
