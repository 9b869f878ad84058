/*
 * Read-only holder of a name and an IP address, returned by getname and getip.
 */
package net.jaldanix.IPSTools;

public class IO_Item
{
	private String str_name;
	private String str_ip;

	public IO_Item(String _name, String _ip, String _mac, String _desc)
	{
		this.str_name = _name;
		this.str_ip = _ip;
	}

	public String getname()
	{
		return str_name;
	}

	public String getip()
	{
		return str_ip;
	}
}
