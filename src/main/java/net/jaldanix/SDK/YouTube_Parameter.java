/*
 * Copies a YouTube_LiveShow's fields when constructed. A null show leaves every field empty, and
 * later changes to the show do not reach this object.
 */
package net.jaldanix.SDK;

public class YouTube_Parameter
{
	public String BroadcastID = "";
	public String StreamID = "";
	public String Title = "";
	public String IngestionURL = "";
	public String Status = "";

	public YouTube_Parameter(YouTube_LiveShow show)
	{
		if(show != null)
		{
			BroadcastID = show.BroadcastID;
			StreamID = show.StreamID;
			Title = show.Title;
			IngestionURL = show.IngestionURL;
			Status = show.Status;
		}
	}
}
