/*
 * Sets up the shared base for the app's list screens: a single list layout, a hook that refreshes
 * the activity title each time the fragment starts, and a one-column cursor adapter. It relies on
 * the host activity implementing ITitleAdjustable; onAttach stores it so subclasses can reach it
 * from updateTitle. The static configureListView styles any view that contains the standard list.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.activities.ITitleAdjustable;
import be.selretix.urgent.utils.TypefaceUtil;

import com.actionbarsherlock.app.SherlockListFragment;

public abstract class AbstractListFragment extends SherlockListFragment {

  /**
   * Host activity, set in onAttach before any later lifecycle call, so subclasses can use it from
   * updateTitle.
   */
  protected ITitleAdjustable mTitleAdjustableInterface;

  /**
   * Custom list views configuring with formatting
   */
  public static void configureListView(Context context, View parentView) {
    final int paddingMedium = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
    // One transparent drawable serves as both divider and selector, so rows are separated only by
    // empty space and show no highlight when pressed.
    final Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    final ListView list = (ListView) parentView.findViewById(android.R.id.list);
    list.setCacheColorHint(Color.TRANSPARENT);
    list.setDivider(transparentDrawable);
    list.setDividerHeight(paddingMedium);
    list.setVerticalScrollBarEnabled(false);
    list.setSelector(transparentDrawable);
    list.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // Fails early with a clear message if the host activity does not implement ITitleAdjustable.
      mTitleAdjustableInterface = (ITitleAdjustable) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + " must implement ITitleAdjustable");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_list, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Runs on every start, including a return from the back stack, so the title always matches the
    // fragment that is visible.
    updateTitle();
  }

  protected abstract void updateTitle();

  /**
   * Simple Cursor Adapter (only 1 text view in the row)
   */
  protected static class SimpleListAdapter extends SimpleCursorAdapter {

    public SimpleListAdapter (Context context, Cursor c, final String columnName) {
      // Maps the one given column to the R.id.text view of the item_simple row; the trailing 0
      // passes no adapter flags.
      super(context, R.layout.item_simple, c, new String[] { columnName }, new int[] { R.id.text }, 0);
      setViewBinder(new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
          // The binder only knows the single mapped column, so any other index is treated as a
          // programming error.
          if (columnIndex != cursor.getColumnIndex(columnName)) throw new IllegalStateException("!Unknown cursor column index: " + columnIndex);

          TextView subtitleView = (TextView) view;
          subtitleView.setText(cursor.getString(columnIndex));
          subtitleView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
          return true;
        }
      });
    }
  }
}
