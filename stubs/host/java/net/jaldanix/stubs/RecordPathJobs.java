// Part of the UE server stand-in (see UEServer): the recordpath jobs.
package net.jaldanix.stubs;

public class RecordPathJobs
{
	public static void register()
	{
	}
}
