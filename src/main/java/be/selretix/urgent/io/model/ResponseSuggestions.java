package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

/**
 * Model class containing the data returned from a suggestions response from
 * the back end.
 */
public class ResponseSuggestions {

    @Key("item")
    public Suggestion[] items;
}
