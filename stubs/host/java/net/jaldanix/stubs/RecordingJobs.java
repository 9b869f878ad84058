// Part of the UE server stand-in (see UEServer): the recording jobs.
package net.jaldanix.stubs;

public class RecordingJobs
{
	public static void register()
	{
	}
}
