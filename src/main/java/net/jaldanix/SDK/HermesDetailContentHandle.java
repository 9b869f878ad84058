/*
 * SAX handler that writes into the HermesDetailInfo held by the SDKInterface from SetParam,
 * setting one field for each matching element end; other elements are ignored.
 */
package net.jaldanix.SDK;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Reads the single LoadHermesInfo record: RoleID, RoleType, RoleName, Enabled, ExternalPort, EnableStatic, Pwd anywhere in the reply.
public class HermesDetailContentHandle extends DefaultHandler
{
	private StringBuffer buf;
	private SDKInterface m_pMain = null;

	public void SetParam(SDKInterface pMain)
	{
		m_pMain = pMain;
	}

	public void endElement(String namespaceURI, String localName, String fullName) throws SAXException
	{
		if(m_pMain != null)
		{
			String szValue = buf.toString().trim();
			// Empty elements leave a field as it was, so fields missing from the reply keep their
			// earlier values unless the caller resets the info first.
			if(!szValue.equals(""))
			{
				HermesDetailInfo info = m_pMain.m_HermesDDSInfo;
				if(fullName.equals("RoleID"))				info.RoleID = szValue;
				else if(fullName.equals("RoleType"))		info.RoleType = szValue;
				else if(fullName.equals("RoleName"))		info.RoleName = szValue;
				else if(fullName.equals("Enabled"))			info.Enabled = szValue;
				else if(fullName.equals("ExternalPort"))	info.ExternalPort = szValue;
				else if(fullName.equals("EnableStatic"))	info.EnableStatic = szValue;
				else if(fullName.equals("Pwd"))				info.Pwd = szValue;
			}
		}
		// The buffer is cleared even when there is no target, so one element's text is not carried
		// into the next.
		buf.setLength(0);
	}

	public void startDocument() throws SAXException
	{
		buf = new StringBuffer();
	}

	public void characters(char[] chars, int start, int length) throws SAXException
	{
		buf.append(chars, start, length);
	}
}
