/*
 * Shows an until-time picker whose hour wheel runs from a minimum hour, possibly past midnight, up
 * to an end limit, and reports the chosen time to the parent fragment. getInstance stores the
 * until, start and end times. onCreate then derives the minimum and initial wheel values in
 * initTimes and the end limit in initEndTimeValues. Hours on the following day are encoded as hour
 * plus 24 on the wheel, and the adapter shows them modulo 24. The hours listener caps the minutes
 * wheel at the end minute while the last hour is selected, and restores 0 to 55 when leaving it.
 */
package be.selretix.urgent.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import be.selretix.urgent.R;
import be.selretix.urgent.widget.wheel.OnWheelChangedListener;
import be.selretix.urgent.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

public class TimeUntilPickerDialog extends AbsTimePickerDialog
{
  public interface OnUntilTimeSet
  {
    void onUntilTimeSet(long untilTime);
  }
  
  private OnUntilTimeSet mUntilTimeSetInterface;
    
  private long mUntilTimeInMillis;
  private long mEndTimeInMillis;
  private int mEndHour;
  private int mEndMin;
  
  public static TimeUntilPickerDialog getInstance(long untilTime, long startTime, long endTime)
  {
    TimeUntilPickerDialog dlg = new TimeUntilPickerDialog();
    
    Bundle args = new Bundle();
    
    args.putLong("keyStartTime", startTime);
    args.putLong("keyEndTime", endTime);
    args.putLong("keyUntilTime", untilTime);
    
    dlg.setArguments(args);
    
    return dlg;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    Fragment fragment = getParentFragment();
    try
    {
      mUntilTimeSetInterface = (OnUntilTimeSet) fragment;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(getActivity().toString() + " must implement OnUntilTimeSet");
    }
    
    mEndTimeInMillis = getArguments().getLong("keyEndTime");
    mStartTimeInMillis = getArguments().getLong("keyStartTime");
    
    mUntilTimeInMillis = getArguments().getLong("keyUntilTime");
    
    // initTimes must run before initEndTimeValues and before the hours adapter is built, because
    // totalHoursCount reads mMinHour and mEndHour.
    initTimes(mStartTimeInMillis, mUntilTimeInMillis);
    
    initEndTimeValues();
  }
  
  @Override
  protected void save()
  {
    super.save();
    
    Calendar cal = Calendar.getInstance();
    
    cal.setTimeInMillis(mStartTimeInMillis);
    
    // If the hour in view is above 23, the default lenient Calendar carries it into the next day,
    // e.g. 25 becomes 01:00 on the day after the start time.
    cal.set(Calendar.HOUR_OF_DAY, getHoursInView());
    cal.set(Calendar.MINUTE, getMinutesInView());
    
    mUntilTimeSetInterface.onUntilTimeSet(cal.getTimeInMillis());
  }
  
