/*
 * Holds one event's type, name, time and argument string and renders them as one tab-separated
 * line ending in a newline.
 */
package com.lanviren.sdk;

/**
 * Placeholder event holding a type, name, time and arguments.
 */
class DummyEvent  implements LanvirenAPI
{
	int eventType = 0;
	String name = null;
	String args = null;

	protected long eventTime = 0;

	DummyEvent( int in_eventType, String in_eventName, long in_eventTime, String in_eventArgs )
	{
	    eventType = in_eventType;
		// Removes each literal backslash-n pair (two characters, not a newline) from the name and
		// args. Both strings must be non-null, or replace throws.
		name = in_eventName.replace("\\n", "");
		args = in_eventArgs.replace("\\n", "");
		eventTime = in_eventTime;
	}

    @Override
    public String toString()
    {
        // For example, type 2, name "open", time 10 and args "x" give "2\topen\t10\tx\n".
        return String.valueOf(eventType) + "\t" + name + "\t" + eventTime + "\t" + args + "\n";
    }
    
    @Override
    public int REST()
    {
        return -1;
    }

    public int getEventType()
    {
        return eventType;
    }
    
    public String getEventName()
    {
        return name;
    }
    
    public String getEventData()
    {
        return args;
    }
    
    public long getEventTime()
    {
        return eventTime;
    }

}
