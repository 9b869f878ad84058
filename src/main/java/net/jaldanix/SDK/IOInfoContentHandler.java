/*
 * SAX handler that turns an XML list of IO devices into entries on the SDKInterface's di_list and
 * do_list. Text for each element builds up in buf. At the element's end tag, that text is stored
 * into the matching field of the scratch record m_IOInfo. When an IO element closes, its port
 * value decides the result: a DI entry holding the name and a running index, a full DO copy with
 * state "0", or nothing. The scratch record is then reset. SetParam must be called before parsing,
 * and endDocument reports completion through OnGetIOList.
 */
package net.jaldanix.SDK;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class IOInfoContentHandler implements ContentHandler{
    private SDKInterface m_pMain = null;    
    /**
     * Used only as a flag: endElement does nothing until SetParam has created it.
     */
    private DO_entity m_DOInfo  ;          
    private DI_entity m_DIInfo  ;          
    /**
     * Scratch record filled field by field inside one IO element, then copied out and reset at the
     * element's end.
     */
    private IO_entity m_IOInfo  ;
    
    /**
     * Text collected since the last end tag; startDocument creates it, so parsing must begin with
     * that event.
     */
    private StringBuffer buf  ;
    
    private String m_szPort = "";
    private int m_nDIIndex = 0;
    private int m_nDOIndex = 0;
    
    /**
     * Port values that route an IO record into the DI list or the DO list; any other port adds
     * nothing.
     */
    private String DI = "2";
    private String DO = "3";
	
	/**
	 * Must be called before parsing: it supplies the lists and the callback target and enables
	 * endElement through m_DOInfo.
	 */
	public void SetParam( SDKInterface pMain )
	{
		m_DOInfo   = new DO_entity();
        m_DIInfo   = new DI_entity();
        m_IOInfo   = new IO_entity();
        
        m_pMain = pMain;
	}
     
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
   	 // Text can arrive in several chunks per element, so it is appended here and read only at the
   	 // end tag.
   	 buf.append(ch, start, length);
    }
    

    @Override
    public void endDocument() throws SAXException {               
    	// Runs once the whole document has been parsed, after every IO element has been added to
    	// the lists.
    	m_pMain.m_pCallBackFun.OnGetIOList();
    }

    @Override
    public void endElement(String uri, String localName, String fullName)
            throws SAXException {
            if (m_DOInfo != null) {
                   // Whitespace between tags also lands in buf, so the value is trimmed; an
                   // element with blank text leaves its field unchanged.
                   if (!buf.toString().trim().equals(""))
                   {
                       String szValue = buf.toString().trim();
                       // Elements are matched by qualified name on the end tag only, so nesting is
                       // not checked; unknown names are ignored.
                       if( fullName.equals("NetworkIP")    )
                       {
                       	
                       		m_IOInfo.m_ioNetworkIP = (szValue==null?"":szValue);
                       }
                       else if( fullName.equals("NetworkPort") )
                       {
                           m_IOInfo.m_ioNetworkPort = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DeviceAccount"))
                       {
                           m_IOInfo.m_ioDevAcc = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DevicePassword"))
                       {
	                       m_IOInfo.m_ioDevPwd = (szValue==null?"":szValue);
	                   }
                       else if (fullName.equals("DeviceLib"))
                       {
                           m_IOInfo.m_ioDevLib = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("ServiceID"))
                       {
                    	   m_IOInfo.m_ioServiceID = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("OID"))
                       {
                           m_IOInfo.m_ioOID = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DeviceOID"))
                       {
                            m_IOInfo.m_ioDevOID = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DeviceName"))
                       {
                           m_IOInfo.m_ioDevName = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DevicePort"))
                       {
                           m_IOInfo.m_ioDevPort = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DeviceNode"))
                       {
                           m_IOInfo.m_ioDevNode = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("DeviceKey"))
                       {
                           m_IOInfo.m_ioDevKey = (szValue==null?"":szValue);
                       }
                       else if (fullName.equals("ParentDeviceKey"))
                       {
                           m_IOInfo.m_ioParentDevKey = (szValue==null?"":szValue);
                       }
                   }

                    // Cleared after every end tag so one element's text does not carry into the
                    // next, including into the enclosing IO element.
                    buf.setLength(0);
                                                
                // Example: with two DI records and one DO record in document order, the DI entries
                // get positions 0 and 1, and the DO entry is appended to do_list with state 0.
                if(fullName.equals("IO")) // add DO DI
                {
                    if(m_IOInfo.m_ioDevPort.compareTo(DI)==0 )
                    {
                     	
                 	   // Only the name and a running position are kept for inputs; m_nDIIndex
                 	   // keeps counting across documents parsed by the same handler.
                 	   DI_entity pDIInfo = new DI_entity();                 	   	
                 	   pDIInfo.m_istrName = m_IOInfo.m_ioDevName;
                 	   pDIInfo.m_iPos     = m_nDIIndex;
                 	   pDIInfo.m_img_id   = 0;               	   	
                 	   m_pMain.di_list.add(pDIInfo);                 	   	
                 	   
                 	   m_nDIIndex++;
                    }
                    else if(m_IOInfo.m_ioDevPort.compareTo(DO)==0 )
                    {
                       // A new copy is added because m_IOInfo is reset and reused for the next IO
                       // element; adding m_IOInfo itself would let later records overwrite this
                       // one.
                       IO_entity pInfo = new IO_entity();                        
                       pInfo.m_ioNetworkIP = m_IOInfo.m_ioNetworkIP;
                       pInfo.m_ioNetworkPort = m_IOInfo.m_ioNetworkPort;
                       pInfo.m_ioDevAcc = m_IOInfo.m_ioDevAcc;
                       pInfo.m_ioDevPwd = m_IOInfo.m_ioDevPwd;
                       pInfo.m_ioDevLib = m_IOInfo.m_ioDevLib;
                       pInfo.m_ioServiceID = m_IOInfo.m_ioServiceID;
                       pInfo.m_ioOID = m_IOInfo.m_ioOID;
                       pInfo.m_ioDevOID = m_IOInfo.m_ioDevOID;
                       pInfo.m_ioDevName = m_IOInfo.m_ioDevName;
                       pInfo.m_ioDevPort = m_IOInfo.m_ioDevPort;
                       pInfo.m_ioDevNode = m_IOInfo.m_ioDevNode;
                       pInfo.m_ioDevKey = m_IOInfo.m_ioDevKey;
                       pInfo.m_ioParentDevKey = m_IOInfo.m_ioParentDevKey;
                       pInfo.m_ioState = "0";                       
	                   m_pMain.do_list.add(pInfo);	                       
	                   
	                   m_nDOIndex++;
                    }
                                       
                    // Reset for the next IO element whether or not a list entry was added.
                    m_IOInfo.reset();		   
                }                    
            }      
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {}

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {}

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {}

    @Override
    public void setDocumentLocator(Locator locator) {}

    @Override
    public void skippedEntity(String name) throws SAXException {}

    @Override
    public void startDocument() throws SAXException {
            // A new buffer for each document; the index counters and the lists are not reset here,
            // so repeated parses append.
            buf = new StringBuffer();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                    Attributes atts) throws SAXException {}

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {}

}
