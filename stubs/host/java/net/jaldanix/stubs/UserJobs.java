// Part of the UE server stand-in (see UEServer): the user jobs.
package net.jaldanix.stubs;

public class UserJobs
{
	public static void register()
	{
	}
}
