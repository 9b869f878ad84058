// Part of the UE server stand-in (see UEServer): the hermes jobs.
package net.jaldanix.stubs;

public class HermesJobs
{
	public static void register()
	{
	}
}
