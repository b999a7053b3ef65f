/*
 * Turns an item index into a single-line, centred TextView whose text comes from the subclass's
 * getItemText, and gives blank views for the padding rows WheelView places beyond the ends. It
 * also keeps the list of DataSetObservers WheelView registers. Subclasses call the notify methods
 * when their data changes, and WheelView then rebuilds its rows.
 */
package be.selretix.urgent.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter showing each item as a one-line centered TextView; subclasses give the texts.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context mContext;
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    /**
     * @return the text of the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returns null for an index outside the items. WheelView asks for an empty item for those
        // positions instead.
        if (index < 0 || index >= getItemsCount())
            return null;
        TextView view = getTextView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        // A TextView passed in is reused; anything else is replaced by a new TextView. The styling
        // is applied again in either case.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        configureTextView(view);
        return view;
    }

    /**
     * Styles an item view: centered, one line, 20sp dark grey text.
     */
    protected void configureTextView(TextView view) {
        // Eight density-independent pixels converted to pixels, so the rows keep the same physical
        // spacing on every screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                mContext.getResources().getDisplayMetrics());
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setTextColor(0xFF333333);
        view.setPadding(pad, pad, pad, pad);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // Notifies a copy of the list, so an observer that unregisters during the call does not
        // disturb the loop.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers))
            observer.onChanged();
    }

    protected void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers))
            observer.onInvalidated();
    }
}
