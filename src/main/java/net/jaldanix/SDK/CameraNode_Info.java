/*
 * Public fields for one camera node: the ids and port default to 0, and the address, login, name
 * and stream strings default to empty.
 */
package net.jaldanix.SDK;

public class CameraNode_Info
{
	public int DeviceOID = 0;
	public int CameraPort = 0;
	public String CameraIP = "";
	public String CameraAccount = "";
	public String CameraPWD = "";
	public String CameraName = "";
	public String PushRTMP = "";
	public String PushHLS = "";
	public String RTMP = "";
	public String HLS = "";
}
