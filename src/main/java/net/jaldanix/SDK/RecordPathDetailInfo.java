/*
 * One record-path entry held as parsed text; every field starts empty and reset restores that.
 */
package net.jaldanix.SDK;

public class RecordPathDetailInfo
{
	public String OID = "";
	public String RecordPath = "";
	public String AllocateSize = "";
	public String RecycleType = "";

	public void reset()
	{
		OID = "";
		RecordPath = "";
		AllocateSize = "";
		RecycleType = "";
	}
}