  @Override
  protected OnWheelChangedListener getHoursChangedListener()
  {
    return new OnWheelChangedListener()
    {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue)
      {
        boolean startHourHandled = onHourChanged(wheel, oldValue, newValue);
        
        // Reaching the last hour limits its minutes even when coming straight from the minimum hour.
        if (!startHourHandled || mHoursAdapter.getItemsCount() - 1 == newValue)
        {
          // The last wheel index is the end hour, the only hour whose minutes are limited.
          boolean wasLast = mHoursAdapter.getItemsCount() - 1 == oldValue;
          boolean becomeLast = mHoursAdapter.getItemsCount() - 1 == newValue;
          
          int oldMinutes = getMinutesInView();
          
          if (becomeLast)
          {
            // With the end at 10:20 and 45 minutes previously selected, the minutes are capped at
            // 20 and the wheel lands on index 4.
            mMinutesAdapter.changeMaxValue(mEndMin);
            mMinutesWheelView.setCurrentItem(0);
            
            int i = (oldMinutes >= mEndMin) ? mEndMin / 5 : oldMinutes / 5;
            mMinutesWheelView.setCurrentItem(i, true);
          }
          
          if (wasLast)
          {
            // Leaving the last hour restores the full 0 to 55 range in 5-minute steps and
            // reselects the minute that was shown before.
            mMinutesAdapter.changeMaxValue(55);
            mMinutesWheelView.setCurrentItem(11);
            
            mMinutesWheelView.setCurrentItem(oldMinutes / 5, true);
          }
        }
      }
    };
  }
  
  @Override
  protected TimeWheelAdapter getHoursAdapter()
  {
    // The item count from totalHoursCount makes the wheel span from mMinHour to mMinHour plus the
    // count.
    return new HoursUntilWheelAdapter(getSherlockActivity(), mMinHour, totalHoursCount());
  }
  
  @Override
  protected String getTitle()
  {
    return getString(R.string.dlg_set_time_till);
  }
  
  private void initEndTimeValues()
  {
    Calendar cal = Calendar.getInstance();
    
    // With no positive end time, the limit defaults to midnight following the start time's day,
    // e.g. a start at 15:00 gives 00:00 the next day, so mEndHour and mEndMin are 0.
    if (mEndTimeInMillis > 0)
    {
      cal.setTimeInMillis(mEndTimeInMillis);
    }
    else
    {
      //tomorrow 00:00
      cal.setTimeInMillis(mStartTimeInMillis + DateUtils.DAY_IN_MILLIS);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      
      mEndTimeInMillis = cal.getTimeInMillis();
    }
    
    mEndHour = cal.get(Calendar.HOUR_OF_DAY);
    
    int endMin = cal.get(Calendar.MINUTE);
    
    // The end minute is rounded down to a multiple of 5 to match the minutes wheel.
    mEndMin = (endMin / 5) * 5;
  }
  
  private int totalHoursCount()
  {
    // The end is on the minimum's day (today, or the start's day for a block tomorrow) or the next.
    long day = DateUtils.isToday(mStartTimeInMillis - DateUtils.DAY_IN_MILLIS) ? DateUtils.DAY_IN_MILLIS : 0;
    // For a minimum of 20 and an end at 02:00 the next day this gives 24 - 20 + 2 = 6. A same-day
    // end at 18:00 with a minimum of 9 gives 9.
    return (DateUtils.isToday(mEndTimeInMillis - day)) ? mEndHour - mMinHour : 24 - mMinHour + mEndHour;
  }
  
  private void initTimes(long startTime, long untilTime)
  {
    Calendar calendar = Calendar.getInstance();
    
    // The minimum is now, or the start time if that is later, rounded down to 5 minutes.
    if (startTime > calendar.getTimeInMillis())
    {
      calendar.setTimeInMillis(startTime);
    }
    
    mMinHour = calendar.get(Calendar.HOUR_OF_DAY);
    int minDay = calendar.get(Calendar.DAY_OF_YEAR);
    
    int initialMinutes = calendar.get(Calendar.MINUTE);
    mMinMinute = (initialMinutes / 5) * 5;
    
    // A non-positive until time opens the wheels at the minimum itself.
    if (untilTime > 0)
    {
      calendar.setTimeInMillis(untilTime);
    }
    
    mStartHour = calendar.get(Calendar.HOUR_OF_DAY);
    // An until on the day after the minimum's comes after 23 h on the wheel.
    if (calendar.get(Calendar.DAY_OF_YEAR) != minDay) mStartHour += 24;
    // For example, a minimum of 22:10 and an until of 01:30 the next day give an initial hour of
    // 25 and minute 30.
    mStartMinute = ((calendar.get(Calendar.MINUTE)) / 5) * 5;
  }
    
  private static class HoursUntilWheelAdapter extends TimeWheelAdapter
  {
    public HoursUntilWheelAdapter(Context context, int minValue, int count)
    {
      // The step is 1 and the label format appends the localized hour suffix.
      super(context, minValue, minValue + count, 1, "%02d " + context.getString(R.string.lbl_h));
    }
    
    @Override
    public CharSequence getItemText(int index)
    {
      String s;
      
      if (index >= 0 && index < getItemsCount())
      {
        int value = getItemValue(index);
        
        // Wheel values 24 and above stand for the next day, so 25 is shown as 01.
        int valueToShow = (value > 23) ? value - 24 : value;
        
        s = !TextUtils.isEmpty(format) ? String.format(Locale.US, format, valueToShow) : Integer.toString(valueToShow);
      }
      else
      {
        // An index outside the wheel's items yields null rather than throwing.
        s = null;
      }
      
      return s;
    }
    
    @Override
    public int getItemValue(int index)
    {
      return valueMin + (step * index);
    }
  }
}
