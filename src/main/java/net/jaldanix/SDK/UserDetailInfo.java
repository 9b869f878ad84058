/*
 * One user entry held as parsed text, with the password field stored as received; every field
 * starts empty and reset restores that.
 */
package net.jaldanix.SDK;

public class UserDetailInfo
{
	public String OID = "";
	public String UserID = "";
	public String FullName = "";
	public String Pwd = "";
	public String Email = "";
	public String StartTime = "";
	public String EndTime = "";
	public String GroupID = "";

	public void reset()
	{
		OID = "";
		UserID = "";
		FullName = "";
		Pwd = "";
		Email = "";
		StartTime = "";
		EndTime = "";
		GroupID = "";
	}
}
