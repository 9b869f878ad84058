/*
 * Holds one device's detail as public String fields that the SAX handler fills. Each field starts
 * as "" and can be reset to "" so a single instance can be reused between records.
 */
package net.jaldanix.SDK;

import java.io.Serializable;

public class DeviceDetailInfo implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable while this class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String ConnectType;
	public String DHDeviceName;
	public String DeviceAccount;
	public String DeviceDetailOID;
	public String DeviceKey;
	public String DeviceLib;
	public String DeviceName;
	public String DeviceOID;
	public String DevicePassword;
	public String MacAddress;
	public String NetworkIP;
	public String NetworkPort;
	public String ParentDeviceKey;
	public String RoleName;
	public String ServiceID;
	
	public DeviceDetailInfo() {
		this.ConnectType = "";
		this.DHDeviceName = "";
		this.DeviceAccount = "";
		this.DeviceDetailOID = "";
		this.DeviceKey = "";
		this.DeviceLib = "";
		this.DeviceName = "";
		this.DeviceOID = "";
		this.DevicePassword = "";
		this.MacAddress = "";
		this.NetworkIP = "";
		this.NetworkPort = "";
		this.ParentDeviceKey = "";
		this.RoleName = "";
		this.ServiceID = "";
	}

	/**
	 * Sets all fields back to the same "" the constructor uses. A new field must be added in both
	 * places, or reused records would carry its old value forward.
	 */
	public void reset() {
		this.ConnectType = "";
		this.DHDeviceName = "";
		this.DeviceAccount = "";
		this.DeviceDetailOID = "";
		this.DeviceKey = "";
		this.DeviceLib = "";
		this.DeviceName = "";
		this.DeviceOID = "";
		this.DevicePassword = "";
		this.MacAddress = "";
		this.NetworkIP = "";
		this.NetworkPort = "";
		this.ParentDeviceKey = "";
		this.RoleName = "";
		this.ServiceID = "";
	}
}
