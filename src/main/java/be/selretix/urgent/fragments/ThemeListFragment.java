/*
 * Lists the themes of one Section, either as tappable theme rows or as phone-number rows, using a
 * CursorLoader whose URI depends on the section type fixed in onCreate. The host activity, cast to
 * IEmergencyList in onAttach, receives navigation when a heading-section row is tapped. Number
 * rows instead dial or open a website from buttons inside each row. onCreateView must set the
 * adapter before onActivityCreated starts the loader, because onLoadFinished and onLoaderReset
 * swap cursors into whatever adapter is already set. For number sections the adapter's
 * group-header map is written to and read back from the saved-instance Bundle, so headers survive
 * recreation.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Section;
import be.selretix.urgent.io.model.Theme;
import be.selretix.urgent.provider.EmergencyContract;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.utils.TypefaceUtil.FontStyle;
import be.selretix.urgent.utils.Utils;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import java.util.HashMap;
import java.util.Map;

public class ThemeListFragment extends AbstractListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Packs the section as a Serializable argument under the key "section"; onCreate reads it back
     * from the same key.
     */
    public static ThemeListFragment getInstance(Section section) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("section", section);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Contract the host activity must implement. showCategory jumps straight to one heading,
     * showHeadings opens a theme's heading list, and a null theme means every heading.
     */
    public static interface IEmergencyList {
        public void showCategory(String categoryName, int headingId, int webTrendsHeadingId);

        public void showHeadings(Theme theme);
    }

    private IEmergencyList mCallbacks;
    private Section mSection;
    /**
     * True for HEADING sections. It decides the loader URI, the adapter class, the extra "all"
     * row, and whether clicks and saved state are handled.
     */
    private boolean mIsHeadingSection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails for activities not implementing IEmergencyList; it is rethrown with a
            // message naming the activity.
            mCallbacks = (IEmergencyList) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement IEmergencyList");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSection = (Section) getArguments().getSerializable("section");
        mIsHeadingSection = mSection.getType() == Section.SectionType.HEADING;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only NumberThemesAdapter keeps state. Heading sections use SimpleListAdapter, so the
        // cast is limited to the other branch.
        if (!mIsHeadingSection) {
            NumberThemesAdapter adapter = (NumberThemesAdapter) getListAdapter();
            adapter.saveState(outState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (mIsHeadingSection) {
            setListAdapter(new SimpleListAdapter(getSherlockActivity(), null, "name"));
        } else {
            NumberThemesAdapter adapter = new NumberThemesAdapter(getSherlockActivity(), null);
            // Restoring before setListAdapter means the first bind already knows which positions
            // start a group.
            if (savedInstanceState != null) {
                adapter.restoreState(savedInstanceState);
            }
            setListAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is the only loader. On recreation, initLoader reuses an existing loader and
        // delivers its last cursor to the new adapter.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    public void trackScreen() {
        Map<String, String> options = new HashMap<String, String>();
        options.put("pagename", mSection.title);
        // Only NUMBER sections are reported as "Phone Numbers"; every other type, HEADING
        // included, is reported as "Theme Overview".
        boolean isNumberThemes = mSection.getType() == Section.SectionType.NUMBER;
        WebtrendsUtils.trackScreenView(isNumberThemes ? "Phone Numbers" : "Theme Overview", options);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        if (mIsHeadingSection) {
            uri = EmergencyContract.Sections.buildThemesHeadingDirUri("" + mSection.getSectionUid());
        } else {
            uri = EmergencyContract.Sections.buildThemesNumberDirUri("" + mSection.getSectionUid());
        }

        // Rows come sorted by _id. Header grouping in NumberThemesAdapter works from row
        // positions, so it relies on this order.
        return new CursorLoader(getSherlockActivity(), uri, null, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Cursor result;
        if (mIsHeadingSection) {
            // Appends a synthetic "all headings" row after the loaded themes. Its _id of
            // Integer.MAX_VALUE keeps it apart from real ids, and onListItemClick recognises it by
            // its last position.
            MatrixCursor all = new MatrixCursor(new String[] { BaseColumns._ID, "name" });
            all.addRow(new String[] { "" + Integer.MAX_VALUE, getString(R.string.lbl_all_headings) });
            Cursor[] cursors = new Cursor[] { cursor, all };
            result = new MergeCursor(cursors);
        } else {
            result = cursor;
        }
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(result);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public void updateTitle() {
        mTitleAdjustableInterface.setActionBarTitle(mSection.title);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mIsHeadingSection) {
            // With 5 themes the merged cursor has 6 rows, so position 5 is the "all" row and asks
            // for every heading through a null theme.
            if (position == l.getCount() - 1) {
                //last item (BaseColumns._ID == Integer.MAX_VALUE) is "ALL"
                mCallbacks.showHeadings(null);
            } else {
                Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
                int themeUid = cursor.getInt(cursor.getColumnIndex("uid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                int headingCount = cursor.getInt(cursor.getColumnIndex("headings_count"));
                // A theme with exactly one heading skips the heading list and opens that heading's
                // category directly, using the heading columns carried in the same row.
                boolean directLink = headingCount == 1;
                if (directLink) {
                    int headingUid = cursor.getInt(cursor.getColumnIndex("_heading_id"));
                    String headingName = cursor.getString(cursor.getColumnIndex("_name"));
                    int webtrendsHeadingId = cursor.getInt(cursor.getColumnIndex("_webtrendsHeadingId"));
                    mCallbacks.showCategory(headingName, headingUid, webtrendsHeadingId);
                } else {
                    Theme theme = new Theme(themeUid, name);
                    mCallbacks.showHeadings(theme);
                }
            }
        }
    }

    private void openWebsite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(url)));
        startActivity(intent);
    }

    private String normalizeUrl(String url) {
        String normalized;
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            normalized = url;
        } else {
            normalized = "http://" + url;
        }
        return normalized;
    }

    private void trackCallClick(int position, String number) {
        // Spaces are stripped, so "02 123 45" is logged as "0212345"; the dial itself still gets
        // the original text.
        String phoneNumber = number.replace(" ", "");
        Map<String, String> options = new HashMap<String, String>();
        options.put("linkvalue", phoneNumber);
        options.put("show_resultNumber", position + "");
        WebtrendsUtils.trackClick("Phone Numbers", "call", options);
    }

    private void trackWebsiteClick(int position, String website) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("linkvalue", website);
        options.put("show_resultNumber", position + "");
        WebtrendsUtils.trackClick("Phone Numbers", "website", options);
    }

    /**
     * Binds four columns per row and derives section headers. The "header" column holds each row's
     * group name, and only the first row of each group shows it. groupHeaders maps the position
     * where a group starts to its text, and lastGroupIndex is the newest such position. Both are
     * saved and restored through the fragment's Bundle.
     */
    private class NumberThemesAdapter extends SimpleCursorAdapter {
        SparseArray<String> groupHeaders = new SparseArray<String>();
        private int lastGroupIndex = -1;
        /**
         * Read once when the adapter is built; a rotation recreates the fragment and with it the
         * adapter.
         */
        private final boolean orientationLandscape = Utils.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE;
        
        public NumberThemesAdapter(Context context, Cursor c) {
            // The "url" column is bound to the row container R.id.parent, so its binder can reach
            // the url text, website button and name views inside the row.
            super(context, R.layout.item_theme_number, c, new String[] { "name", "number", "url", "header" }, new int[] {
                    R.id.name, R.id.number, R.id.parent, R.id.title }, 0);
            this.setViewBinder(new ViewBinder() {
                
                @Override
                public boolean setViewValue(final View view, Cursor cursor, int columnIndex) {
                    // Captured as final so the click listeners report the row this view was bound
                    // for. One is added to it to make a 1-based result number.
                    final int listPosition = cursor.getPosition();
                    if (columnIndex == cursor.getColumnIndex("name")) {
                        TextView textView = (TextView) view;
                        String name = cursor.getString(columnIndex);
                        
                        textView.setText(name);
                        // Portrait rows shrink long names through TextSizeCalcualtor; landscape
                        // keeps the layout's size.
                        if (!orientationLandscape) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalcualtor.calculateInSp(name));
                        }
                        textView.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
                    } else if (columnIndex == cursor.getColumnIndex("number")) {
                        TextView textView = (TextView) view;
                        textView.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
                        String number = cursor.getString(columnIndex);
                        textView.setText(number);
                        textView.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // The number is read from the clicked view rather than the cursor,
                                // whose position changes as other rows bind.
                                String number = ((TextView) v).getText().toString();
                                
                                trackCallClick(listPosition + 1, number);
                                
                                Utils.launchDial(getActivity(), number);
                            }
                        });
                    } else if (columnIndex == cursor.getColumnIndex("url")) {
                        String url = cursor.getString(columnIndex);
                        TextView urlTextView = (TextView) view.findViewById(R.id.text_url);
                        TextView websiteButton = (TextView) view.findViewById(R.id.button_website);
                        TextView nameTextView = (TextView) view.findViewById(R.id.name);
                        urlTextView.setTypeface(TypefaceUtil.getTypeface(FontStyle.REGULAR));
                        websiteButton.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
                        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
                        if (!TextUtils.isEmpty(url)) {
                            urlTextView.setVisibility(View.VISIBLE);
                            urlTextView.setText(url);
                            
                            // The url is stored as the tag so the listener reads it from the
                            // button at click time.
                            websiteButton.setTag(url);
                            websiteButton.setVisibility(View.VISIBLE);
                            websiteButton.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    String website = (String) v.getTag();
                                    
                                    trackWebsiteClick(listPosition + 1, website);
                                    
                                    openWebsite(website);
                                }
                            });
                            // With a url line present, the name is no longer centred vertically;
                            // without one, the name is centred in the row.
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        } else {
                            urlTextView.setVisibility(View.GONE);
                            
                            websiteButton.setVisibility(View.GONE);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                    } else if (columnIndex == cursor.getColumnIndex("header")) {
                        String text = cursor.getString(columnIndex);
                        
                        if (TextUtils.isEmpty(text)) {
                            view.setVisibility(View.GONE);
                        } else {
                            int index = cursor.getPosition();
                            // Reads as "no group yet", or "text differs from the newest group and
                            // this row lies below it". Rows 0, 1 and 2 with "A", "A", "B" store
                            // 0→"A" and 2→"B"; row 1 matches "A" and is skipped. Scrolling back up
                            // adds nothing, because earlier rows fail index > lastGroupIndex.
                            if (lastGroupIndex == -1 || !groupHeaders.get(lastGroupIndex).equals(text) && index > lastGroupIndex) {
                                lastGroupIndex = index;
                                groupHeaders.put(lastGroupIndex, text);
                            }
                            
                            // A header shows only at a position recorded as a group start; other
                            // rows of the same group hide the view.
                            String headerText = groupHeaders.get(index);
                            if (headerText != null) {
                                TextView header = (TextView) view;
                                header.setVisibility(View.VISIBLE);
                                header.setText(headerText);
                                header.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
                            } else {
                                view.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Every mapped column is handled above, so any other index means the
                        // from-array and this binder disagree.
                        throw new IllegalStateException("!Unknown cursor column index: " + columnIndex);
                    }
                    
                    // Returning true tells SimpleCursorAdapter the view is fully bound, so it
                    // skips its default text binding.
                    return true;
                }
            });
        }
        
        /**
         * Expects the "keys", "values" and "lastIndex" entries written by saveState. keys and
         * values are parallel arrays of equal length.
         */
        public void restoreState(Bundle savedState) {
            int[] keys = savedState.getIntArray("keys");
            String[] values = savedState.getStringArray("values");
            int size = keys.length;
            
            groupHeaders = new SparseArray<String>(size);
            for (int i = 0; i < size; i++) {
                groupHeaders.put(keys[i], values[i]);
            }
            
            lastGroupIndex = savedState.getInt("lastIndex");
        }
        
        /**
         * Flattens the SparseArray into parallel int and String arrays that the Bundle stores.
         * lastIndex keeps the newest group start, so later binds continue comparing against it.
         */
        public void saveState(Bundle outState) {
            int size = groupHeaders.size();
            int[] keys = new int[size];
            String[] values = new String[size];
            for (int i = 0; i < size; i++) {
                keys[i] = groupHeaders.keyAt(i);
                values[i] = groupHeaders.valueAt(i);
            }
            outState.putIntArray("keys", keys);
            outState.putStringArray("values", values);
            outState.putInt("lastIndex", lastGroupIndex);
        }
    }

    private static class TextSizeCalcualtor {
        /**
         * Falls linearly from 26sp at 6 characters to 12sp at 45: the slope 0.35897437 over 39
         * steps removes 14sp. A 19-character name gets 26 − 0.359 × 13 ≈ 21.3sp. Shorter names
         * stay at 26sp and longer ones at 12sp.
         */
        public static float calculateInSp(String text) {
            float sizeInSp;
            
            int length = text.length();
            if (length <= 6) {
                sizeInSp = 26f;
            } else if (length >= 45) {
                sizeInSp = 12f;
            } else {
                sizeInSp = 26f - 0.35897437f * (length - 6);
            }
            
            return sizeInSp;
        }
    }
}
