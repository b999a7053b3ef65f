/*
 * Serves the sections, themes, headings, listings and reviews tables of EmergencyDatabase through
 * content URIs. A static UriMatcher turns each path into an int code. Insert, update and delete
 * accept only the five plain table paths, while query also resolves nested paths through
 * buildExpandedSelection and answers sections/<id>/themes/headings with a hand-built join. Every
 * write notifies observers of its uri, and applyBatch runs a list of operations inside one
 * transaction on the same database.
 */
package be.selretix.urgent.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import be.selretix.urgent.io.model.Section;
import be.selretix.urgent.utils.SelectionBuilder;

import java.util.ArrayList;

public class EmergencyProvider extends ContentProvider {

    /**
     * Set in onCreate; the database itself is opened only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private EmergencyDatabase mOpenHelper;

    private final boolean LOG_ENABLED = false;

    /**
     * Built before the code constants below are declared, which still works because static final
     * int fields with literal values are compile-time constants and are inlined into
     * buildUriMatcher.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Codes are grouped by hundreds per table; the matcher and the switches only need them to be
     * distinct.
     */
    private static final int SECTIONS = 400;
    private static final int SECTIONS_NUMBERED = 401;
    private static final int SECTIONS_THEMES_NUMBERED = 402;
    private static final int SECTIONS_THEMES_HEADINGS_HEADING = 403;

    private static final int HEADINGS = 100;
    private static final int HEADINGS_LISTINGS = 101;

    private static final int LISTINGS = 200;

    private static final int REVIEWS = 300;

    private static final int THEMES = 500;
    private static final int THEMES_HEADINGS = 501;

    /**
     * Each "*" matches exactly one segment of any text; for example, sections/5/themes gives
     * SECTIONS_THEMES_NUMBERED. Paths not listed give NO_MATCH, which falls to the default branch
     * of each switch and throws UnsupportedOperationException.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("be.selretix.urgent", "sections", SECTIONS);
        matcher.addURI("be.selretix.urgent", "sections/number", SECTIONS_NUMBERED);
        matcher.addURI("be.selretix.urgent", "sections/*/themes", SECTIONS_THEMES_NUMBERED);
        matcher.addURI("be.selretix.urgent", "sections/*/themes/headings", SECTIONS_THEMES_HEADINGS_HEADING);

        matcher.addURI("be.selretix.urgent", "headings", HEADINGS);
        matcher.addURI("be.selretix.urgent", "headings/*/listings", HEADINGS_LISTINGS);

        matcher.addURI("be.selretix.urgent", "listings", LISTINGS);

        matcher.addURI("be.selretix.urgent", "reviews", REVIEWS);

        matcher.addURI("be.selretix.urgent", "themes", THEMES);
        matcher.addURI("be.selretix.urgent", "themes/*/headings", THEMES_HEADINGS);

