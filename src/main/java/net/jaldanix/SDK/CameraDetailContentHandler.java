/*
 * Turns a SAX stream of camera records into CameraDetailInfo objects. characters gathers text into
 * one buffer. endElement stores the trimmed text in the field named by the closing tag, then
 * empties the buffer. Each closing Video tag copies the gathered values into a new record, resets
 * the working record and hands the copy on. A SetParam overload must be called before parsing,
 * because it creates the working record. Records then go to the SDKInterface detail list when one
 * is set, otherwise to the given list, and endDocument notifies the SDKInterface callback.
 */
package net.jaldanix.SDK;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Video camera XML parser event handler
 *
 */
public class CameraDetailContentHandler implements ContentHandler{
    /**
     * Text seen since the previous end tag; startDocument creates it, so it must run before
     * characters or endElement.
     */
    private StringBuffer buf; 
    /**
     * Working record that collects one Video element's fields and is reset after each Video; while
     * it is null, endElement ignores every element.
     */
    private CameraDetailInfo m_CurDeviceInfo; 
    /**
     * Receives finished records when no SDKInterface has been set.
     */
    private ArrayList<CameraDetailInfo> m_target;
    private SDKInterface 	m_pMain = null;
    /**
     * Binds results to pMain: records go to its m_DeviceDetailArray, capped by m_nDeviceSupport,
     * and endDocument fires its callback.
     */
    public void SetParam(SDKInterface pMain){
        m_CurDeviceInfo = new CameraDetailInfo();
        m_pMain = pMain;
    }
    /**
     * Binds results to a caller-owned list with no cap and no callback; m_pMain stays null unless
     * the other overload was called earlier, in which case records still go to pMain.
     */
    public void SetParam(ArrayList<CameraDetailInfo> _target){
        m_CurDeviceInfo = new CameraDetailInfo();
        m_target = _target;
    }
    public void setDocumentLocator(Locator locator) {

    }

    public void startDocument() throws SAXException {
        buf = new StringBuffer();

    }

    /**
     * Signals once per parsed document that the device list is filled; when only a list target is
     * set, nothing is called.
     */
    public void endDocument() throws SAXException {
        if(m_pMain != null){
            if(m_pMain.m_pCallBackFun != null){
                m_pMain.m_pCallBackFun.OnGetDeviceList();
            }
        }
    }
    public void processingInstruction(String target, String instruction)
            throws SAXException {

    }

    public void startPrefixMapping(String prefix, String uri) {

    }

    public void endPrefixMapping(String prefix) {

    }

    public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {

    }

