/*
 * Builds a list of QueryCameraInfo records from a SAX parse of camera query XML. Character data
 * collects in one buffer, and each endElement stores the trimmed text into the field of the
 * working record named by the closing tag. When a Line element closes, the working record is
 * copied into a new object appended to the target list. SetParam or setParam must run before
 * parsing so a working record exists, and only setParam supplies the list that Line entries go to.
 */
package net.jaldanix.SDK;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that parses camera query results into QueryCameraInfo items.
 * 
 * 
 */

public class QueryCameraContentHandler implements ContentHandler {

    /**
     * Text gathered since the last handled closing tag; created in startDocument and emptied after
     * each handled endElement.
     */
    private StringBuffer buf;
    /**
     * Working record that field tags write into; null until SetParam or setParam runs, and while
     * it is null endElement ignores every tag.
     */
    private QueryCameraInfo m_CurDeviceInfo;
    /**
     * Receives one copy per Line element; only setParam assigns it, so it must be set before any
     * Line closes.
     */
    private ArrayList<QueryCameraInfo> m_targetArray;
    private SDKInterface m_pMain = null;
    /**
     * Init the current item and store the main class.
     */
    public void SetParam(SDKInterface pMain){
        m_CurDeviceInfo = new QueryCameraInfo();

        // Store Main Class
        m_pMain = pMain;
    }
    
    /**
     * Init the current item and the target array list.
     */
    public void setParam(ArrayList<QueryCameraInfo> _targetArrayList) {
        m_CurDeviceInfo = new QueryCameraInfo();
        // The caller's list itself is kept, so entries appear in it as each Line closes.
        m_targetArray = _targetArrayList;
    }

    /**
     * Required by the interface
     */
    @Override
    public void setDocumentLocator(Locator locator) {
        // No need.

    }

    /**
     * Required by the interface
     */
    @Override
    public void startDocument() throws SAXException {
        // Create the text buffer
        buf = new StringBuffer();
    }

    /**
     * Required by the interface
     */
    @Override
    public void endDocument() throws SAXException {
        // Nothing to be implemented here.

    }

    /**
     * Required by the interface
     */
    @Override
    public void processingInstruction(String target, String instruction) throws SAXException {
        // Nothing to be implemented here.

    }

    /**
     * Required by the interface
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) {
        // Nothing to be implemented here.
    }

    /**
     * Required by the interface
     */
    @Override
    public void endPrefixMapping(String prefix) {
        // Nothing to be implemented here.
    }

    /**
     * Required by the interface
     */
    @Override
    public void startElement(String namespaceURI, String localName, String fullName, Attributes atts) throws SAXException {
        // Nothing to be implemented here.

    }