        return matcher;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; no disk work happens here.
        mOpenHelper = new EmergencyDatabase(getContext());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the five table roots can be inserted into. A nested uri such as headings/3/listings
        // throws, so callers set the *_fk columns in values themselves.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case SECTIONS: {
                // insertOrThrow raises SQLException instead of returning -1, for example when a
                // NOT NULL column such as sections.title is missing from values.
                long recordId = db.insertOrThrow(EmergencyDatabase.Tables.SECTIONS, null, values);
                // Tells observers of the table uri to reload, including cursors that watch the
                // authority root with descendants, such as the joined query.
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned uri ends with the new row's autoincrement _id, for example
                // sections/12.
                return EmergencyContract.Sections.buildUri(recordId);
            }
            case THEMES: {
                long recordId = db.insertOrThrow(EmergencyDatabase.Tables.THEMES, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return EmergencyContract.Themes.buildUri(recordId);
            }
            case HEADINGS: {
                long recordId = db.insertOrThrow(EmergencyDatabase.Tables.HEADINGS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return EmergencyContract.Headings.buildUri(recordId);
            }
            case LISTINGS: {
                long recordId = db.insertOrThrow(EmergencyDatabase.Tables.LISTINGS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return EmergencyContract.Listings.buildUri(recordId);
            }
            case REVIEWS: {
                long recordId = db.insertOrThrow(EmergencyDatabase.Tables.REVIEWS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return EmergencyContract.Reviews.buildUri(recordId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unknown uri throws from buildSimpleSelection before anything is deleted.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).delete(db);
        // The notification is sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        // Uses the same table-only routing as delete, so update never accepts nested paths.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * Maps each plain table code to a builder over that table with no filter yet; the write
     * methods then add the caller's selection.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case SECTIONS: {
                return builder.table(EmergencyDatabase.Tables.SECTIONS);
            }
            case THEMES: {
                return builder.table(EmergencyDatabase.Tables.THEMES);
            }
            case HEADINGS: {
                return builder.table(EmergencyDatabase.Tables.HEADINGS);
            }
            case LISTINGS: {
                return builder.table(EmergencyDatabase.Tables.LISTINGS);
            }
            case REVIEWS: {
                return builder.table(EmergencyDatabase.Tables.REVIEWS);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // harus menggunakan readable karena hanya baca datanya.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);

        Cursor cursor;

        switch (match) {
            // Returns one row per theme of the section, with the number of headings it owns. The
            // heading id, name and webtrendsHeadingId come from scalar subqueries on
            // headings.theme_fk = themes.uid. SQLite yields the first matching heading when there
            // are several, and NULL when there are none.
            case SECTIONS_THEMES_HEADINGS_HEADING: {
                final SelectionBuilder builder = new SelectionBuilder();
                // For sections/5/themes/headings this reads "5", which is compared with
                // themes.section_fk.
                String sectionId = EmergencyContract.Sections.getId(uri);

                String[] joinProjection = new String[] {
                        EmergencyDatabase.Tables.THEMES + "._id",     // 0
                        EmergencyDatabase.Tables.THEMES + ".name",    // 1
                        EmergencyDatabase.Tables.THEMES + ".uid",     // 2
                        "headings_count",             // 3
                        "_heading_id",                // 4
                        "_name",                      // 5
                        "_webtrendsHeadingId"         // 6
                };

                // The caller's projection, selection and sortOrder are ignored here. The LEFT
                // OUTER JOIN can repeat a theme, so rows are grouped by themes.uid and ordered by
                // themes._id. section_fk needs no table prefix because only themes has that
                // column.
                cursor = builder.table(
                        EmergencyDatabase.Tables.THEMES + " " +
                        "LEFT OUTER JOIN " + EmergencyDatabase.Tables.HEADINGS + " ON " +
                        EmergencyDatabase.Tables.THEMES + ".uid" + "=" +
                        EmergencyDatabase.Tables.HEADINGS + ".heading_id")
                        .map("headings_count", "(SELECT COUNT(" + EmergencyDatabase.Tables.HEADINGS + ".heading_id" + ") FROM " + EmergencyDatabase.Tables.HEADINGS + " WHERE " + EmergencyDatabase.Tables.HEADINGS + ".theme_fk" + "=" + EmergencyDatabase.Tables.THEMES + ".uid" + ")")
                        .map("_heading_id", "(SELECT heading_id FROM " + EmergencyDatabase.Tables.HEADINGS + " WHERE " + EmergencyDatabase.Tables.HEADINGS + ".theme_fk" + "=" + EmergencyDatabase.Tables.THEMES + ".uid" + ")")
                        .map("_name", "(SELECT name FROM " + EmergencyDatabase.Tables.HEADINGS + " WHERE " + EmergencyDatabase.Tables.HEADINGS + ".theme_fk" + "=" + EmergencyDatabase.Tables.THEMES + ".uid" + ")")
                        .map("_webtrendsHeadingId", "(SELECT webtrendsHeadingId FROM " + EmergencyDatabase.Tables.HEADINGS + " WHERE " + EmergencyDatabase.Tables.HEADINGS + ".theme_fk" + "=" + EmergencyDatabase.Tables.THEMES + ".uid" + ")")
                        .where("section_fk=?", sectionId)
                        .query(db,
                                joinProjection,
                                EmergencyDatabase.Tables.THEMES + ".uid",
                                null,
                                EmergencyDatabase.Tables.THEMES + "._id",
                                null);
                // Themes and headings both feed this cursor, so it watches the whole provider.
                cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://be.selretix.urgent"));
                break;
            }

            default: {
                // All other codes, including nested paths, go through buildExpandedSelection,
                // which throws for unknown uris.
                final SelectionBuilder builder = buildExpandedSelection(uri, match);
                // The caller's selection and args are passed to the builder after the uri's own
                // filter is set.
                cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
                // The cursor is told of changes notified on this uri, on a parent path of it, or
                // on a child path of it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation calls back into insert, update or delete here, and those methods get the
        // same cached database object from mOpenHelper, so all their writes join this one
        // transaction.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            // The partly filled results array is passed to each apply call, so later operations
            // can use back-references to rows inserted earlier in the batch.
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Any exception skips this line, so endTransaction in the finally block rolls back
            // every write of the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Resolves every query code except the join into a table plus an optional where clause; nested
     * paths take their id from segment 1 of the uri.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case SECTIONS_THEMES_NUMBERED: {
                String id = EmergencyContract.Sections.getId(uri);
                return builder.table(EmergencyDatabase.Tables.THEMES)
                        .where("section_fk=?", id);
            }

            case HEADINGS_LISTINGS: {
                // headings/12/listings gives the listings rows whose heading_fk equals 12.
                String id = EmergencyContract.Headings.getId(uri);
                return builder.table(EmergencyDatabase.Tables.LISTINGS)
                        .where("heading_fk=?", id);
            }

            case THEMES_HEADINGS: {
                // theme_fk is the same column that the joined query compares with themes.uid.
                String id = EmergencyContract.Themes.getId(uri);
                return builder.table(EmergencyDatabase.Tables.HEADINGS)
                        .where("theme_fk=?", id);
            }

            // Selection args are strings, so the int code of Section.SectionType.NUMBER is turned
            // into text before binding.
            case SECTIONS_NUMBERED: {
                return builder.table(EmergencyDatabase.Tables.SECTIONS)
                        .where("type=?",
                                Section.SectionType.NUMBER.intType + "");
            }

            case HEADINGS: {
                return builder.table(EmergencyDatabase.Tables.HEADINGS);
            }

            case LISTINGS: {
                return builder.table(EmergencyDatabase.Tables.LISTINGS);
            }

            case REVIEWS: {
                return builder.table(EmergencyDatabase.Tables.REVIEWS);
            }

            case SECTIONS: {
                return builder.table(EmergencyDatabase.Tables.SECTIONS);
            }

            case THEMES: {
                return builder.table(EmergencyDatabase.Tables.THEMES);
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case SECTIONS:
            case SECTIONS_NUMBERED:
                return "vnd.android.cursor.dir/vnd.be.selretix.urgent.section";
            case THEMES_HEADINGS:
            case HEADINGS:
                return "vnd.android.cursor.dir/vnd.be.selretix.urgent.heading";
            case SECTIONS_THEMES_NUMBERED:
            case SECTIONS_THEMES_HEADINGS_HEADING:
            case THEMES:
                return "vnd.android.cursor.dir/vnd.be.selretix.urgent.theme";
            case HEADINGS_LISTINGS:
            case LISTINGS:
                return "vnd.android.cursor.dir/vnd.be.selretix.urgent.listing";
            case REVIEWS:
                return "vnd.android.cursor.dir/vnd.be.selretix.urgent.review";

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
