/*
 * Public string fields for one device entry: service id, network IP and port, account and
 * password, MAC, DeviceKey, DeviceLib, name, ConnectType, RoleName, ONVIF and StreamXML. Each
 * starts empty, and reset empties all thirteen.
 */
package net.jaldanix.SDK;

public class CameraListLoadType
{
	public String ServiceID = "";
	public String NetworkIP = "";
	public String NetworkPort = "";
	public String DeviceAccount = "";
	public String DevicePassword = "";
	public String MacAddress = "";
	public String DeviceKey = "";
	public String DeviceLib = "";
	public String DeviceName = "";
	public String ConnectType = "";
	public String RoleName = "";
	public String ONVIF = "";
	public String StreamXML = "";

	public void reset()
	{
		ServiceID = "";
		NetworkIP = "";
		NetworkPort = "";
		DeviceAccount = "";
		DevicePassword = "";
		MacAddress = "";
		DeviceKey = "";
		DeviceLib = "";
		DeviceName = "";
		ConnectType = "";
		RoleName = "";
		ONVIF = "";
		StreamXML = "";
	}
}
