/*
 * Result fields: a success flag, a DeviceOID and CamHub_MAC.
 */
package net.jaldanix.SDK;

public class CameraNode_Operated
{
	public boolean IsSuccess = false;
	public int DeviceOID = 0;
	public String CamHub_MAC = "";
}
