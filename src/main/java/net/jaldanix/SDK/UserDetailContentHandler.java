/*
 * SAX handler that collects user entries into the user list of the SDKInterface given to SetParam,
 * then fires its user-list callback when the document ends. Text is buffered per element and
 * copied into one reused scratch user on each end tag. Each closing User appends a copy of that
 * user and clears the scratch. SetParam must run before parsing.
 */
package net.jaldanix.SDK;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Record element: </User> (OID, UserID, FullName, Pwd, Email, StartTime, EndTime, GroupID).
public class UserDetailContentHandler extends DefaultHandler
{
	private StringBuffer buf;
	private UserDetailInfo m_CurUser;
	private SDKInterface m_pMain = null;

	public void SetParam(SDKInterface pMain)
	{
		m_CurUser = new UserDetailInfo();
		m_pMain = pMain;
	}

	public void endDocument() throws SAXException
	{
		// Runs after every User element has been added, so the callback sees the full list; if no
		// callback is set, parsing ends without notice.
		if(m_pMain != null && m_pMain.m_pUserListCallBackFun != null)
		{
			m_pMain.m_pUserListCallBackFun.OnGetUserList();
		}
	}

	public void endElement(String namespaceURI, String localName, String fullName) throws SAXException
	{
		if(m_CurUser != null)
		{
			String szValue = buf.toString().trim();
			// An empty value leaves the field as it was, which after reset is "".
			if(!szValue.equals(""))
			{
				if(fullName.equals("OID"))				m_CurUser.OID = szValue;
				else if(fullName.equals("UserID"))		m_CurUser.UserID = szValue;
				else if(fullName.equals("FullName"))	m_CurUser.FullName = szValue;
				else if(fullName.equals("Pwd"))			m_CurUser.Pwd = szValue;
				else if(fullName.equals("Email"))		m_CurUser.Email = szValue;
				else if(fullName.equals("StartTime"))	m_CurUser.StartTime = szValue;
				else if(fullName.equals("EndTime"))		m_CurUser.EndTime = szValue;
				else if(fullName.equals("GroupID"))		m_CurUser.GroupID = szValue;
			}
			// Cleared after every end tag, so each field gets only the text since the previous end
			// tag.
			buf.setLength(0);
			if(fullName.equals("User"))
			{
				// Copied because the scratch user is reset and reused for the next entry.
				UserDetailInfo user = new UserDetailInfo();
				user.OID = m_CurUser.OID;
				user.UserID = m_CurUser.UserID;
				user.FullName = m_CurUser.FullName;
				user.Pwd = m_CurUser.Pwd;
				user.Email = m_CurUser.Email;
				user.StartTime = m_CurUser.StartTime;
				user.EndTime = m_CurUser.EndTime;
				user.GroupID = m_CurUser.GroupID;
				m_CurUser.reset();
				m_pMain.m_UserListArray.add(user);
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
