/*
 * Seven string fields filled by HermesDetailContentHandle, each empty by default and again after
 * reset.
 */
package net.jaldanix.SDK;

public class HermesDetailInfo
{
	public String RoleID = "";
	public String RoleType = "";
	public String RoleName = "";
	public String Enabled = "";
	public String ExternalPort = "";
	public String EnableStatic = "";
	public String Pwd = "";

	public void reset()
	{
		RoleID = "";
		RoleType = "";
		RoleName = "";
		Enabled = "";
		ExternalPort = "";
		EnableStatic = "";
		Pwd = "";
	}
}
