/*
 * Public string fields for one listed camera's MAC, address, model, maker, firmware, description
 * and key, all empty by default and again after reset.
 */
package net.jaldanix.SDK;

public class CameraListDetailInfo
{
	public String Mac = "";
	public String IP = "";
	public String Port = "";
	public String ModelNumber = "";
	public String ModelName = "";
	public String ManufacturerName = "";
	public String Firmware = "";
	public String Description = "";
	public String DeviceKey = "";

	public void reset()
	{
		Mac = "";
		IP = "";
		Port = "";
		ModelNumber = "";
		ModelName = "";
		ManufacturerName = "";
		Firmware = "";
		Description = "";
		DeviceKey = "";
	}
}
