/*
 * Builds the search/category/<categoryId> request. A private constructor sets the shared
 * parameters, and each public constructor adds either a zip code or coordinates.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LanguageManager;
import be.selretix.urgent.utils.LocationUtils;

public class SearchCategoryUrl extends BaseUrl {

    private SearchCategoryUrl(int categoryId) {
        super("https://service.example/api/");

        appendRawPath("search/category/");
        appendRawPath(Integer.toString(categoryId));

        put("apiVersion", "2");
        put("locale", LanguageManager.getAppLocaleBySavedLanguage());
        // Offset is fixed at 1; no constructor lets a caller change it.
        put("offset", 1);
        put("platform", ConfigManager.getPlatform());
        put("uid", ConfigManager.getUniqueId());
    }

    public SearchCategoryUrl(int categoryId, String zipCode) {
        this(categoryId);
        put("where", zipCode);
    }

    public SearchCategoryUrl(int categoryId, LocationUtils.Coordinates data) {
        this(categoryId);
        // Coordinate searches also ask for results sorted by distance.
        put("sort", "distance");
        put("latitude", data.latitude);
        put("longitude", data.longitude);
    }
}
