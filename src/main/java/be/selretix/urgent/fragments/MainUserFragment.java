/*
 * Shows the home screen's list of sections from the emergency content provider and routes taps,
 * options-menu choices and network changes to the host activity through IMainUserCallbacks. Loader
 * 0 queries either all sections or only number sections, depending on hasInternet(), and hands the
 * cursor to MenuAdapter, which styles each row. onNetworkStateChanged reloads that loader and
 * re-evaluates the advertiser login text. The options menu adds one advertiser entry whose id, 3
 * or 6, is handled in onOptionsItemSelected only while online.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Section;
import be.selretix.urgent.provider.EmergencyContract;
import be.selretix.urgent.utils.ColorUtil;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

public class MainUserFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = MainUserFragment.class.getSimpleName();

    /**
     * FROM and TO pair up by index: icon goes to R.id.icon, title to R.id.text1, and type to the
     * row's R.id.parent view; the ViewBinder below handles every one of these columns itself.
     */
    private static final String[] FROM = { "icon", "title", "type" };
    private static final int[] TO = { R.id.icon, R.id.text1, R.id.parent };

    /** Parent activity. */
    private IMainUserCallbacks mMainUserCallbacks;

    public interface IMainScreenCallbacks {
        /**
         * Checks if the application has Internet access.
         * 
         * @return true if the application has Internet access.
         */
        public boolean hasInternet();

        /**
         * Called when the user type has changed.
         */
        public void onUserModeChanged();
    }

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface IMainUserCallbacks extends IMainScreenCallbacks {
        /**
         * Shows the themed screen for the selected section.
         * 
         * @param section
         *            The section for which to show the themed screen
         */
        public void showThemes(Section section);

        /**
         * Shows the login screen for advertisers.
         */
        public void showAdvertiserLogin();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // After super.onAttach, getActivity() returns the activity being attached, so a host
            // that doesn't implement the interface fails here with a message naming it.
            mMainUserCallbacks = (IMainUserCallbacks) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement IMainUserCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_user, container, false);

        // The adapter starts with a null cursor and is filled once loader 0 delivers data in
        // onLoadFinished.
        setListAdapter(new MenuAdapter(getSherlockActivity(), null));
        // mMainUserCallbacks is already set, because onAttach runs before onCreateView.
        initLoginText(rootView, mMainUserCallbacks.hasInternet());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 0 is the same id that onNetworkStateChanged restarts; initLoader reuses an existing
        // loader after recreation instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The screen view is recorded on every resume, not only on first creation.
        trackScreen();
    }

    public void trackScreen() {
        WebtrendsUtils.trackScreenView("Homepage");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Expects an item with id 1 that has a submenu to be in the menu already; if findItem
        // returns null, this line throws.
        SubMenu oSubMenu = menu.findItem(1).getSubMenu();

        boolean isAdvertiserMode = ConfigManager.isAdvertiserMode();
        String oText = isAdvertiserMode ? getString(R.string.lbl_menu_adv_home) : getString(R.string.lbl_menu_adv_login);
        // 6: advertiser home, 3: advertiser login
        int id = isAdvertiserMode ? 6 : 3;
        SpannableString oTextStyled = TypefaceUtil.getStyledText(oText, TypefaceUtil.FontStyle.SEMIBOLD);
        // Offline, the entry is still added but greyed; onOptionsItemSelected then ignores it.
        if (!mMainUserCallbacks.hasInternet()) {
            ColorUtil.applyColor(oTextStyled, getResources().getColor(R.color.text_gray));
        }
        // The id must match a case in onOptionsItemSelected: 3 opens the advertiser login, 6
        // switches user mode.
        oSubMenu.add(0, id, 0, oTextStyled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean oReturn = true;
        // Offline, every item, including 3 and 6, goes to the default handling.
        if (!mMainUserCallbacks.hasInternet()) {
            oReturn =  super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
            case 3:
                mMainUserCallbacks.showAdvertiserLogin();
                break;
            case 6:
                mMainUserCallbacks.onUserModeChanged();
                break;
            default:
                oReturn =  super.onOptionsItemSelected(item);
                break;
            }
        }
        
        return oReturn;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // The adapter's item is its cursor moved to the clicked row, so the column reads below
        // come from that row.
        Cursor item = (Cursor) getListView().getItemAtPosition(position);
        int typeId = item.getInt(item.getColumnIndex("type"));
        Section.SectionType type = Section.SectionType.valueOf(typeId);
        // Offline, a HEADING row does nothing; any other type, or any row while online, opens its
        // themes.
        if (type != Section.SectionType.HEADING || mMainUserCallbacks.hasInternet()) {
            Section section = new Section(
                    item.getInt(item.getColumnIndex("uid")), 
                    item.getString(item.getColumnIndex("icon")), 
                    item.getString(item.getColumnIndex("title")), 
                    type);
            mMainUserCallbacks.showThemes(section);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // Connectivity decides which rows are listed, so a network change needs a new loader (see
        // onNetworkStateChanged).
        if (mMainUserCallbacks.hasInternet()) {
            uri = EmergencyContract.Sections.CONTENT_URI;
        } else {
            uri = EmergencyContract.Sections.buildOnlyNumberSectionsUri();
        }
        
        // A null projection returns all columns; sorting by _id matters because the icon binder
        // picks icons by row position.
        return new CursorLoader(getSherlockActivity(), uri, null, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }
    
    public void onNetworkStateChanged(boolean connected) {
        // Needs the fragment's view to exist, since initLoginText calls findViewById on it.
        initLoginText(getView(), connected);
        // restartLoader runs onCreateLoader again, so the URI is re-chosen for the new
        // connectivity.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void initLoginText(View rootView, boolean hasInternet) {
        TextView oTextView = (TextView) rootView.findViewById(R.id.text);
        // The login link shows only when online and not already in advertiser mode.
        if (hasInternet && !ConfigManager.isAdvertiserMode()) {
            oTextView.setVisibility(View.VISIBLE);
            oTextView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
            // Each call replaces the previous listener, so repeated network changes don't stack
            // handlers.
            oTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainUserCallbacks.showAdvertiserLogin();
                }
            });
        } else {
            oTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Binds the icon, title and type columns with custom rules instead of SimpleCursorAdapter's
     * default binding.
     */
    private class MenuAdapter extends SimpleCursorAdapter {
        public MenuAdapter(Context context, Cursor c) {
            super(context, R.layout.item_menu, c, FROM, TO, 0);
            
            this.setViewBinder(new ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    int oIconPos = cursor.getColumnIndex("icon");
                    int oTypePos = cursor.getColumnIndex("type");
                    int oTextPos = cursor.getColumnIndex("title");

                    if (columnIndex == oIconPos) {
                        // The icon comes from the row position, not the icon column: position 0
                        // gets the home icon, 1 the medical icon, and every later row the
                        // emergency icon.
                        final int pos = cursor.getPosition();
                        int oIconRessource = R.drawable.ic_menu_emergency;
                        if (pos == 0) {
                            oIconRessource = R.drawable.ic_menu_home;
                        } else if (pos == 1) {
                            oIconRessource = R.drawable.ic_menu_medical;
                        }
                        ((ImageView) view).setImageResource(oIconRessource);
                    } else if (columnIndex == oTypePos) {
                        // The type column is bound to the whole row view, so processTypeItem can
                        // find text2 inside it.
                        processTypeItem(view, cursor, columnIndex);
                    } else if (columnIndex == oTextPos) {
                        // Set the title with the SEMIBOLD font
                        TextView textView = (TextView) view;
                        textView.setText(cursor.getString(columnIndex));
                        textView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
                    } else {
                        // Reached only if FROM gains a column that none of the branches above
                        // handle.
                        throw new IllegalStateException("!Unknown cursor column index: " + columnIndex);
                    }
        
                    // Returning true tells the adapter the view is bound, so its default binding
                    // is skipped.
                    return true;
                }
            });
        }

        private void processTypeItem(View view, Cursor cursor, int columnIndex) {
            boolean hasInternet = mMainUserCallbacks.hasInternet();
            final int count = cursor.getCount();
            if (hasInternet) {
                // Menu specific binding
                // Sets the line 2 text in the correct font or hides it if not needed
                boolean isLastItem = (cursor.getPosition() == (count - 1));
                if (isLastItem) {
                    view.findViewById(R.id.text2).setVisibility(View.GONE);
                } else {
                    TextView oTextView = (TextView) view.findViewById(R.id.text2);
                    oTextView.setVisibility(View.VISIBLE);
                    oTextView.setText(R.string.lbl_now_available);
                    oTextView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
                }
            } else {
                // Offline, the second line is hidden on every row.
                view.findViewById(R.id.text2).setVisibility(View.GONE);
            }
        }
    }


}
