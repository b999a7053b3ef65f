package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

/**
 * Model class containing the data returned from a category search request.
 */
public class ResponseCategorySearch {

    @Key
    public String color;
    @Key
    public String guid;
    @Key
    public boolean hasMore;
    /**
     * ListingsHandler stores only this field. A null or empty array leaves the category with no
     * listings.
     */
    @Key
    public Listing[] listings;
    @Key
    public String order;
    @Key
    public boolean showDistanceTab;

}
