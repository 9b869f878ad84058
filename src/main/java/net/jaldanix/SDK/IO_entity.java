/*
 * Public string fields for one IO device entry: network IP and port, account, password, DevLib,
 * service id, OID and device OID, name, port, node, key, parent key and state. All fourteen start
 * empty, and reset empties them again.
 */
package net.jaldanix.SDK;

public class IO_entity
{
	public String m_ioNetworkIP = "";
	public String m_ioNetworkPort = "";
	public String m_ioDevAcc = "";
	public String m_ioDevPwd = "";
	public String m_ioDevLib = "";
	public String m_ioServiceID = "";
	public String m_ioOID = "";
	public String m_ioDevOID = "";
	public String m_ioDevName = "";
	public String m_ioDevPort = "";
	public String m_ioDevNode = "";
	public String m_ioDevKey = "";
	public String m_ioParentDevKey = "";
	public String m_ioState = "";

	public void reset()
	{
		m_ioNetworkIP = "";
		m_ioNetworkPort = "";
		m_ioDevAcc = "";
		m_ioDevPwd = "";
		m_ioDevLib = "";
		m_ioServiceID = "";
		m_ioOID = "";
		m_ioDevOID = "";
		m_ioDevName = "";
		m_ioDevPort = "";
		m_ioDevNode = "";
		m_ioDevKey = "";
		m_ioParentDevKey = "";
		m_ioState = "";
	}
}
