// Stand-in for Google Analytics v2 Tracker (an analytics service, not on Maven Central).
// Only the members the app calls; it records nothing and sends nothing.
package com.google.analytics.tracking.android;

public class Tracker
{
	public void setSampleRate(double rate)
	{
	}

	public void setCampaign(String campaign)
	{
	}

	public void setReferrer(String referrer)
	{
	}
}
