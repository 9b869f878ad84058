/*
 * Talks to a gateway through athena_libUniTask, one XML message per request. Login stores the
 * address, port and session, and SubmitRequest inserts that session after the Command element.
 * GetGWConfig keeps the raw Config text, LoadUsersList turns its User elements into m_lstUsers,
 * and SaveGWConfig splices the edited list back in and sends it. InitSDK must run first, because
 * m_pTask is only created there.
 */
package net.jaldanix.IPSTools;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.util.Log;

/**
 * Client of the Athena file-sharing gateway (UE host, port 8016) through athena_libUniTask: each
 * request is a <UniMSG><Command>...</Command>...</UniMSG> message; Login opens the session that the
 * other requests carry.
 */
public class athena_Setting
{
	private static final String TAG = "athena_Setting";

	public static List<athena_HermesInfo> HermesInfo = new ArrayList<athena_HermesInfo>();

	public List<athena_ServerInfo> m_ServerInfoArray = new ArrayList<athena_ServerInfo>();
	public List<JUserItem> m_lstUsers = new ArrayList<JUserItem>();
	public String m_szGWSetting = "";
	public String m_szOSType = "";
	public String m_szSysSharePath = "";

	private athena_libUniTask m_pTask = null;
	private String m_szIP = "";
	private int m_nPort = 0;
	private String m_szSession = "";

	public static class JUserItem
	{
		public String m_szUserName = "";
		public String m_szSharePath = "";
		public String m_szPassword = "";
		public int m_nRole = 0;
	}

	public void InitSDK()
	{
		m_pTask = new athena_libUniTask();
		m_pTask.Init(0);
	}

	/** 0 = logged in; 1 = refused or unreachable. */
	public int Login(String ip, int port, String user, String pwd)
	{
		m_szIP = ip;
		m_nPort = port;
		// The session is cleared first so that a failed login leaves none; the login message goes
		// through Submit directly, so no session is inserted into it.
		m_szSession = "";
		String szRet = Submit("<UniMSG><Command>Login</Command><User>" + Escape(user) + "</User><Pwd>"
			+ EncodeMD5(pwd) + "</Pwd></UniMSG>");
		// A missing reply also counts as a failure, because Submit turns it into "".
		if (!szRet.contains("<Result>OK</Result>"))
		{
			Log.w(TAG, "Login failed: " + szRet);
			return 1;
		}
		m_szSession = GetValue(szRet, "Session");
		return 0;
	}

	public void GetGWConfig()
	{
		String szRet = SubmitRequest("GetGWConfig", "<UniMSG><Command>GetGWConfig</Command></UniMSG>");
		int nStart = szRet.indexOf("<Config>");
		int nEnd = szRet.indexOf("</Config>");
		// The kept slice includes the Config tags themselves; if either tag is missing, the
		// previous setting stays.
		if (nStart != -1 && nEnd != -1)
			m_szGWSetting = szRet.substring(nStart, nEnd + "</Config>".length());
	}

	public void GetGWType()
	{
		String szRet = SubmitRequest("GetGWType", "<UniMSG><Command>GetGWType</Command></UniMSG>");
		if (szRet.contains("<Result>OK</Result>"))
		{
			m_szOSType = GetValue(szRet, "OSType");
			m_szSysSharePath = Unescape(GetValue(szRet, "SharePath"));
		}
	}

