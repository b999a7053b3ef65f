/*
 * Section read from configuration data, or built with a uid and type through the four-argument
 * constructor. The no-argument constructor leaves uid 0 and type null. SectionType gives each kind
 * the int code stored in the type column.
 */
package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

/**
 * Model class for holding info about a section.
 */
public class Section implements Serializable {

    private int mSectionUid;
    private SectionType mSectionType;

    @Key
    public String icon;
    @Key
    public String title;
    @Key
    public List<Theme> themes;

    public Section() {

    }

    public Section(int uid, String icon, String title, SectionType type) {

        mSectionUid = uid;
        this.icon = icon;
        this.title = title;
        mSectionType = type;

    }

    public int getSectionUid() {
        return mSectionUid;
    }

    public SectionType getType() {
        return mSectionType;
    }

    public enum SectionType {

        HEADING(0),
        NUMBER(1);

        public final int intType;

        SectionType(int intType) {
            this.intType = intType;
        }

        /**
         * Maps a stored code back to its kind; any code other than 0 or 1 throws
         * IllegalStateException.
         */
        public static SectionType valueOf(int value) {
            switch (value) {
                case 0:
                    return HEADING;
                case 1:
                    return NUMBER;
                default:
                    throw new IllegalStateException("Unknown int type: " + value + "!");
            }
        }
    }
}
