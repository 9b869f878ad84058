/*
 * Plain public-field holder for one device: maker, model, account, password, VideoCount, DeviceLib
 * and DeviceKey strings that default to empty, plus lists for profiles, encode types and H.264,
 * MJPEG and MPEG-4 sizes.
 */
package net.jaldanix.IPSTools;

import java.util.ArrayList;

public class DeviceType
{
	public String DeviceMaker = "";
	public String DeviceModel = "";
	public String DeviceAccount = "";
	public String DevicePassword = "";
	public String VideoCount = "";
	public String DeviceLib = "";
	public String DeviceKey = "";
	public ArrayList<String> m_lstSz_Profile = new ArrayList<String>();
	public ArrayList<String> m_lstSz_VEncodeType = new ArrayList<String>();
	public ArrayList<String> m_lstSz_SizeH264 = new ArrayList<String>();
	public ArrayList<String> m_lstSz_SizeMJPEG = new ArrayList<String>();
	public ArrayList<String> m_lstSz_SizeMPEG4 = new ArrayList<String>();
}
