/*
 * SAX handler that fills a DecodeResolution from the VideoCodecSupport block. Each Type registers
 * a codec, and each Resolution that follows it in the same Codec is appended to that codec.
 * setParam must be called before parsing, because startDocument clears the target.
 */
package net.jaldanix.IPSTools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads VideoCodecSupport from a camera's DetailXML:
 * <VideoCodecSupport><Codec><Type>H264</Type><Resolution>1920x1080</Resolution>...</Codec>...</VideoCodecSupport>
 */
public class ParseCameraDetailXML extends DefaultHandler
{
	private DecodeResolution m_DecodeResolution;
	private StringBuilder m_buf = new StringBuilder();
	private boolean m_bInSupport = false;
	private String m_strCodec = "";

	public void setParam(DecodeResolution decodeResolution)
	{
		m_DecodeResolution = decodeResolution;
	}

	@Override
	public void startDocument() throws SAXException
	{
		m_DecodeResolution.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("VideoCodecSupport"))
		{
			m_bInSupport = true;
		}
		else if (qName.equals("Codec"))
		{
			// Resetting here drops a Resolution that comes before its own Type, instead of filing
			// it under the previous codec.
			m_strCodec = "";
		}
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
		if (!m_bInSupport)
		{
			return;
		}
		if (qName.equals("VideoCodecSupport"))
		{
			m_bInSupport = false;
		}
		else if (qName.equals("Type"))
		{
			m_strCodec = value;
			// Registering with an empty resolution puts the codec in the decode string even when
			// it lists no Resolution.
			m_DecodeResolution.addResolution(m_strCodec, "");
		}
		else if (qName.equals("Resolution") && !m_strCodec.equals(""))
		{
			m_DecodeResolution.addResolution(m_strCodec, value);
		}
	}
}
