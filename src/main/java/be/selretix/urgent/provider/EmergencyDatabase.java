/*
 * Creates and migrates the local SQLite file emergency.db that backs EmergencyProvider.
 * SQLiteOpenHelper calls onCreate when the file does not yet exist and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. For that reason onCreate must hold the full current
 * schema, while onUpgrade adds only the columns each older version lacks. The Tables names are
 * shared with the provider.
 */
package be.selretix.urgent.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

public class EmergencyDatabase extends SQLiteOpenHelper {
    private static final String TAG = EmergencyDatabase.class.getSimpleName();
    /**
     * Raise this together with a new oldVersion step in onUpgrade and the matching column in
     * onCreate whenever the schema changes.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "emergency.db";

    /**
     * Table names used by both the schema code and EmergencyProvider.
     */
    interface Tables {
        String SECTIONS = "sections";
        String THEMES = "themes";
        String HEADINGS = "headings";
        String LISTINGS = "listings";
        String REVIEWS = "reviews";
    }

    public EmergencyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The *_fk columns are plain integers with no foreign key constraint, so tables can be
        // created in any order and SQLite does not check the links.
        db.execSQL("CREATE TABLE " + Tables.HEADINGS +" ("
                + "_id"                 + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "heading_id"          + " INTEGER NOT NULL,"
                + "name"                + " TEXT NOT NULL,"
                // from database version 3
                + "webtrendsHeadingId"  + " INTEGER,"
                + "theme_fk"            + " INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE " + Tables.SECTIONS + " ("
                + "_id"     + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "icon"    + " TEXT NOT NULL,"
                + "title"   + " TEXT NOT NULL,"
                + "uid"     + " INTEGER NOT NULL,"
                + "type"    + " INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE " + Tables.THEMES + " ("
                + "_id"         + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name"        + " TEXT NOT NULL,"
                + "number"      + " TEXT,"
                + "header"      + " TEXT,"
                + "uid"         + " INTEGER NOT NULL,"
                + "url"         + " TEXT,"
                + "section_fk"  + " INTEGER NOT NULL)");

        // website_url, added by the version 4 step in onUpgrade, is part of the fresh schema so
        // that new installs match upgraded ones.
        db.execSQL("CREATE TABLE " + Tables.LISTINGS + " ("
                + "_id"                     + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "heading_fk"              + " INTEGER NOT NULL,"
                + "average_rating"          + " FLOAT,"
                + "business_name"           + " TEXT NOT NULL,"
                + "category"                + " TEXT,"
                + "city"                    + " TEXT,"
                + "customer_id"             + " TEXT NOT NULL,"
                + "distance"                + " FLOAT,"
                // from database version 2
                + "emergency_program_id"    + " TEXT,"
                + "email"                   + " TEXT,"
                + "latitude"                + " FLOAT,"
                + "longitude"               + " FLOAT,"
                + "listing_id"              + " TEXT NOT NULL,"
                + "open"                    + " INTEGER NOT NULL,"
                + "opening_hours"           + " TEXT,"
                + "phones"                  + " TEXT,"
                + "street_address"          + " TEXT,"
                + "sttec3"                  + " TEXT,"
                + "total_reviews"           + " INTEGER,"
                + "website_url"             + " TEXT,"
                + "zip_code"                + " TEXT)");

        // Reviews have no column linking them to a listing or customer.
        db.execSQL("CREATE TABLE " + Tables.REVIEWS + " ("
                + "_id"         + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "rating"      + " FLOAT,"
                + "source"      + " TEXT,"
                + "timestamp"   + " INTEGER,"
                + "user"        + " TEXT,"
                + "value"       + " TEXT)");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.tag(TAG).d("[onUpgrade] Upgrade database from version {%d} to {%d}", oldVersion, newVersion);

        // Steps are cumulative rather than else-if: a database at version 1 runs all three ALTER
        // statements, while one at version 3 runs only the website_url step.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + Tables.LISTINGS  + " ADD COLUMN " + "emergency_program_id" + " TEXT");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + Tables.HEADINGS + " ADD COLUMN " + "webtrendsHeadingId" + " INTEGER");
        }

        // ALTER TABLE ADD COLUMN leaves existing rows with NULL in the new column, which these
        // columns allow because none is NOT NULL.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + Tables.LISTINGS  + " ADD COLUMN " + "website_url" + " TEXT");
        }
    }
}
