/*
 * Bridges Java to the native UniTask libraries for messaging with a server and for alarm delivery.
 * Callers fill the static server address, port and login before submitting. SubmitRequest wraps a
 * command and payload in a UniXML envelope, sends it through TASKSubmit1 and re-decodes the reply
 * as UTF-8. Alarms return through the static CallbackAlarm, which rebroadcasts them with the
 * Context stored by SetContext, so SetContext must run before any alarm arrives.
 */
package net.jaldanix.SDK;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class libUniTask 
{
	public static  final String tag = "libUniTask";
	public static String m_strObjectID = "1666";
	public static String m_strServerIP;
	public static int m_nPort;
	public static String m_strUser;
	public static String m_strPwd;
	/**
	 * Static, so only the first SubmitRequest in the process, across all instances, carries
	 * LoginType and AppType; nothing here resets it.
	 */
	private static boolean m_bFirst = true;
	private static int m_nLoginType = 0;
	private static int m_nAppType = 0;
	private Context	m_Context = null;
	
	/**
	 * A missing library is not caught in this initializer, so the class then fails to initialize
	 * and cannot be used.
	 */
	static
	{
		System.loadLibrary("HermesProxy");
		System.loadLibrary("HermesSDK");
		System.loadLibrary("UniTask");
		Log.i(tag, "LoadLibrary   libUniTask Success");
	}	
	
	static	libUniTask	myself;
	
	//native method
	private native void TASKCreate(boolean PartialSSLAuth );
	private native void ALARMCreate(Object weak_this);
	public native String TASKEncodeMD5(String Source);
	private native String TASKSubmit(String ServerIP, String UniMSG, int ServerPort);
	private native String TASKSubmit1(String ServerIP, String UniMSG, int ServerPort);
	public native void TASKRelease();

	public native int ALARMStart(String site_id);
	public native String ALARMSubmit(String ServerIP, String UniMSG, int ServerPort);
	public native String ALARMSubmitHermes(String ServerIP, String UniMSG, int ServerPort, 
			String proxy_server,String proxy_user,String proxy_pwd,
			String verify_cert, String site_id);	
	public native String ALARMGetEvent();
	public native void ALARMRelease();
	
	//CallbackFunction
	public static void CallbackAlarm(int nSDKInstance, String content)
	{
		// Receivers register for the action ALARM_RECEIVE and read the text from the extra
		// ALARM_CONTENT; nSDKInstance is not used.
		Intent intent = new Intent("ALARM_RECEIVE");
		intent.putExtra("ALARM_CONTENT", content);
		LocalBroadcastManager.getInstance(myself.m_Context).sendBroadcast(intent);
	}
	
	public void CreateUniTask(int nParam) 
    {
		// A value of 0 creates the request task, with Common._CVC choosing partial SSL
		// authentication. Any other value creates the alarm context and passes a weak reference,
		// so the native side does not keep this object from being collected.
		if(nParam == 0)  //for everything except Alarm
		{
				if(Common._CVC)
					TASKCreate(true);
				else
					TASKCreate(false);
		}
		else 	//for Alarm
		{
			ALARMCreate(new WeakReference<libUniTask>(this));
		}
    }
	public void Release()
	{
		TASKRelease();
	}
	
	public String SubmitRequest(String strCommand, String strXML) 
	{ 
		UniXML vXML = new UniXML(); 
		
		vXML.addNode(null, "MsgType", "RunOnlineJob"); 
		vXML.addNode(null, "JobProgID", "bs_DBAccess.DBAccess"); 
		vXML.addNode(null, "JobCommand", strCommand); 
		vXML.addNode(null, "JobUniMsg", strXML); 
		vXML.addNode(null, "AuthUser", m_strUser);
		vXML.addNode(null, "AuthPass", m_strPwd);
		// Add LoginType and AppType into message when the request firstly to server
		if (m_bFirst)
		{
			m_bFirst = false;
			vXML.addNode(null, "LoginType", String.valueOf(m_nLoginType));
			vXML.addNode(null, "AppType", String.valueOf(m_nAppType));
		}
		Log.d(tag, "_Port = " + m_nPort); 
		Log.d(tag, "_IP = " + m_strServerIP); 
		String strRet = TASKSubmit1(m_strServerIP, vXML.getXML(), m_nPort); 
		Log.d(tag, "strRet = " + strRet);

		try
		{
			// The native reply holds one byte per char. Encoding it back through ISO-8859-1
			// recovers those bytes, which are then read as UTF-8, so the chars "Ã©" (0xC3 0xA9)
			// become "é".
			strRet = new String(strRet.getBytes("iso8859-1"),"UTF-8");
			Log.d(tag, "strRet = " + strRet); 
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return  strRet;
	}
	public String SubmitMsg(String IP, String UniMSG, int Port)
	{		
		Log.d("UniTask", "szUniMSG = " + UniMSG);
		return TASKSubmit1(IP, UniMSG, Port);
	}
	public String SubmitRequest3(String UniMSG)
	{
		String strRet = TASKSubmit(m_strServerIP, UniMSG, m_nPort);
		
		try
		{			
			// Uses the same byte recovery as SubmitRequest but decodes by locale: CN uses GB2312,
			// TW and HK use Big5, and any other locale keeps the reply as returned.
			if (Common.m_szLocale.equalsIgnoreCase("CN"))
				strRet = new String(strRet.getBytes("iso8859-1"),"gb2312");
			else if (Common.m_szLocale.equalsIgnoreCase("TW") || Common.m_szLocale.equalsIgnoreCase("HK"))
				strRet = new String(strRet.getBytes("iso8859-1"),"big5");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return  strRet;
	}
	
	public void SetContext(Context _oContext)
	{
		myself	=	this;
		myself.m_Context = _oContext;
	}
}
