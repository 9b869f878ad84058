package net.jaldanix.SDK;

import java.io.Serializable;

/**
 * One camera record. Every value is held as a string, including ports and flags.
 */
public class CameraDetailInfo extends Object  implements Serializable {
	private static final long serialVersionUID = 1L;

    public  CameraDetailInfo(){}
	public String  AudioOn = "N";
	///
///<summary>
///Attach XML Info
///</summary>
	public String  DetailXML = "";
	
	/// 
///<summary>
///Device login ID
///</summary>
	public String

	 DeviceAccount = "";
	
	public String

	 DeviceDetailOID = "";
	
	/// 
///<summary>
///Device's key
///</summary>
	public String

	 DeviceKey = "100";
	
	/// 
///<summary>
///Device's library type
///</summary>
	public String

	 DeviceLib = "";
	
	/// 
///<summary>
///Device's model name
///</summary>
	public String

	 DeviceModel = "";
	
	/// 
///<summary>
///Device's name
///</summary>
	public String

	 DeviceName = "";
	
	public String

	 DeviceNode = "";
	
	public String

	 DeviceOID = "";
	
	public String

	 DevicePassword = "";
	
	public String

	 DevicePort = "";
	
	/// 
///<summary>
///Device's URL IP
///</summary>
	public String

	 NetworkIP = "";
	
	/// 
///<summary>
///Device's URL port
///</summary>
	public String

	 NetworkPort = "";
	
	public String

	 OID = "";
	
	/// 
///<summary>
///supports ONVIF protocol.
///</summary>
	public String

	 ONVIF = "";
	
	public String

	 ParentDeviceKey = "";
	
	/// 
///<summary>
///Video rotation angle setting
///</summary>
	public String

	 Rotation = "";
	
	/// 
///<summary>
///Schedule recording method.
///</summary>
	public String

	 SchdRecordMethod = "";
	
	public String

	 ServiceID = "";
	
	public String

	 StreamXML = "";

	/**
	 * "Y" only when the parsed DetailXML marks zoom as enabled, otherwise "N". reset() restores
	 * "N", not the empty string.
	 */
	public String m_ZoomEnabled = "N";
	public String encodeType_R = "";
	public String encodeType_D = "";
	public String encodeType_L = "";
	public String encodeList = "";
	public String Resolution_R = "";
	public String Resolution_D = "";
	public String Resolution_L = "";
	public String ResolutionList = "";
/**
 * Clears the record so it can be reused. As in the field initialisers, AudioOn and DeviceKey
 * become "N" and "100".
 */
public  void reset(){
   	AudioOn = "N";
   	DetailXML = "";
   	DeviceAccount = "";
   	DeviceDetailOID = "";
   	DeviceKey = "100";
   	DeviceLib = "";
   	DeviceModel = "";
   	DeviceName = "";
   	DeviceNode= "";
   	DeviceOID = "";
   	DevicePassword = "";
   	DevicePort = "";
    NetworkIP = "";
    NetworkPort = "";
   	OID = "";
   	ONVIF = "";
   	ParentDeviceKey = "";
   	Rotation = "";
    SchdRecordMethod = "";
    ServiceID = "";
    StreamXML = "";
    m_ZoomEnabled = "N";
    encodeType_R = "";
    encodeType_D = "";
    encodeType_L = "";
    encodeList = "";
    Resolution_R = "";
    Resolution_D = "";
    Resolution_L = "";
    ResolutionList = "";
}
}
