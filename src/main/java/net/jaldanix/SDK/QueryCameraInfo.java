/*
 * Holds one camera's settings as public strings, serializable so a record can be passed or stored
 * as a whole; every field starts from a fixed default.
 */
package net.jaldanix.SDK;

import java.io.Serializable;

// Define some value as public variable
public class QueryCameraInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // IPCam Datas
    public String DeviceAccount = "";
    /**
     * DeviceKey and AudioOn are the only fields not starting empty, so a record whose XML omits
     * them keeps these values.
     */
    public String DeviceKey = "100";
    public String DeviceLib = "";
    public String DevicePassword = "";
    public String MacAddress = "";
    public String NetworkIP = "";
    public String NetworkPort = "";
    public String ServiceID = "";
    public String DeviceOID = "";
    public String AudioOn = "N";
    public String SchdRecordMethod = "";
    public String StreamXML = "";
    public String DeviceName = "";
    public String RecordingResolution = "";
    public String LiveResolution = "";    
 
    /**
     * 重設變數（目前不變更任何值）
     */
    public void reset()
    {
        
    }

} // End of class