    /**
     * Required by the interface
     */
    @Override
    public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
        // With no working record, nothing is stored and buf is not cleared, so text keeps piling
        // up across elements.
        if(m_CurDeviceInfo != null) {
            String nullStr = "";
            // Blank text leaves the matching field as it was; for example an empty DeviceName tag
            // keeps the name already held.
            if (!buf.toString().trim().equals(nullStr))
            {
                String szValue = buf.toString().trim();                
                                       
                // Tags are matched on the qualified name with exact case, and text under any other
                // tag is dropped; for example a closing NetworkPort tag with text " 8080 " stores
                // "8080".
                if (fullName.equals("DeviceAccount"))
                    m_CurDeviceInfo.DeviceAccount = (szValue == null ? "" : szValue);
                else if (fullName.equals("DeviceKey"))
                    m_CurDeviceInfo.DeviceKey = (szValue == null ? "" : szValue);
                else if (fullName.equals("DeviceLib"))
                    m_CurDeviceInfo.DeviceLib = (szValue == null ? "" : szValue);
                else if (fullName.equals("DevicePassword"))
                    m_CurDeviceInfo.DevicePassword = (szValue == null ? "" : szValue);
                else if (fullName.equals("MacAddress"))
                    m_CurDeviceInfo.MacAddress = (szValue == null ? "" : szValue);
                else if (fullName.equals("NetworkIP"))
                    m_CurDeviceInfo.NetworkIP = (szValue == null ? "" : szValue);
                else if (fullName.equals("NetworkPort"))
                    m_CurDeviceInfo.NetworkPort = (szValue == null ? "" : szValue);
                else if (fullName.equals("ServiceID"))
                    m_CurDeviceInfo.ServiceID = (szValue == null ? "" : szValue);
                else if (fullName.equals("DeviceOID"))
                    m_CurDeviceInfo.DeviceOID = (szValue == null ? "" : szValue);
                else if (fullName.equals("AudioOn"))
                    m_CurDeviceInfo.AudioOn = (szValue == null ? "" : szValue);
                else if (fullName.equals("SchdRecordMethod"))
                    m_CurDeviceInfo.SchdRecordMethod = (szValue == null ? "" : szValue);
                else if (fullName.equals("StreamXML"))
                    m_CurDeviceInfo.StreamXML = (szValue == null ? "" : szValue);
				else if (fullName.equals("DeviceName"))
				{
					// A DeviceName of exactly "1" is ignored, so the record keeps whatever name it
					// already had.
					if(!szValue.equals("1"))
                    	m_CurDeviceInfo.DeviceName = (szValue == null ? "" : szValue);
				}
                else if (fullName.equals("RecordingResolution"))
                    m_CurDeviceInfo.RecordingResolution = (szValue == null ? "" : szValue);
                else if (fullName.equals("LiveResolution"))
                    m_CurDeviceInfo.LiveResolution = (szValue == null ? "" : szValue);
            }
            
            // Clearing after every handled tag stops one element's text from being prefixed to the
            // next field's value.
            buf.setLength(0);
            
            // Because reset() changes nothing, the working record is not emptied between Lines: a
            // field missing from a later Line keeps the previous Line's value.
            if (fullName.equals("Line")) {

                // A fresh object is stored rather than the working record itself, so later writes
                // to the working record do not alter entries already in the list.
                QueryCameraInfo Device = new QueryCameraInfo();

                // Copy
                Device.DeviceAccount = m_CurDeviceInfo.DeviceAccount;
                Device.DeviceKey = m_CurDeviceInfo.DeviceKey;
                Device.DeviceLib = m_CurDeviceInfo.DeviceLib;
                Device.DevicePassword = m_CurDeviceInfo.DevicePassword;
                Device.MacAddress = m_CurDeviceInfo.MacAddress;
                Device.NetworkIP = m_CurDeviceInfo.NetworkIP;
                Device.NetworkPort = m_CurDeviceInfo.NetworkPort;
                Device.ServiceID = m_CurDeviceInfo.ServiceID;
                Device.DeviceOID = m_CurDeviceInfo.DeviceOID;
                Device.AudioOn = m_CurDeviceInfo.AudioOn;
                Device.SchdRecordMethod = m_CurDeviceInfo.SchdRecordMethod;
                Device.StreamXML = m_CurDeviceInfo.StreamXML;
                Device.DeviceName = m_CurDeviceInfo.DeviceName;
                Device.RecordingResolution = m_CurDeviceInfo.RecordingResolution;
                Device.LiveResolution = m_CurDeviceInfo.LiveResolution;
                
                // Reset
                m_CurDeviceInfo.reset();

                // Runs once per closing Line tag, so the list order follows document order.
                m_targetArray.add(Device);
            }
        }
    }

    /**
     * Required by the interface
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // A parser may deliver one text node in several calls, so chunks are appended rather than
        // assigned.
        buf.append(ch, start, length);
    }

    /**
     * Required by the interface
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Nothing to be implemented here.
    }

    /**
     * Required by the interface
     */
    @Override
    public void skippedEntity(String name) throws SAXException {
        // Nothing to be implemented here.
    }
}
