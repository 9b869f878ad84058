/*
 * SAX handler that appends the trimmed text of each non-empty Driver element to m_DriverList of
 * the SDKInterface given by SetParam; the list is not cleared here.
 */
package net.jaldanix.SDK;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Record element: </Driver> (text = one drive, e.g. C:\ or /mnt/sdcard).
public class DriverContentHandle extends DefaultHandler
{
	private StringBuffer buf;
	private SDKInterface m_pMain = null;

	public void SetParam(SDKInterface pMain)
	{
		m_pMain = pMain;
	}

	public void endElement(String namespaceURI, String localName, String fullName) throws SAXException
	{
		String szValue = buf.toString().trim();
		// The buffer is emptied only at element ends, so whitespace from before the start tag is
		// gathered too and then removed by the trim.
		buf.setLength(0);
		if(m_pMain != null && fullName.equals("Driver") && !szValue.equals(""))
		{
			m_pMain.m_DriverList.add(szValue);
		}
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
