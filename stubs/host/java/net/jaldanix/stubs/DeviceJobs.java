// Part of the UE server stand-in (see UEServer): the device jobs.
package net.jaldanix.stubs;

public class DeviceJobs
{
	public static void register()
	{
	}
}
