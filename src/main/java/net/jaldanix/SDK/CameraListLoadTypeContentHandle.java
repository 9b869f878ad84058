/*
 * A SAX handler that turns XML device rows into CameraListLoadType records. characters() collects
 * text into buf, and each endElement copies the trimmed text into the matching field of one record
 * that is reused and then clears buf. When a TblDeviceType element closes, the record's fields are
 * copied into a new object and the shared record is reset. SetParam must run before parsing so
 * that the shared record exists. With an SDKInterface, devices go to its camera list unless its
 * detail array already has the same IP and port; otherwise they go into the supplied list.
 */
package net.jaldanix.SDK;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CameraListLoadTypeContentHandle implements ContentHandler {

    /**
     * Text collected since the last end tag. It is created in startDocument, so parsing must start
     * with that callback before characters() can append.
     */
    private StringBuffer buf;

    private ArrayList<CameraListLoadType> m_target;
    /**
     * The record being filled for the current device. It is reused across devices through reset()
     * instead of being replaced.
     */
    private CameraListLoadType m_CurCameraListLoadType;
    private SDKInterface m_pMain = null;
    /**
     * Routes finished devices to pMain's lists. m_target stays unassigned, so endElement never
     * touches it on this path.
     */
    public void SetParam(SDKInterface pMain){
        m_CurCameraListLoadType = new CameraListLoadType();
        m_pMain = pMain;
    }

    /**
     * Routes finished devices into _target. This only takes effect while m_pMain is still null,
     * its default.
     */
    public void SetParam(ArrayList<CameraListLoadType> _target){
        m_CurCameraListLoadType = new CameraListLoadType();
        m_target = _target;
    }

    @Override
    public void setDocumentLocator(Locator locator) {

    }

    @Override
    public void startDocument() throws SAXException {
        buf = new StringBuffer();
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void processingInstruction(String target, String instruction) throws SAXException {

    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {

    }

    @Override
    public void endPrefixMapping(String prefix) {

    }

    @Override
    public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {

    }

    @Override
    public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
        // If neither SetParam overload was called, the record is null and every end tag is
        // ignored.
        if(m_CurCameraListLoadType != null) {
            String nullStr = "";
            // Whitespace-only text leaves the field unchanged, so an empty element does not wipe a
            // value set earlier in the same row.
            if (!buf.toString().trim().equals(nullStr)) {
                String szValue = buf.toString().trim();
                if (fullName.equals("ServiceID")) {
                    m_CurCameraListLoadType.ServiceID = szValue == null ? "" : szValue;
                } else if (fullName.equals("NetworkIP")) {
                    m_CurCameraListLoadType.NetworkIP = szValue == null ? "" : szValue;
                } else if (fullName.equals("NetworkPort")) {
                    m_CurCameraListLoadType.NetworkPort = szValue == null ? "" : szValue;
                }//ID:PWD
                else if (fullName.equals("DetailXML")) {
                    szValue = (szValue == null) ? "" : szValue;
                    if (!szValue.equals(""))
                    {
                        // The DetailXML text is scanned as a string, not parsed. For
                        // "<DefaultAccount>admin</DefaultAccount>" the start is 0+16=16 and the
                        // end is 21, which gives "admin". If the open tag is absent, the start
                        // becomes -1+16=15. If the close tag is absent, the end becomes -1, the
                        // test fails, and the field keeps its old value.
                        int account_pos_start = szValue.indexOf("<DefaultAccount>") + "<DefaultAccount>".length();
                        int account_pos_end = szValue.indexOf("</DefaultAccount>");
                        if (account_pos_start < account_pos_end)    m_CurCameraListLoadType.DeviceAccount = szValue.substring(account_pos_start, account_pos_end);

                        int password_pos_start = szValue.indexOf("<DefaultPwd>") + "<DefaultPwd>".length();
                        int password_pos_end = szValue.indexOf("</DefaultPwd>");
                        if (password_pos_start < password_pos_end)  m_CurCameraListLoadType.DevicePassword = szValue.substring(password_pos_start, password_pos_end);
                    }

                } else if (fullName.equals("DeviceKey")) {
                    m_CurCameraListLoadType.DeviceKey = szValue == null ? "" : szValue;
                } else if (fullName.equals("DeviceLib")) {
                    m_CurCameraListLoadType.DeviceLib = szValue == null ? "" : szValue;
                } else if (fullName.equals("DeviceModel")) {
                    // The DeviceModel element fills DeviceName.
                    m_CurCameraListLoadType.DeviceName = szValue == null ? "" : szValue;
                } else if (fullName.equals("ConnectType")) {
                    m_CurCameraListLoadType.ConnectType = szValue == null ? "" : szValue;
                } else if (fullName.equals("RoleName")) {
                    m_CurCameraListLoadType.RoleName = szValue == null ? "" : szValue;
                } else if (fullName.equals("ONVIF")) {
                    m_CurCameraListLoadType.ONVIF = szValue == null ? "" : szValue;
                } else if (fullName.equals("StreamXML")) {
                    m_CurCameraListLoadType.StreamXML = szValue == null ? "" : szValue;

                }
            }

            // Cleared after every end tag, including unmatched ones, so one element's text never
            // carries into the next field.
            buf.setLength(0);

            if (fullName.equals("TblDeviceType")) {
                // A fresh object is needed because the shared record is reset and refilled for the
                // next row.
                CameraListLoadType Device = new CameraListLoadType();

                Device.ServiceID = m_CurCameraListLoadType.ServiceID;
                Device.NetworkIP = m_CurCameraListLoadType.NetworkIP;
                Device.NetworkPort = m_CurCameraListLoadType.NetworkPort;
                Device.DeviceAccount = m_CurCameraListLoadType.DeviceAccount;
                Device.DevicePassword = m_CurCameraListLoadType.DevicePassword;
                Device.MacAddress = m_CurCameraListLoadType.MacAddress;
                Device.DeviceKey = m_CurCameraListLoadType.DeviceKey;
                Device.DeviceLib = m_CurCameraListLoadType.DeviceLib;

                Device.DeviceName = m_CurCameraListLoadType.DeviceName;
                // The stored value is the constant "I", whatever ConnectType the row carried.
                Device.ConnectType = "I";

                Device.RoleName = m_CurCameraListLoadType.RoleName;
                Device.ONVIF = m_CurCameraListLoadType.ONVIF;
                Device.StreamXML = m_CurCameraListLoadType.StreamXML;
                // The reset comes before the duplicate check, so a dropped device still leaves the
                // shared record cleared for the next row.
                m_CurCameraListLoadType.reset();

                //---drop the device if one with the same LAN IP and port is already in the detail list.
                if(m_pMain != null) {
                    for(int i = 0; i < m_pMain.m_DeviceDetailArray.size(); i++ ) {
                        CameraDetailInfo item = m_pMain.m_DeviceDetailArray.get(i);
                        if(item.NetworkIP.trim().equals(Device.NetworkIP.trim()) && item.NetworkPort.trim().equals(Device.NetworkPort.trim()))
                            return;
                    }

                    m_pMain.m_CameraListLoadTypeArray.add(Device);
                }
                else
                {
                    m_target.add(Device);
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // One element's text may arrive in several chunks, so the chunks are appended rather than
        // assigned.
        buf.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void skippedEntity(String name) throws SAXException {

    }
}
