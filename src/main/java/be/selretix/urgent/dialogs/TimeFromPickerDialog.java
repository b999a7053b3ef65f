/*
 * Shows a start-time picker whose earliest selectable time is the current time (rounded down to 5
 * minutes) when the today flag is set, and midnight otherwise. It reports the chosen time to the
 * parent fragment. getInstance stores the start time and flag in the arguments, and onCreate reads
 * them back before setting the minimum and initial wheel values. save() keeps the date of the
 * start time and replaces only its hour and minute with the wheel selection.
 */
package be.selretix.urgent.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import be.selretix.urgent.R;

import java.util.Calendar;

public class TimeFromPickerDialog extends AbsTimePickerDialog
{
  public interface OnFromTimeSet
  {
    void onFromTimeSet(long fromTime);
  }
  
  private OnFromTimeSet mFromTimeSetInterface;
  private boolean mToday;
  
  public static TimeFromPickerDialog getInstance(long startTime, boolean today)
  {
    TimeFromPickerDialog dlg = new TimeFromPickerDialog();
    
    Bundle args = new Bundle();
    
    args.putLong("keyStartTime", startTime);
    args.putBoolean("keyToday", today);
    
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
      mFromTimeSetInterface = (OnFromTimeSet) fragment;
    }
    catch (ClassCastException e)
    {
      // The cast target is the parent fragment, not the activity, so a host fragment that lacks
      // OnFromTimeSet fails here at creation.
      throw new ClassCastException(getActivity().toString() + " must implement OnFromTimeSet");
    }
    
    mStartTimeInMillis = getArguments().getLong("keyStartTime");
    mToday = getArguments().getBoolean("keyToday");
    
    // A negative start time is clamped to 0, which initStartTime treats as "start at now".
    if(mStartTimeInMillis < 0)
    {
      mStartTimeInMillis = 0;
    }
    
    initStartTime(mStartTimeInMillis);
  }
  
  @Override
  protected void save()
  {
    super.save();
  
    Calendar cal = Calendar.getInstance();
  
    // Seconds and milliseconds of the start time are kept, and only hour and minute are
    // overwritten below.
    cal.setTimeInMillis(mStartTimeInMillis);
  
    cal.set(Calendar.HOUR_OF_DAY, getHoursInView());
    cal.set(Calendar.MINUTE, getMinutesInView());
  
    mFromTimeSetInterface.onFromTimeSet(cal.getTimeInMillis());
  }
  
  @Override
  protected String getTitle()
  {
    return getString(R.string.dlg_set_time_from);
  }
  
  private void initStartTime(long startTime)
  {
    Calendar calendar = Calendar.getInstance();
    
    if(!mToday)
    {
      mMinHour = 0;
      mMinMinute = 0;
    }
    else
    {
      // For today the wheel cannot go before now, e.g. 14:37 gives a minimum of 14:35.
      mMinHour = calendar.get(Calendar.HOUR_OF_DAY);
      int initialMinutes = calendar.get(Calendar.MINUTE);
      mMinMinute = (initialMinutes / 5) * 5;
    }
    
    // A zero start time leaves the calendar at the current time, so the wheels open on now.
    if(startTime != 0)
    {
      calendar.setTimeInMillis(startTime);
    }
    
    mStartHour = calendar.get(Calendar.HOUR_OF_DAY);
    int initialMinutes = calendar.get(Calendar.MINUTE);
    mStartMinute = (initialMinutes / 5) * 5;
  }
}