	/** Rebuilds m_lstUsers from the gateway config last read. */
	public void LoadUsersList()
	{
		m_lstUsers.clear();
		if (m_szGWSetting.equals(""))
			return;
		try
		{
			Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(m_szGWSetting))).getDocumentElement();
			// getElementsByTagName searches all descendants, so User elements at any depth count;
			// a missing child gives "", and a non-numeric Role gives 0.
			NodeList users = config.getElementsByTagName("User");
			for (int i = 0; i < users.getLength(); i++)
			{
				Element user = (Element) users.item(i);
				JUserItem item = new JUserItem();
				item.m_szUserName = Text(user, "Name");
				item.m_szSharePath = Text(user, "SharePath");
				item.m_szPassword = Text(user, "Pwd");
				try
				{
					item.m_nRole = Integer.parseInt(Text(user, "Role"));
				}
				catch (NumberFormatException e)
				{
					item.m_nRole = 0;
				}
				m_lstUsers.add(item);
			}
		}
		catch (Exception e)
		{
			// If parsing fails, the list keeps whatever users were read before the error.
			Log.e(TAG, "LoadUsersList: " + e);
		}
	}

	/** Sends the config with m_lstUsers to the gateway; 0 = saved. */
	public int SaveGWConfig()
	{
		StringBuilder sb = new StringBuilder("<Users>");
		for (JUserItem item : m_lstUsers)
		{
			sb.append("<User><Name>").append(Escape(item.m_szUserName)).append("</Name>")
				.append("<SharePath>").append(Escape(item.m_szSharePath)).append("</SharePath>")
				.append("<Pwd>").append(Escape(item.m_szPassword)).append("</Pwd>")
				.append("<Role>").append(item.m_nRole).append("</Role></User>");
		}
		sb.append("</Users>");
		String szConfig;
		int nStart = m_szGWSetting.indexOf("<Users>");
		int nEnd = m_szGWSetting.indexOf("</Users>");
		// Only the first Users block is replaced, and the rest of the stored config is sent as it
		// was; with no Users block, the message carries a Config that holds only the users.
		if (nStart != -1 && nEnd != -1)
			szConfig = m_szGWSetting.substring(0, nStart) + sb + m_szGWSetting.substring(nEnd + "</Users>".length());
		else
			szConfig = "<Config>" + sb + "</Config>";
		String szRet = SubmitRequest("SaveGWConfig", "<UniMSG><Command>SaveGWConfig</Command>" + szConfig + "</UniMSG>");
		return szRet.contains("<Result>OK</Result>") ? 0 : 1;
	}

	/** Sends the message (with the session) to the gateway; returns its reply, "" when there is none. */
	public String SubmitRequest(String command, String xml)
	{
		int nPos = xml.indexOf("</Command>");
		if (nPos != -1)
		{
			nPos += "</Command>".length();
			xml = xml.substring(0, nPos) + "<Session>" + m_szSession + "</Session>" + xml.substring(nPos);
		}
		String szRet = Submit(xml);
		Log.d(TAG, command + ": " + szRet);
		return szRet;
	}

	public void AddUser(String name, String sharePath, String pwd, int role)
	{
		JUserItem item = new JUserItem();
		item.m_szUserName = name;
		item.m_szSharePath = sharePath;
		// The password is hashed before it is stored, so SaveGWConfig sends the hash.
		item.m_szPassword = EncodeMD5(pwd);
		item.m_nRole = role;
		m_lstUsers.add(item);
	}

	public void RemoveUser(JUserItem item)
	{
		m_lstUsers.remove(item);
	}

	public String EncodeMD5(String text)
	{
		return m_pTask.MD5(text);
	}

	public void Clear()
	{
		m_lstUsers.clear();
		m_ServerInfoArray.clear();
		if (m_pTask != null)
			m_pTask.Release();
	}

	private String Submit(String xml)
	{
		// Uses the address and port saved by Login.
		String szRet = m_pTask.SubmitMsg(m_szIP, xml, m_nPort);
		if (szRet == null)
			return "";
		try
		{
			// The native reply carries one byte per char.
			return new String(szRet.getBytes("iso8859-1"), "UTF-8");
		}
		catch (Exception e)
		{
			return szRet;
		}
	}

	private static String GetValue(String xml, String tag)
	{
		int nStart = xml.indexOf("<" + tag + ">");
		int nEnd = xml.indexOf("</" + tag + ">");
		if (nStart == -1 || nEnd == -1)
			return "";
		// Takes the first occurrence: for "<A><Session>x1</Session></A>" and the tag Session, the
		// start is 3, plus 9 gives 12, and the end is 14, which yields "x1".
		return xml.substring(nStart + tag.length() + 2, nEnd);
	}

	private static String Text(Element e, String tag)
	{
		NodeList l = e.getElementsByTagName(tag);
		// Only the first matching descendant is read, and the DOM parser has already decoded its
		// entities.
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	private static String Escape(String s)
	{
		// & is replaced first, so the & in the newly added &lt; and &gt; is not escaped a second
		// time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String Unescape(String s)
	{
		// &amp; is replaced last, so "&amp;lt;" turns into "&lt;" rather than "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
