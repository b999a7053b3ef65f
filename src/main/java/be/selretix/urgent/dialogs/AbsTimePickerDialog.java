/*
 * Base for dialogs that pick a time on two wheels: hours in steps of one, minutes in steps of five
 * from 00 to 55. Subclasses set the start and minimum fields and supply a title before the view is
 * built. fillContainer then builds the wheels and places them at the start time. While the hours
 * wheel is on the minimum hour, the minutes wheel begins at the minimum minute, otherwise at 0,
 * and onHourChanged keeps the chosen minute when the range changes. Cancel cancels the dialog and
 * save only dismisses it, so subclasses override save to deliver the result.
 */
package be.selretix.urgent.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.widget.wheel.OnWheelChangedListener;
import be.selretix.urgent.widget.wheel.OnWheelClickedListener;
import be.selretix.urgent.widget.wheel.WheelView;
import be.selretix.urgent.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.Locale;

abstract class AbsTimePickerDialog extends BaseDialog {

    protected TimeWheelAdapter mHoursAdapter;
    protected MinutesWheelAdapter mMinutesAdapter;
    protected WheelView mHoursWheelView;
    protected WheelView mMinutesWheelView;
    /**
     * Zero means no start time was given, and the minutes wheel then opens on its first item.
     */
    protected long mStartTimeInMillis;

    protected int mStartHour;
    protected int mStartMinute;
    protected int mMinHour;
    /**
     * The earliest selectable time. The hours wheel begins at mMinHour, and the minutes wheel
     * begins at mMinMinute only while that hour is selected.
     */
    protected int mMinMinute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(getTitle());

