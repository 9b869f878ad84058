/*
 * Read-only holder for one device row's name, IP, port and product type, all kept as strings;
 * DeviceList_Adapter shows the name and IP:port.
 */
package net.jaldanix.IPSTools;

public class DeviceItem
{
	private String m_strName;
	private String m_strIP;
	private String m_strPort;
	private String m_strProductType;

	public DeviceItem(String name, String ip, String port, String productType)
	{
		m_strName = name;
		m_strIP = ip;
		m_strPort = port;
		m_strProductType = productType;
	}

	public String getName()
	{
		return m_strName;
	}

	public String getIP()
	{
		return m_strIP;
	}

	public String getPort()
	{
		return m_strPort;
	}

	public String getProductType()
	{
		return m_strProductType;
	}
}
