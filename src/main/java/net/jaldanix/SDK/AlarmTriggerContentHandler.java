/*
 * Collects alarm-trigger entries from a SAX parse into m_pMain.m_AlarmList. Character data builds
 * up in buf. At each end tag, the trimmed text is stored in the m_CurAlarmTrigger field whose name
 * equals the tag, if that text is not empty, and buf is then cleared. An AlarmConfig end tag
 * copies the working record into a new AlarmTrigger, appends it to the list and resets the working
 * record. At document end, m_pMain.m_pCallBackFun.OnGetDeviceList runs if that callback is set.
 */
package net.jaldanix.SDK;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class AlarmTriggerContentHandler implements ContentHandler {
	
	private SDKInterface m_pMain = null;
	private AlarmTrigger m_CurAlarmTrigger;
	/**
	 * Created in startDocument, so characters and endElement rely on startDocument having run
	 * first.
	 */
	private StringBuffer buf;
	
	/**
	 * Call before parsing. endElement does nothing while m_CurAlarmTrigger is null, and endDocument
	 * dereferences m_pMain.
	 */
	public void SetParam(SDKInterface pMain){
		m_CurAlarmTrigger = new AlarmTrigger();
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
		// Only the callback is checked for null here; m_pMain itself must already be set by
		// SetParam.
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
		if(m_CurAlarmTrigger==null)
			return;
		
		// Whitespace-only text, such as indentation before a closing AlarmConfig, trims to empty
		// and changes no field.
		if (!buf.toString().trim().equals(nullStr)) {
			szValue = buf.toString().trim();
			// Matching uses the qualified name exactly, so <OID>12</OID> stores "12" in OID, while
			// an unlisted or prefixed tag such as a:OID is ignored.
			if ( fullName.equals("ActionType") )
				m_CurAlarmTrigger.ActionType = (szValue==null)?"":szValue;
			else if ( fullName.equals("ActionDesc") )
				m_CurAlarmTrigger.ActionDesc = (szValue==null)?"":szValue;
			else if ( fullName.equals("AlarmContent") )
				m_CurAlarmTrigger.AlarmContent = (szValue==null)?"":szValue;
			else if ( fullName.equals("AlarmID") )
				m_CurAlarmTrigger.AlarmID = (szValue==null)?"":szValue;
			else if ( fullName.equals("AlarmType") )
				m_CurAlarmTrigger.AlarmType = (szValue==null)?"":szValue;
			else if ( fullName.equals("ContentDesc") )
				m_CurAlarmTrigger.ContentDesc = (szValue==null)?"":szValue;
			else if ( fullName.equals("DespFlag") )
				m_CurAlarmTrigger.DespFlag = (szValue==null)?"":szValue;
			else if ( fullName.equals("DeviceName") )
				m_CurAlarmTrigger.DeviceName = (szValue==null)?"":szValue;
			else if ( fullName.equals("ExecutionTime") )
				m_CurAlarmTrigger.ExecutionTime = (szValue==null)?"":szValue;
			else if ( fullName.equals("OID") )
				m_CurAlarmTrigger.OID = (szValue==null)?"":szValue;
			else if ( fullName.equals("RelateActionType") )
				m_CurAlarmTrigger.RelateActionType = (szValue==null)?"":szValue;
			else if ( fullName.equals("RelateOID") )
				m_CurAlarmTrigger.RelateOID = (szValue==null)?"":szValue;
			else if ( fullName.equals("RelateDevice") )
				m_CurAlarmTrigger.RelateDevice = (szValue==null)?"":szValue;
			else if ( fullName.equals("ServiceID") )
				m_CurAlarmTrigger.ServiceID = (szValue==null)?"":szValue;
			else if ( fullName.equals("Severity") )
				m_CurAlarmTrigger.Severity = (szValue==null)?"":szValue;
			else if ( fullName.equals("TriggerOID") )
				m_CurAlarmTrigger.TriggerOID = (szValue==null)?"":szValue;
		}
		// Clearing after every end tag lets indentation before a child be trimmed away with the
		// child's text: "\n  5" read at </OID> becomes "5".
		buf.setLength(0);
		
		// End of one alarm entry: store a copy and start a new one.
		if ( fullName.equals("AlarmConfig") ) {
			// The copy must be made before reset below, which clears the shared working record;
			// the list receives an independent object.
			AlarmTrigger Trigger = new AlarmTrigger();
			Trigger.ActionType = m_CurAlarmTrigger.ActionType;
			Trigger.ActionDesc = m_CurAlarmTrigger.ActionDesc;
			Trigger.AlarmContent = m_CurAlarmTrigger.AlarmContent;
			Trigger.AlarmID = m_CurAlarmTrigger.AlarmID;
			Trigger.AlarmType = m_CurAlarmTrigger.AlarmType;
			Trigger.ContentDesc = m_CurAlarmTrigger.ContentDesc;
			Trigger.DespFlag = m_CurAlarmTrigger.DespFlag;
			Trigger.DeviceName = m_CurAlarmTrigger.DeviceName;
			Trigger.ExecutionTime = m_CurAlarmTrigger.ExecutionTime;
			Trigger.OID = m_CurAlarmTrigger.OID;
			Trigger.RelateActionType = m_CurAlarmTrigger.RelateActionType;
			Trigger.RelateOID = m_CurAlarmTrigger.RelateOID;
			Trigger.RelateDevice = m_CurAlarmTrigger.RelateDevice;
			Trigger.ServiceID = m_CurAlarmTrigger.ServiceID;
			Trigger.Severity = m_CurAlarmTrigger.Severity;
			Trigger.TriggerOID = m_CurAlarmTrigger.TriggerOID;
			
			m_CurAlarmTrigger.reset();
			// Entries are appended in document order with no duplicate check, so repeated
			// AlarmConfig blocks produce repeated entries.
			m_pMain.m_AlarmList.add(Trigger);
		}
 
	}
 
	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, and appending joins the pieces before
		// endElement reads buf.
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
