package net.jaldanix.SDK;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

// Record element: </Directory> (text = one sub-folder name).
public class DirectorContentHandle implements ContentHandler
{
	private StringBuffer buf;
	private SDKInterface m_pMain = null;

	public void SetParam(SDKInterface pMain)
	{
		m_pMain = pMain;
	}

	public void endDocument() throws SAXException
	{
	}

	public void endElement(String namespaceURI, String localName, String fullName) throws SAXException
	{
		String szValue = buf.toString().trim();
		buf.setLength(0);
		if(m_pMain != null && fullName.equals("Directory") && !szValue.equals(""))
		{
			m_pMain.m_DirList.add(szValue);
		}
	}

	public void setDocumentLocator(Locator locator)
	{
	}

	public void startDocument() throws SAXException
	{
		buf = new StringBuffer();
	}

	public void processingInstruction(String target, String instruction) throws SAXException
	{
	}

	public void startPrefixMapping(String prefix, String uri)
	{
	}

	public void endPrefixMapping(String prefix)
	{
	}

	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException
	{
	}

	public void characters(char[] chars, int start, int length) throws SAXException
	{
		buf.append(chars, start, length);
	}

	public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException
	{
	}

	public void skippedEntity(String name) throws SAXException
	{
	}
}
