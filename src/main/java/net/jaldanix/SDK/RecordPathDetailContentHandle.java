/*
 * SAX handler that collects record-path entries into the list of the SDKInterface given to
 * SetParam. Text arrives in characters, is stored in the matching field of one reused scratch
 * record when its element ends, and each closing RecordPathInfo appends a copy of that record and
 * clears it. SetParam must run before parsing; without it m_CurPath is null and endElement ignores
 * every element.
 */
package net.jaldanix.SDK;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Record element: </RecordPathInfo> (OID, RecordPath, AllocateSize, RecycleType).
public class RecordPathDetailContentHandle extends DefaultHandler
{
	private StringBuffer buf;
	private RecordPathDetailInfo m_CurPath;
	private SDKInterface m_pMain = null;

	public void SetParam(SDKInterface pMain)
	{
		m_CurPath = new RecordPathDetailInfo();
		m_pMain = pMain;
	}

	public void endElement(String namespaceURI, String localName, String fullName) throws SAXException
	{
		if(m_CurPath != null)
		{
			String szValue = buf.toString().trim();
			// An empty or whitespace-only value leaves the field as it was, which after reset is
			// the empty string.
			if(!szValue.equals(""))
			{
				if(fullName.equals("OID"))					m_CurPath.OID = szValue;
				else if(fullName.equals("RecordPath"))		m_CurPath.RecordPath = szValue;
				else if(fullName.equals("AllocateSize"))	m_CurPath.AllocateSize = szValue;
				else if(fullName.equals("RecycleType"))		m_CurPath.RecycleType = szValue;
			}
			// Cleared after every end tag, so each field gets only the text since the previous end
			// tag.
			buf.setLength(0);
			if(fullName.equals("RecordPathInfo"))
			{
				// A new object is added because the scratch record is reset and reused; adding
				// m_CurPath itself would make every list entry the same object.
				RecordPathDetailInfo path = new RecordPathDetailInfo();
				path.OID = m_CurPath.OID;
				path.RecordPath = m_CurPath.RecordPath;
				path.AllocateSize = m_CurPath.AllocateSize;
				path.RecycleType = m_CurPath.RecycleType;
				m_CurPath.reset();
				m_pMain.m_RecordPathList.add(path);
			}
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