        mButtonLeft.setText(R.string.lbl_cancel);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mButtonRight.setText(R.string.lbl_save);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return v;
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.part_dialog_time_picker, mContainer, false);


        mHoursWheelView = (WheelView) view.findViewById(R.id.hours);
        mHoursAdapter = getHoursAdapter();
        mHoursWheelView.setViewAdapter(mHoursAdapter);

        mMinutesWheelView = (WheelView) view.findViewById(R.id.mins);
        mMinutesAdapter = new MinutesWheelAdapter(getSherlockActivity(), mMinMinute);
        mMinutesWheelView.setViewAdapter(mMinutesAdapter);

        mHoursWheelView.addChangingListener(getHoursChangedListener());
        mMinutesWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        mHoursWheelView.addClickingListener(click);
        mMinutesWheelView.addClickingListener(click);

        // Each hour item is one hour, so the offset from the minimum is the index. For example, a
        // minimum of 9 and a start of 14 give index 5.
        final int hourIndex = mStartHour - mMinHour;
        mHoursWheelView.setCurrentItem(hourIndex);

        // Example: on the minimum hour with mMinMinute 20 and a start minute of 35, the index is
        // (35-20)/5 = 3, whose value is 20+15 = 35. On a later hour, 35/5 = 7 gives 35 from a base
        // of 0.
        int minuteIndex = 0;
        if (mStartTimeInMillis != 0) {
            if (hourIndex == 0)
                minuteIndex = (mStartMinute - mMinMinute) / 5;
            else minuteIndex = mStartMinute / 5;
        }
        mMinutesWheelView.setCurrentItem(minuteIndex);
        containerView.addView(view);
    }

    protected OnWheelChangedListener getHoursChangedListener() {
        return new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                onHourChanged(wheel, oldValue, newValue);
            }
        };
    }

    /**
     * @return true if min value was changed, false otherwise
     */
    protected boolean onHourChanged(WheelView wheel, int oldValue, int newValue) {
        boolean minChanged = false;
        boolean prevMin = mHoursAdapter.getItemValue(oldValue) == mMinHour;
        boolean isMin = mHoursAdapter.getItemValue(newValue) == mMinHour;
        int oldMinute = getMinutesInView();
        // Entering the minimum hour. With old minute 40 and minimum 20, item 0 now reads 20, so
        // the wheel moves to (40-20)/5 = 4, which is 40 again. With old minute 10, below the
        // minimum, the wheel stays on 20.
        if (isMin) {
            mMinutesAdapter.changeMinValue(mMinMinute);
            mMinutesWheelView.setCurrentItem(0);
            int newMinute = getMinutesInView();
            //value is already changed in adapter, keep tracking of previous item pos
            if (oldMinute >= newMinute) {
                int index = (oldMinute - mMinMinute) / 5;
                mMinutesWheelView.setCurrentItem(oldMinute > mMinMinute ? index : 0, true);
            }
            minChanged = true;
        } else if (prevMin) {
            mMinutesAdapter.changeMinValue(0);
            mMinutesWheelView.setCurrentItem(0);
            int newMinute = getMinutesInView();
            if (oldMinute > newMinute) {
                int index = (oldMinute - newMinute) / 5;
                mMinutesWheelView.setCurrentItem(index, true);
            }
            minChanged = true;
        }
        // True only when the minutes range was rebuilt, which lets an overriding caller know the
        // minutes wheel moved.
        return minChanged;
    }

    protected void cancel() {
        // Cancelling, unlike dismissing, fires the dialog's cancel listeners.
        getDialog().cancel();
    }

    protected void save() {
        getDialog().dismiss();
    }

    protected TimeWheelAdapter getHoursAdapter() {
        return new HoursWheelAdapter(getSherlockActivity(), mMinHour);
    }

    protected int getMinutesInView() {
        int pos = mMinutesWheelView.getCurrentItem();
        return mMinutesAdapter.getItemValue(pos);
    }

    protected int getHoursInView() {
        int pos = mHoursWheelView.getCurrentItem();
        return mHoursAdapter.getItemValue(pos);
    }

    protected abstract String getTitle();

    /**
     * Holds the values valueMin, valueMin+step and so on up to valueMax inclusive. The wheel
     * position maps to a value through getItemValue and the label through the format.
     */
    protected static class TimeWheelAdapter extends AbstractWheelTextAdapter {

        protected int step = 5;
        protected int valueMin = 0;
        private int valueMax = 55;

        protected final String format;

        public TimeWheelAdapter(Context context, int valueMin, int valueMax, int step, String format) {
            super(context);
            this.valueMin = valueMin;
            this.valueMax = valueMax;
            this.step = step;
            this.format = format;
        }

        @Override
        public CharSequence getItemText(int index) {
            if (index >= 0 && index < getItemsCount()) {
                int value = getItemValue(index);
                // Locale.US keeps the digits ASCII in every locale. An empty format falls back to
                // the bare number.
                return !TextUtils.isEmpty(format) ? String.format(Locale.US, format, value) : Integer.toString(value);
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            // Example: minimum 20, maximum 55, step 5 gives 35/5+1 = 8 items, from 20 to 55. Hours
            // from 9 to 23 give 15.
            return (valueMax - valueMin) / step + 1;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        }

        public int getItemValue(int itemIndex) {
            return valueMin + step * itemIndex;
        }

        /**
         * The maximum is reset to 55, which fits the minutes wheel. Both notifications are sent so
         * the wheel redraws with the new count.
         */
        public void changeMinValue(int value) {
            valueMin = value;
            valueMax = 55;
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        /**
         * The counterpart of changeMinValue: it resets the minimum to 0 and keeps the new maximum.
         */
        public void changeMaxValue(int value) {
            valueMin = 0;
            valueMax = value;
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }
    }

    protected static class MinutesWheelAdapter extends TimeWheelAdapter {
        public MinutesWheelAdapter(Context context, int minValue) {
            // Five-minute steps up to 55, shown with two digits and the minutes label.
            super(context, minValue, 55, 5, "%02d " + context.getString(R.string.lbl_mins));
        }
    }

    protected static class HoursWheelAdapter extends TimeWheelAdapter {
        public HoursWheelAdapter(Context context, int minValue) {
            // One-hour steps up to 23, shown with two digits and the hour label.
            super(context, minValue, 23, 1, "%02d " + context.getString(R.string.lbl_h));
        }
    }
}
