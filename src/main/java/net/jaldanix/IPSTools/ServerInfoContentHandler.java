/*
 * SAX handler that turns each UniMSG element into a ServerInfo appended to the list given by
 * SetParam. One working record is filled field by field from child elements and copied out when
 * UniMSG closes.
 */
package net.jaldanix.IPSTools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerInfoContentHandler extends DefaultHandler
{
	private StringBuilder m_buf = new StringBuilder();
	private List<ServerInfo> m_lstServerInfo;
	private ServerInfo m_ServerInfo = new ServerInfo();

	public void SetParam(List<ServerInfo> out)
	{
		m_lstServerInfo = out;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("UniMSG"))
		{
			m_ServerInfo.Reset();
		}
		// Clearing here means a field's value is only the text since its own start tag, not text
		// left over from the enclosing element.
		m_buf.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		m_buf.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String value = m_buf.toString().trim();
		m_buf.setLength(0);
		if (qName.equals("MsgType"))
		{
			m_ServerInfo.MsgType = value;
		}
		else if (qName.equals("IP"))
		{
			m_ServerInfo.IP = value;
		}
		else if (qName.equals("Port"))
		{
			m_ServerInfo.Port = value;
		}
		else if (qName.equals("Name"))
		{
			m_ServerInfo.Name = value;
		}
		else if (qName.equals("ProductType"))
		{
			m_ServerInfo.ProductType = value;
		}
		else if (qName.equals("ModelName"))
		{
			m_ServerInfo.ModelName = value;
		}
		else if (qName.equals("UniMSG"))
		{
			// Records with no MsgType or IP are dropped; the clone is needed because the working
			// record is reset and reused for the next message.
			if (m_lstServerInfo != null && !m_ServerInfo.MsgType.equals("") && !m_ServerInfo.IP.equals(""))
			{
				m_lstServerInfo.add(m_ServerInfo.clone());
			}
			m_ServerInfo.Reset();
		}
	}
}
