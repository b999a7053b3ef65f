package com.lanviren.sdk;

import android.content.Context;
import android.content.SharedPreferences;

// Looks up the advertising id on a background thread and restarts the session with it.
class FindDeviceId_AIFA
{

  /**
   * Volatile so the spinning getDeviceId sees the flag set by the lookup thread.
   */
  private volatile boolean resultReady = false;
  private String threadDeviceId = "None";
  private String threadKeySpace = "NONE";

  // Starts the advertising id lookup; falls back to the old device id if the thread cannot be started.
  public void findDeviceId ( final Context ctx, final String apiKey, final String secret)
  {
  	
    final ApSingleton singleton = ApSingleton.getInstance(ctx);

    // Without session info no lookup is started; getDeviceId then answers the default at once.
    if (singleton.info == null)
    {
      resultReady = true;
      return;
    }
  	{
  	  ResultSetter resultSetter = new ResultSetter()
  	  {

  	    @Override
  	    public void setResult (String deviceId, String keySpace)
  	    {
  	      // Both results are written before the volatile flag, so a reader that sees the flag also
  	      // sees them.
  	      threadDeviceId = deviceId;
  	      threadKeySpace = keySpace;
  	      //set ready flag
  	      resultReady = true;

  	      // write prefs that info if PlayStore is available for this user since this depends on the Advertising Id.
  	      SharedPreferences p = ctx.getApplicationContext().getSharedPreferences("LanvirenAppPrefs", Context.MODE_PRIVATE);
  	      SharedPreferences.Editor editor = p.edit();
  	      // If PlayStore is not available we get "NONE" as second result
  	      if (threadKeySpace.equals("NONE"))
  	      {
  	        editor.putBoolean("PLAYSTORE", false);
  	        singleton.playStoreAvailable = false;
  	      }
  	      else
  	      {
  	        // PlayStore is available, so the first result is the advertising id
  	        singleton.AIFA = threadDeviceId;
  	        editor.putBoolean("PLAYSTORE", true);
  	        singleton.playStoreAvailable = true;
  	      }
  	      editor.commit();
  	      //restart with the new id
  	      Lanviren.startStartSession(ctx, singleton.info.apiKey, singleton.info.secret);
  	    }
  	  };

  	  //make thread to get advertising ID
  	  try
  	  {
  	    FindDeviceId_ThreadWithResult thread = new FindDeviceId_ThreadWithResult(ctx);
  	    thread.setResultSetter(resultSetter);
  	    // Reset before starting so getDeviceId waits for this lookup's result.
  	    resultReady = false;
  	    thread.start();
  	  }
  	  catch (Exception e)
  	  {
  	    // fall back to the old device id
  	    resultSetter.setResult(Lanviren.getDeviceId(), Lanviren.getKeySpace());
  	    // On this path setResult runs on the calling thread; the lines below then force PLAYSTORE
  	    // to false whatever it wrote.
  	    resultReady = true;
  	    SharedPreferences p = ctx.getApplicationContext().getSharedPreferences("LanvirenAppPrefs", Context.MODE_PRIVATE);
  	    SharedPreferences.Editor editor = p.edit();
  	    // PlayStore is treated as not available
  	    editor.putBoolean("PLAYSTORE", false);
  	    singleton.playStoreAvailable = false;
  	    editor.commit();
  	    //restart with the new id
  	    Lanviren.startStartSession(ctx, apiKey, secret);
  	  }
  	}	
  }

  /**
   * @return String the ID for this device at the moment
   */
  public String getDeviceId()
  {
    ApSingleton.getInstance(ApSingleton.getContext());

        // Wait until the lookup thread has delivered a result
        while(!resultReady)
        {
        }
        
        return threadDeviceId;
  }
}
