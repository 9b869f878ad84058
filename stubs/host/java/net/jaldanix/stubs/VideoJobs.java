// Part of the UE server stand-in (see UEServer): the video jobs.
package net.jaldanix.stubs;

public class VideoJobs
{
	public static void register()
	{
	}
}
