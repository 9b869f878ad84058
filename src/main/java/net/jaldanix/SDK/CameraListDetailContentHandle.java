/*
 * Parses a SAX stream of discovered cameras into CameraListDetailInfo records, one per closing
 * Line tag. characters buffers text, and endElement stores the non-blank text in the field named
 * by the closing tag, then clears the buffer. At a Line end the values are copied into a new
 * record and the working record is reset. Records with an empty DeviceKey are dropped. When an
 * SDKInterface is set, cameras whose IP and port already appear in its device detail list are
 * skipped before the rest are added to its camera list. SetParam must run before parsing, and
 * endDocument sends no notification.
 */
package net.jaldanix.SDK;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CameraListDetailContentHandle  implements ContentHandler { 
    /**
     * Text since the previous end tag; startDocument creates it, so it must run before any other
     * callback uses it.
     */
    private StringBuffer buf; 
       
    /**
     * Working record for the current Line; endElement does nothing until SetParam creates it.
     */
    private CameraListDetailInfo m_CurCameraListInfo; 
    private ArrayList<CameraListDetailInfo> m_targetList;
    private SDKInterface 	m_pMain = null;
    
    /**
     * Sends records to pMain's m_CameraListArray after filtering them against its
     * m_DeviceDetailArray.
     */
    public void SetParam(SDKInterface pMain){
        m_CurCameraListInfo = new CameraListDetailInfo();
        m_pMain = pMain;
    }
    /**
     * Sends records to a caller-owned list with no duplicate check, provided no SDKInterface was
     * set earlier.
     */
    public void SetParam(ArrayList<CameraListDetailInfo> _target){
        m_CurCameraListInfo = new CameraListDetailInfo();
        m_targetList = _target;
    }
    public void setDocumentLocator(Locator locator) { 
     
    } 

    public void startDocument() throws SAXException { 
        buf = new StringBuffer(); 
         
    } 

    public void endDocument() throws SAXException { 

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
        if (this.m_CurCameraListInfo != null) {
            String nullStr = "";
            // Empty or whitespace-only text is skipped, so an empty element keeps the field's
            // reset value.
            if (!buf.toString().trim().equals(nullStr)) {
                String szValue = buf.toString().trim();
                if (fullName.equals("Mac")) {
                    this.m_CurCameraListInfo.Mac = szValue != null ? szValue : "";
                } else if (fullName.equals("IP")) {
                    this.m_CurCameraListInfo.IP = szValue != null ? szValue : "";
                } else if (fullName.equals("Port")) {
                    this.m_CurCameraListInfo.Port = szValue != null ? szValue : "";
                } else if (fullName.equals("ModelNumber")) {
                    this.m_CurCameraListInfo.ModelNumber = szValue != null ? szValue : "";
                } else if (fullName.equals("ModelName")) {
                    this.m_CurCameraListInfo.ModelName = szValue != null ? szValue : "";
                } else if (fullName.equals("ManufacturerName")) {
                    this.m_CurCameraListInfo.ManufacturerName = szValue != null ? szValue : "";
                } else if (fullName.equals("Firmware")) {
                    this.m_CurCameraListInfo.Firmware = szValue != null ? szValue : "";
                } else if (fullName.equals("Description")) {
                    this.m_CurCameraListInfo.Description = szValue != null ? szValue : "";
                } else if (fullName.equals("DeviceKey")) {
                    this.m_CurCameraListInfo.DeviceKey = szValue != null ? szValue : "";
                }
            }
            // Cleared at every end tag, so a value holds only the text since the previous one; any
            // text just before a child's start tag becomes part of that child's value.
            buf.setLength(0);
            if (fullName.equals("Line")) {
                // A copy is taken because the working record is reset and reused for the next
                // Line.
                CameraListDetailInfo Device = new CameraListDetailInfo();
                Device.Mac = this.m_CurCameraListInfo.Mac;
                Device.IP = this.m_CurCameraListInfo.IP;
                Device.Port = this.m_CurCameraListInfo.Port;
                Device.ModelNumber = this.m_CurCameraListInfo.ModelNumber;
                Device.ModelName = this.m_CurCameraListInfo.ModelName;
                Device.ManufacturerName = this.m_CurCameraListInfo.ManufacturerName;
                Device.Firmware = this.m_CurCameraListInfo.Firmware;
                Device.Description = this.m_CurCameraListInfo.Description;
                Device.DeviceKey = this.m_CurCameraListInfo.DeviceKey;
                this.m_CurCameraListInfo.reset();
                // An empty DeviceKey discards the whole Line, whichever target is set.
                if(!Device.DeviceKey.equals("")){
                	if(m_pMain != null){
                		// Skip cameras already present in the device detail list
                		for(int i = 0; i < m_pMain.m_DeviceDetailArray.size(); i++){
                			CameraDetailInfo item = m_pMain.m_DeviceDetailArray.get(i);
                			// Comparison uses trimmed strings, so a port of " 80" matches "80".
                			// The return leaves endElement without adding the camera, and the
                			// working record has already been reset.
                			if (item.NetworkIP.trim().equals(Device.IP.trim()) && item.NetworkPort.trim().equals(Device.Port.trim())){
                						return;
                			}
                		}
                		m_pMain.m_CameraListArray.add(Device);
                	}
                	else
                		m_targetList.add(Device);
                }
            }
        }
    } 
 
    public void characters(char[] chars, int start, int length) 
            throws SAXException { 
        // Appends each chunk, because the parser may split one value over several calls.
        buf.append(chars, start, length); 

    } 

     public void ignorableWhitespace(char[] chars, int start, int length) 
             throws SAXException { 

} 

    public void skippedEntity(String name) throws SAXException { 

    } 

}
