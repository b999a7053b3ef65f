/*
 * Turns a parsed configuration into one batch that replaces the stored sections, themes, headings
 * and listings. parse first queues deletes, then walks heading sections and number sections in
 * that order. For each section it emits an insert, then inserts for its themes, and for heading
 * sections an insert for each theme's headings. Two counters shared across the walk hand out
 * section and theme uids, and each child row takes its parent's current counter value as its
 * foreign key, so children must be queued right after their parent. A null configuration only
 * clears heading-type sections.
 */
package be.selretix.urgent.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import be.selretix.urgent.io.model.Configuration;
import be.selretix.urgent.io.model.Heading;
import be.selretix.urgent.io.model.Section;
import be.selretix.urgent.io.model.Theme;
import be.selretix.urgent.provider.EmergencyContract;

import com.google.api.client.util.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for configuration data.
 */
public class ConfigurationHandler extends BaseIoHandler<Configuration> {

    /**
     * Last section uid handed out. It is pre-incremented, so the first section gets 1, and themes
     * read it as their section_fk right after their section was queued.
     */
    private int mSectionUid = 0;
    /**
     * Same scheme for themes; headings use its current value as theme_fk.
     */
    private int mThemeUid = 0;

    public ConfigurationHandler(Configuration configuration) {
        super(configuration);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(Configuration configuration) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (configuration != null) {
            // Deletes go first because applyBatch runs the operations in list order; queued after
            // the inserts, they would wipe the new rows.
            batch.addAll(deleteOldData());
            batch.addAll(parseSections(configuration));
        } else {
            // Only rows whose type is the heading code 0 are removed; number sections, themes,
            // headings and listings stay as they are.
            batch.addAll(deleteHeadingSections());
        }
        return batch;
    }

    private ArrayList<ContentProviderOperation> deleteHeadingSections() {

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        String[] args = { Section.SectionType.HEADING.intType + "" };

        // delete sections
        batch.add(ContentProviderOperation.newDelete(EmergencyContract.Sections.CONTENT_URI)
                .withSelection("type" + "=?", args).build());

        return batch;
    }

    private ArrayList<ContentProviderOperation> deleteOldData() {

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // delete all sections
        batch.add(ContentProviderOperation.newDelete(EmergencyContract.Sections.CONTENT_URI).build());
        // delete all themes
        batch.add(ContentProviderOperation.newDelete(EmergencyContract.Themes.CONTENT_URI).build());
        // delete all headings
        batch.add(ContentProviderOperation.newDelete(EmergencyContract.Headings.CONTENT_URI).build());
        // delete all listings
        batch.add(ContentProviderOperation.newDelete(EmergencyContract.Listings.CONTENT_URI).build());

        return batch;
    }

    private ArrayList<ContentProviderOperation> parseSections(Configuration configuration) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // Heading sections are numbered before number sections. For example, 2 heading sections
        // and 1 number section get uids 1, 2 and 3. A missing sections object adds none, as a
        // missing list does.
        if (configuration.sections != null) {
            batch.addAll(parseSections(configuration.sections.headingSection, false));
            batch.addAll(parseSections(configuration.sections.numberSection, true));
        }

        return batch;
    }

    private ArrayList<ContentProviderOperation> parseSections(List<Section> sections, boolean isNumbers) {

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (sections == null) {
            return batch;
        }
        // insert sections
        for (Section section : sections) {
            ContentValues values = new ContentValues(5);

            // section values
            values.put("uid", ++mSectionUid);
            values.put("icon", section.icon);
            values.put("title", section.title);
            // The type column stores the enum's int code, 0 for heading and 1 for number, which
            // SectionType.valueOf(int) maps back.
            values.put("type", isNumbers ? Section.SectionType.NUMBER.intType : Section.SectionType.HEADING.intType);

            batch.add(ContentProviderOperation.newInsert(EmergencyContract.Sections.CONTENT_URI)
                            .withValues(values)
                            .build()
            );

            // insert themes
            if (section.themes != null) {

                for (Theme theme : section.themes) {
                    ContentValues subvalues = new ContentValues(4);

                    subvalues.put("uid", ++mThemeUid);
                    subvalues.put("name", theme.name);

                    // Only number-section themes carry header, number and url; heading-section
                    // themes store just uid, name and section_fk.
                    if (isNumbers) {
                        subvalues.put("header", theme.header);
                        subvalues.put("number", theme.number);
                        subvalues.put("url", theme.url);
                    }

                    // Example: heading section A with themes X and Y, then number section B with
                    // theme Z, gives X and Y section_fk 1 and Z section_fk 2, with theme uids 1, 2
                    // and 3.
                    subvalues.put("section_fk", mSectionUid);

                    batch.add(ContentProviderOperation.newInsert(EmergencyContract.Themes.CONTENT_URI)
                                    .withValues(subvalues)
                                    .build()
                    );

                    // insert headings

                    if (!isNumbers && theme.headings != null) {

                        // Headings are kept only under heading sections. Each links to the theme
                        // just queued through theme_fk and gets no uid of its own.
                        for (Heading heading : theme.headings) {
                            ContentValues headingValues = new ContentValues(3);

                            headingValues.put("heading_id", heading.headingId);
                            headingValues.put("name", heading.name);
                            headingValues.put("webtrendsHeadingId", heading.webtrendsHeadingId);
                            headingValues.put("theme_fk", mThemeUid);

                            batch.add(ContentProviderOperation.newInsert(EmergencyContract.Headings.CONTENT_URI)
                                            .withValues(headingValues)
                                            .build()
                            );
                        }
                    }
                }
            }
        }
        return batch;
    }
}
