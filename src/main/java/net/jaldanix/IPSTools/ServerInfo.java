/*
 * Holds one search reply's message type, IP, port, name, product type and model name; Reset blanks
 * all six and clone returns a new object with the same six values.
 */
package net.jaldanix.IPSTools;

public class ServerInfo implements Cloneable
{
	public String MsgType = "";
	public String IP = "";
	public String Port = "";
	public String Name = "";
	public String ProductType = "";
	public String ModelName = "";

	public void Reset()
	{
		MsgType = "";
		IP = "";
		Port = "";
		Name = "";
		ProductType = "";
		ModelName = "";
	}

	@Override
	public ServerInfo clone()
	{
		ServerInfo o = new ServerInfo();
		o.MsgType = MsgType;
		o.IP = IP;
		o.Port = Port;
		o.Name = Name;
		o.ProductType = ProductType;
		o.ModelName = ModelName;
		return o;
	}
}
