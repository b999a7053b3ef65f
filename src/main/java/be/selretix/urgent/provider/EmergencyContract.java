/*
 * Defines the content URIs that EmergencyProvider matches: one root path per table under the
 * be.selretix.urgent authority, plus helpers that build nested directory URIs and read the id back
 * out. The column interfaces add nothing beyond the _ID and _COUNT that BaseColumns provides. The
 * nested builders produce exactly the shapes the provider's matcher expects, so a path change here
 * needs the same change in that matcher.
 */
package be.selretix.urgent.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class EmergencyContract {
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://be.selretix.urgent");

    interface SectionsColumns extends BaseColumns {}

    interface ThemesColumns extends BaseColumns {}

    interface HeadingsColumns extends BaseColumns {}

    interface ListingsColumns extends BaseColumns {}

    interface ReviewsColumns extends BaseColumns {}

    public static class Sections implements SectionsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("sections").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * Gives sections/<id>/themes, which the provider answers with the themes whose section_fk
         * equals id.
         */
        public static Uri buildThemesNumberDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("themes").build();
        }

        /**
         * Gives sections/<id>/themes/headings, the provider's joined theme-and-heading query for
         * that section.
         */
        public static Uri buildThemesHeadingDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("themes").appendPath("headings").build();
        }

        /**
         * Gives sections/number, which the provider filters to sections of the number type.
         */
        public static Uri buildOnlyNumberSectionsUri() {
            return CONTENT_URI.buildUpon().appendPath("number").build();
        }

        /**
         * Reads path segment 1, the one after the table name: sections/7/themes yields "7". A uri
         * with only one segment throws IndexOutOfBoundsException.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Themes implements ThemesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("themes").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * Gives themes/<id>/headings; the provider compares id with headings.theme_fk.
         */
        public static Uri buildHeadingsDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("headings").build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Headings implements HeadingsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("headings").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildListingsDirUri(String headingId) {
            return CONTENT_URI.buildUpon().appendPath(headingId).appendPath("listings").build();
        }
    }

    public static class Listings implements ListingsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("listings").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }

    public static class Reviews implements ReviewsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("reviews").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }
}
