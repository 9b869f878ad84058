// Stand-in for Google Analytics v2 EasyTracker (an analytics service, not on Maven Central).
// Only the members the app calls; it records nothing and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker
{
	private static final EasyTracker m_instance = new EasyTracker();
	private static final Tracker m_tracker = new Tracker();

	public static EasyTracker getInstance()
	{
		return m_instance;
	}

	public static Tracker getTracker()
	{
		return m_tracker;
	}

	public void setContext(Context ctx)
	{
	}

	public void activityStart(Activity activity)
	{
	}

	public void activityStop(Activity activity)
	{
	}
}
