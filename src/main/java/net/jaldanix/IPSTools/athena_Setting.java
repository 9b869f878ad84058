package net.jaldanix.IPSTools;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import android.util.Log;

/**
 * Client of the Athena file-sharing gateway (UE host, port 8016). The gateway transport is not
 * implemented yet: Login fails and the Get/Save calls leave the data as it is.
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

	private String m_szIP = "";
	private int m_nPort = 0;

	public static class JUserItem
	{
		public String m_szUserName = "";
		public String m_szSharePath = "";
		public String m_szPassword = "";
		public int m_nRole = 0;
	}

	public void InitSDK()
	{
	}

	public int Login(String ip, int port, String user, String pwd)
	{
		m_szIP = ip;
		m_nPort = port;
		Log.w(TAG, "Login: gateway transport not available");
		return -1;
	}

	public void GetGWConfig()
	{
	}

	public void GetGWType()
	{
	}

	public void LoadUsersList()
	{
	}

	public int SaveGWConfig()
	{
		return -1;
	}

	public String SubmitRequest(String command, String xml)
	{
		return "";
	}

	public void AddUser(String name, String sharePath, String pwd, int role)
	{
		JUserItem item = new JUserItem();
		item.m_szUserName = name;
		item.m_szSharePath = sharePath;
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
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public void Clear()
	{
		m_lstUsers.clear();
		m_ServerInfoArray.clear();
	}
}
