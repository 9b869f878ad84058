// Part of the UE server stand-in (see UEServer): the alarm jobs.
package net.jaldanix.stubs;

public class AlarmJobs
{
	public static void register()
	{
	}
}
