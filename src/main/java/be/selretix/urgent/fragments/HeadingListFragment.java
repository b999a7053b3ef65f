/*
 * Lists the headings of the theme passed in the arguments, or every heading when the theme is
 * null, using a CursorLoader on the app's content provider. The cursor arrives asynchronously and
 * is swapped into a list adapter created with no cursor. A tap reads name and ids from the cursor
 * row and hands them to the host through IEmergencyList.showCategory.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Theme;
import be.selretix.urgent.provider.EmergencyContract;

/**
 * The headings of one theme, or of all themes when the theme is null ("All").
 */
public class HeadingListFragment extends AbstractListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The theme goes into the arguments rather than a field, so it survives when the framework
     * recreates the fragment. Null stands for all headings.
     */
    public static HeadingListFragment getInstance(Theme theme) {
        HeadingListFragment fragment = new HeadingListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("theme", theme);
        fragment.setArguments(arguments);
        return fragment;
    }

    private ThemeListFragment.IEmergencyList mCallbacks;
    private Theme mTheme;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement IEmergencyList fails at attach, with a message naming
            // the host, rather than at the first tap.
            mCallbacks = (ThemeListFragment.IEmergencyList) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement IEmergencyList");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTheme = (Theme) getArguments().getSerializable("theme");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter starts with a null cursor and shows nothing until onLoadFinished supplies
        // one.
        setListAdapter(new SimpleListAdapter(getSherlockActivity(), null, "name"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader with id 0 reuses a loader that already exists, for example after rotation,
        // instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no theme it queries the whole headings table. Otherwise it queries the directory of
        // headings under the theme's uid. Sorted by _id in both cases.
        Uri uri = mTheme == null ? EmergencyContract.Headings.CONTENT_URI
                : EmergencyContract.Themes.buildHeadingsDirUri("" + mTheme.getUid());
        return new CursorLoader(getSherlockActivity(), uri, null, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
    }

    /**
     * Clears the adapter's cursor before the loader closes it, so the list never reads a closed
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public void updateTitle() {
        // Shows the theme's name, or the "all headings" label when listing every heading.
        mTitleAdjustableInterface.setActionBarTitle(mTheme != null ? mTheme.name : getString(R.string.lbl_all_headings));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // For a cursor adapter the item is the shared cursor moved to the tapped row, so the
        // values must be read before the cursor moves again.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        mCallbacks.showCategory(cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("heading_id")),
                cursor.getInt(cursor.getColumnIndex("webtrendsHeadingId")));
    }
}
