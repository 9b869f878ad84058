package net.jaldanix.SDK;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that turns each AlarmConfig element into an AlarmTrigger appended to
 * m_pMain.m_AlarmList.
 */
public class AlarmTriggerContentHandler implements ContentHandler {
	
	private SDKInterface m_pMain = null;
	private AlarmTrigger m_CurDeviceInfo;
	private StringBuffer buf;
	
	/**
	 * Call before parsing. endElement does nothing while m_CurDeviceInfo is null, and endDocument
	 * dereferences m_pMain.
	 */
	public void SetParam(SDKInterface pMain){
		m_CurDeviceInfo = new AlarmTrigger();
		m_pMain = pMain;
		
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
		// Fires once per document, after every entry has been added to the list.
		if ( m_pMain.m_pCallBackFun != null )
			m_pMain.m_pCallBackFun.OnGetDeviceList();
	}
 
	@Override
	public void startPrefixMapping(String prefix, String uri) {
 
	}
 
	@Override
	public void endPrefixMapping(String prefix) {
	}
 
	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes attributes) throws SAXException {
 
	}
 
	@Override
	public void endElement(String namespaceURI, String localName,
			String fullName) throws SAXException {
		String szValue;
		String nullStr="";
		if(m_CurDeviceInfo==null)
			return;
		
		// Blank or whitespace-only text leaves the field unchanged. Element names are matched on
		// the qualified name, so prefixed names are ignored.
		if (!buf.toString().trim().equals(nullStr)) {
			szValue = buf.toString().trim();
			if ( fullName.equals("ActionType") )
				m_CurDeviceInfo.ActionType = (szValue==null)?"":szValue;
			else if ( fullName.equals("ActionDesc") )
				m_CurDeviceInfo.ActionDesc = (szValue==null)?"":szValue;
			else if ( fullName.equals("AlarmContent") )
				m_CurDeviceInfo.AlarmContent = (szValue==null)?"":szValue;
			else if ( fullName.equals("AlarmID") )
				m_CurDeviceInfo.AlarmID = (szValue==null)?"":szValue;
			else if ( fullName.equals("AlarmType") )
				m_CurDeviceInfo.AlarmType = (szValue==null)?"":szValue;
			else if ( fullName.equals("ContentDesc") )
				m_CurDeviceInfo.ContentDesc = (szValue==null)?"":szValue;
			else if ( fullName.equals("DespFlag") )
				m_CurDeviceInfo.DespFlag = (szValue==null)?"":szValue;
			else if ( fullName.equals("DeviceName") )
				m_CurDeviceInfo.DeviceName = (szValue==null)?"":szValue;
			else if ( fullName.equals("ExecutionTime") )
				m_CurDeviceInfo.ExecutionTime = (szValue==null)?"":szValue;
			else if ( fullName.equals("OID") )
				m_CurDeviceInfo.OID = (szValue==null)?"":szValue;
			else if ( fullName.equals("RelateActionType") )
				m_CurDeviceInfo.RelateActionType = (szValue==null)?"":szValue;
			else if ( fullName.equals("RelateOID") )
				m_CurDeviceInfo.RelateOID = (szValue==null)?"":szValue;
			else if ( fullName.equals("RelateDevice") )
				m_CurDeviceInfo.RelateDevice = (szValue==null)?"":szValue;
			else if ( fullName.equals("ServiceID") )
				m_CurDeviceInfo.ServiceID = (szValue==null)?"":szValue;
			else if ( fullName.equals("Severity") )
				m_CurDeviceInfo.Severity = (szValue==null)?"":szValue;
			else if ( fullName.equals("TriggerOID") )
				m_CurDeviceInfo.TriggerOID = (szValue==null)?"":szValue;
		}
		// Cleared at every end tag, including container tags. It is not cleared at start tags, so
		// text inside a parent before a child element is joined to the child's value.
		buf.setLength(0);
		
		// End of one alarm entry: store a copy and start a new one.
		if ( fullName.equals("AlarmConfig") ) {
			AlarmTrigger Device = new AlarmTrigger();
			Device.ActionType = m_CurDeviceInfo.ActionType;
			Device.ActionDesc = m_CurDeviceInfo.ActionDesc;
			Device.AlarmContent = m_CurDeviceInfo.AlarmContent;
			Device.AlarmID = m_CurDeviceInfo.AlarmID;
			Device.AlarmType = m_CurDeviceInfo.AlarmType;
			Device.ContentDesc = m_CurDeviceInfo.ContentDesc;
			Device.DespFlag = m_CurDeviceInfo.DespFlag;
			Device.DeviceName = m_CurDeviceInfo.DeviceName;
			Device.ExecutionTime = m_CurDeviceInfo.ExecutionTime;
			Device.OID = m_CurDeviceInfo.OID;
			Device.RelateActionType = m_CurDeviceInfo.RelateActionType;
			Device.RelateOID = m_CurDeviceInfo.RelateOID;
			Device.RelateDevice = m_CurDeviceInfo.RelateDevice;
			Device.ServiceID = m_CurDeviceInfo.ServiceID;
			Device.Severity = m_CurDeviceInfo.Severity;
			Device.TriggerOID = m_CurDeviceInfo.TriggerOID;
			
			m_CurDeviceInfo.reset();
			m_pMain.m_AlarmList.add(Device);
		}
 
	}
 
	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// A parser may split one text node into several calls, so chunks are appended.
		buf.append(chars, start, length);
	}
 
	@Override
	public void ignorableWhitespace(char[] chars, int start, int length)
			throws SAXException {
 
	}
 
	@Override
	public void processingInstruction(String target, String instruction)
			throws SAXException {
 
	}
 
	@Override
	public void skippedEntity(String name) throws SAXException {
 
	}
 
}
