/*
 * Live broadcast details held as strings, each empty by default; YouTube_Parameter copies them
 * field by field.
 */
package net.jaldanix.SDK;

public class YouTube_LiveShow
{
	public String BroadcastID = "";
	public String StreamID = "";
	public String Title = "";
	public String IngestionURL = "";
	public String Status = "";
}