    public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
        if (this.m_CurDeviceInfo != null) {
            String nullStr = "";
            // Only non-blank text is stored, so an empty element leaves the field at its current
            // value; for example, an empty DeviceKey element keeps "100" after a reset.
            if (!buf.toString().trim().equals(nullStr)) {
                String szValue = buf.toString().trim();
                if (fullName.equals("AudioOn")) {
                    this.m_CurDeviceInfo.AudioOn = szValue != null ? szValue : "";
                } else if (fullName.equals("DetailXML")) {
                	this.m_CurDeviceInfo.DetailXML = szValue != null ? szValue : "";
                	// Zoom is enabled when the ZoomEnabled element holds a Y/y
                	if(szValue != null && szValue.contains("ZoomEnabled")){
                	    // Example: the text "<ZoomEnabled>Y</ZoomEnabled>" yields the slice
                	    // "ZoomEnabled>Y<", which holds Y. The name itself has no y, so only the
                	    // value decides. A value such as "Yes" also counts, only the first
                	    // occurrences are used, and a missing close tag makes sub_end -1, which
                	    // skips the check.
                	    int sub_start = szValue.indexOf("ZoomEnabled");
                	    int sub_end = szValue.indexOf("/ZoomEnabled");
                	    if(sub_start < sub_end){
                	        String isZoomEnabled = szValue.substring(sub_start, sub_end);
                	        if(isZoomEnabled.contains("Y") || isZoomEnabled.contains("y")){
                	            this.m_CurDeviceInfo.m_ZoomEnabled = "Y";
                	        }
                	    }
                	}
                } else if (fullName.equals("DeviceAccount")) {
                	this.m_CurDeviceInfo.DeviceAccount = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceDetailOID")) {
                	this.m_CurDeviceInfo.DeviceDetailOID = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceKey")) {
                	this.m_CurDeviceInfo.DeviceKey = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceLib")) {
                	this.m_CurDeviceInfo.DeviceLib = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceModel")) {
                	this.m_CurDeviceInfo.DeviceModel = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceName")) {
                	this.m_CurDeviceInfo.DeviceName = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceNode")) {
                	this.m_CurDeviceInfo.DeviceNode= szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceOID")) {
                	this.m_CurDeviceInfo.DeviceOID = szValue != null ? szValue : "";
                } else if (fullName.equals("DevicePassword")) {
                	this.m_CurDeviceInfo.DevicePassword = szValue != null ? szValue : "";
                } else if (fullName.equals("DevicePort")) {
                	this.m_CurDeviceInfo.DevicePort = szValue != null ? szValue : "";
                } else if (fullName.equals("NetworkIP")) {
                	this.m_CurDeviceInfo.NetworkIP = szValue != null ? szValue : "";
                } else if (fullName.equals("NetworkPort")) {
                	this.m_CurDeviceInfo.NetworkPort = szValue != null ? szValue : "";
                } else if (fullName.equals("OID")) {
                	this.m_CurDeviceInfo.OID = szValue != null ? szValue : "";
                } else if (fullName.equals("ONVIF")) {
                	this.m_CurDeviceInfo.ONVIF = szValue != null ? szValue : "";
                } else if (fullName.equals("ParentDeviceKey")) {
                	this.m_CurDeviceInfo.ParentDeviceKey = szValue != null ? szValue : "";
                } else if (fullName.equals("Rotation")) {
                	this.m_CurDeviceInfo.Rotation = szValue != null ? szValue : "";
                } else if (fullName.equals("SchdRecordMethod")) {
                	this.m_CurDeviceInfo.SchdRecordMethod = szValue != null ? szValue : "";
                } else if (fullName.equals("ServiceID")) {
                	this.m_CurDeviceInfo.ServiceID = szValue != null ? szValue : "";
                } else if (fullName.equals("StreamXML")) {
                	this.m_CurDeviceInfo.StreamXML = szValue != null ? szValue : "";
                }                    
            }
            // Cleared after every end tag, matched or not, so each value holds only text since the
            // previous end tag. Because startElement does not clear it, any text just before a
            // child's start tag becomes part of that child's value.
            buf.setLength(0);
            if (fullName.equals("Video")) {
            	
            	// A fresh copy is stored because the working record is reset and reused for the
            	// next Video. The encode and resolution fields are not parsed here, so they keep
            	// their defaults in the copy.
            	CameraDetailInfo Device = new CameraDetailInfo();
            	Device.AudioOn = this.m_CurDeviceInfo.AudioOn;
            	Device.DetailXML = this.m_CurDeviceInfo.DetailXML;
            	Device.DeviceAccount = this.m_CurDeviceInfo.DeviceAccount;
            	Device.DeviceDetailOID = this.m_CurDeviceInfo.DeviceDetailOID;
            	Device.DeviceKey = this.m_CurDeviceInfo.DeviceKey;
            	Device.DeviceLib = this.m_CurDeviceInfo.DeviceLib;
            	Device.DeviceModel = this.m_CurDeviceInfo.DeviceModel;
            	Device.DeviceName = this.m_CurDeviceInfo.DeviceName;
            	Device.DeviceNode= this.m_CurDeviceInfo.DeviceNode;
            	Device.DeviceOID = this.m_CurDeviceInfo.DeviceOID;
            	Device.DevicePassword = this.m_CurDeviceInfo.DevicePassword;
            	Device.DevicePort = this.m_CurDeviceInfo.DevicePort;
            	Device.NetworkIP = this.m_CurDeviceInfo.NetworkIP;
            	Device.NetworkPort = this.m_CurDeviceInfo.NetworkPort;
            	Device.OID = this.m_CurDeviceInfo.OID;
            	Device.ONVIF = this.m_CurDeviceInfo.ONVIF;
            	Device.ParentDeviceKey = this.m_CurDeviceInfo.ParentDeviceKey;
            	Device.Rotation = this.m_CurDeviceInfo.Rotation;
            	Device.SchdRecordMethod = this.m_CurDeviceInfo.SchdRecordMethod;
            	Device.ServiceID = this.m_CurDeviceInfo.ServiceID;
            	Device.StreamXML = this.m_CurDeviceInfo.StreamXML;
            	Device.m_ZoomEnabled = this.m_CurDeviceInfo.m_ZoomEnabled;
            	this.m_CurDeviceInfo.reset();
            	if(m_pMain != null){
            	    // Once the list holds m_nDeviceSupport records, further Video records are
            	    // dropped, although the working record is still reset.
            	    if(m_pMain.m_DeviceDetailArray.size() < m_pMain.m_nDeviceSupport)
            	        m_pMain.m_DeviceDetailArray.add(Device);
            	}
            	else{
            	    m_target.add(Device);
            	}
            }
        }
    }

    /**
     * The parser may deliver one element's text in several calls, so pieces are appended and only
     * read at the end tag.
     */
    public void characters(char[] chars, int start, int length) throws SAXException {
        buf.append(chars, start, length);

    }

    public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {

    }

    public void skippedEntity(String name) throws SAXException {

    }

}
