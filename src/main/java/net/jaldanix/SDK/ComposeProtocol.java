/*
 * Builds the XML request strings of the UniMSG protocol and two HTTP config URLs; none of these
 * methods sends anything, each returns text for the caller to transmit. Most builders share one
 * shape: a RunOnlineJob or ExecParameter outer message naming a server program and command, an
 * inner UniMSG carried as escaped text in JobUniMsg or Parameter, then AuthUser and AuthPass
 * credentials. Every caller-supplied value that is escaped goes through the private escapeXml
 * helper, once for outer elements and twice for inner ones. The instance methods read no shared
 * state and need no call order; only PushRTMP and Relink read the static Common.m_pSDK, which must
 * already hold a login address.
 */
package net.jaldanix.SDK;

import android.net.Uri;

/**
 * Has no fields, so any instance builds the same strings and instances can be shared or created
 * per call.
 */
public class ComposeProtocol
{
	/**
	 * Flat message with no nested job, so each value sits directly in the outer document and is
	 * escaped only once; it differs from Login only in ServiceID A versus C.
	 */
	public String Login_Alarm(String szUserID, String szUserPwd)
	{
		return "<UniMSG><APP>UARGBASIC</APP>" +
				"<ServiceID>A</ServiceID>" +
				"<UserID>" + escapeXml(szUserID) + "</UserID>"+ 
				"<Pass>" + escapeXml(szUserPwd) + "</Pass>" +
				"</UniMSG>";
	}
	
	/**
	 * Carries no MsgType or job, only the AllNode="1" attribute and the two credential elements.
	 */
	public String GetAlarm(String szUserID, String szUserPwd)
	{
		return "<UniMSG AllNode=\"1\">" +
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"</UniMSG>";
	}
	
	/**
	 * Same layout as Login_Alarm but with ServiceID C, so the two must be kept in step when the
	 * credential elements change.
	 */
	public String Login(String szUserID, String szUserPwd)
	{
		return "<UniMSG><APP>UARGBASIC</APP>" +
				"<ServiceID>C</ServiceID>" +
				"<UserID>" + escapeXml(szUserID) + "</UserID>"+ 
				"<Pass>" + escapeXml(szUserPwd) + "</Pass>" +
				"</UniMSG>";
	}
	
	//Load Enviroment IO List
	public String LoadIODeviceList(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID)
	{
		// The inner UniMSG travels as escaped text inside JobUniMsg, so its values are escaped
		// twice: once for the inner document and once for the outer one. Example: "a&b" becomes
		// "a&amp;b", then "a&amp;amp;b"; after the outer parse the inner text reads "a&amp;b",
		// which parses to "a&b". Escaping only once would let a value containing "&" or "<" break
		// the inner message.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>LoadDevice</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;" +
				"&lt;ServiceID&gt;I&lt;/ServiceID&gt;" +
				"&lt;Pwd&gt;"+ escapeXml(escapeXml(szUserMD5Pwd)) +"&lt;/Pwd&gt;" +
				"&lt;UserID&gt;" + escapeXml(escapeXml(szUserID)) + "&lt;/UserID&gt;" +
				"&lt;/UniMSG&gt;</JobUniMsg>" +
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"</UniMSG>";
	}
	
	/**
	 * Follows the nested pattern of LoadIODeviceList with JobCommand LoadVideo and no inner
	 * ServiceID; the inner Pwd takes szUserMD5Pwd while AuthPass takes the plain szUserPwd.
	 */
	public String LoadCameraList(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID)
	{
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
               "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
               "<JobCommand>LoadVideo</JobCommand>"+
               "<JobUniMsg>&lt;UniMSG&gt;"+
               "&lt;Pwd&gt;" + escapeXml(escapeXml(szUserMD5Pwd)) + "&lt;/Pwd&gt;" +
               "&lt;UserID&gt;"+ escapeXml(escapeXml(szUserID)) +"&lt;/UserID&gt;" +
               "&lt;/UniMSG&gt;</JobUniMsg>"+
               "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
               "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+  
               "</UniMSG>";
	}

	/**
	 * Unlike the two list loaders above, the inner Pwd here is filled from szUserPwd, the same
	 * value that goes into AuthPass.
	 */
	public String LoadIOList(String szUserID, String szUserPwd, String szSessionID)
	{
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
             "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
             "<JobCommand>LoadIO</JobCommand>"+
             "<JobUniMsg>&lt;UniMSG&gt;"+
             "&lt;Pwd&gt;" + escapeXml(escapeXml(szUserPwd)) + "&lt;/Pwd&gt;" +
             "&lt;UserID&gt;"+ escapeXml(escapeXml(szUserID)) +"&lt;/UserID&gt;" +
             "&lt;/UniMSG&gt;</JobUniMsg>"+
             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+  
             "</UniMSG>";
	}

	/**
	 * Fixed discovery message with an empty ProductType and no credentials, so there is nothing to
	 * escape.
	 */
	public String BroadcastMSG()
	{
		return "<UniMSG><MsgType>DISCOVERY</MsgType><ProductType></ProductType></UniMSG>";
	}
	
	//LoadUserList
	public String LoadUserList(String szUserID, String szUserPwd, String szSessionID)
	{
		// The inner UniMSG is empty; after the outer parse JobUniMsg holds the text
		// "<UniMSG></UniMSG>" with no filters.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
             "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
             "<JobCommand>LoadUserList</JobCommand>"+
             "<JobUniMsg>&lt;UniMSG&gt;"+
             "&lt;/UniMSG&gt;</JobUniMsg>"+
             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+
             "</UniMSG>";
	}
	
	public String LoadUserDevice(String szUserID, String szUserPwd, String szSessionID, String szOID)
	{
		// szOID is escaped twice because it lands in the inner message. Example: "x<1" becomes
		// "x&lt;1", then "x&amp;lt;1"; the outer parse yields "x&lt;1" and the inner parse "x<1".
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
		           "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
		           "<JobCommand>LoadUserDevice</JobCommand>"+
		           "<JobUniMsg>&lt;UniMSG&gt;"+
		           "&lt;UserOID&gt;" + escapeXml(escapeXml(szOID)) + "&lt;/UserOID&gt;" +
		           "&lt;/UniMSG&gt;</JobUniMsg>" +
		            "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
		            "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+
		            "</UniMSG>";
	}	
	
	/**
	 * Unlike LoadUserList, this job also sends a Timeout of 30 alongside the credentials.
	 */
	public String UpdateUser(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// szJobUniMsg is inserted without escaping, so the caller must pass text that is already
		// valid at the outer level, i.e. an inner UniMSG whose markup is written as &lt; and &gt;.
		// Passing raw "<UniMSG>" would nest real elements under JobUniMsg instead of text.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>UpdateUser</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String LoadHermesInfo(String szUserID, String szUserPwd, String szSessionID)
	{
		// Empty inner message with a Timeout of 30; same shape as LoadMaxCount apart from the
		// command name.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>LoadHermesInfo</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	             "&lt;/UniMSG&gt;</JobUniMsg>" +
	             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
	             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+
	             "<Timeout>30</Timeout>"+
	             "</UniMSG>";
	}
	
	public String UpdateHermes(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// The server command is UpdHermesInfo, not the method name; szJobUniMsg is placed
		// verbatim, under the same pre-escaped rule as UpdateUser.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>UpdHermesInfo</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	//取得最大攝影機數
	public String LoadMaxCount(String szUserID, String szUserPwd, String szSessionID)
	{
		// Sends an empty inner message, so the server takes the count from the authenticated user
		// alone.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>LoadMaxCount</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	//已註冊攝影機數
	public String CountDevice(String szUserID, String szUserPwd, String szSessionID)
	{
		// Same as LoadMaxCount except the command and the absence of a Timeout element.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>CountDevice</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"</UniMSG>";
	}
	
	public String UpdateCamera(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// Maps to the server command UpdateVideo; the inner message comes verbatim from the caller
		// and must already be escaped for the outer document.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>UpdateVideo</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String UpdateIO(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// Same verbatim JobUniMsg pattern as UpdateCamera, with command UpdateIO.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>UpdateIO</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String RemoveCamera(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// Verbatim JobUniMsg with command RemoveCamera; any "<" left unescaped in szJobUniMsg
		// becomes outer markup.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>RemoveCamera</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String DeleteDevice(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// Verbatim JobUniMsg with command DeleteDevice and a Timeout of 30.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>DeleteDevice</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String DeleteVideo(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// Verbatim JobUniMsg with command DeleteVideo; the caller builds and escapes the
		// selection.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>DeleteVideo</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	//搜尋攝影機
	public String SearchCamera(String szUserID, String szUserPwd, String szSessionID)
	{
		// Goes to UniUPNPLib.UniUPNP rather than the database program, and its Timeout of 300 is
		// ten times the 30 used by the database jobs.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniUPNPLib.UniUPNP</JobProgID>" +
				"<JobCommand>ScanAllDevice</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>300</Timeout>" +
				"</UniMSG>";
	}
	
	public String LoadType(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// The server command is LoadDeviceType; the whole inner body is supplied pre-escaped by
		// the caller.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>LoadDeviceType</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	//註冊攝影機
	public String AddCamera(String szUserID, String szUserPwd, String szSessionID, String szJobUniMsg)
	{
		// Maps to server command AddDevice; szJobUniMsg is inserted without escaping.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>AddDevice</JobCommand>" +
				"<JobUniMsg>" +
				szJobUniMsg +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String SearchHerculesCamera(String szUserID, String szUserPwd, String szSessionID)
	{
		// One of three scan variants sharing UniUPNPLib.UniUPNP and a Timeout of 60; only
		// JobCommand (Hercules) differs.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniUPNPLib.UniUPNP</JobProgID>" +
				"<JobCommand>Hercules</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>60</Timeout>" +
				"</UniMSG>";
	}
	
	public String SearchHermesBoxCamera(String szUserID, String szUserPwd, String szSessionID)
	{
		// Scan variant with JobCommand HermesBox; otherwise identical to SearchHerculesCamera.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniUPNPLib.UniUPNP</JobProgID>" +
				"<JobCommand>HermesBox</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>60</Timeout>" +
				"</UniMSG>";
	}
	
	public String SearchUPNPCamera(String szUserID, String szUserPwd, String szSessionID)
	{
		// Scan variant with JobCommand UPNP; otherwise identical to the two above.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniUPNPLib.UniUPNP</JobProgID>" +
				"<JobCommand>UPNP</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>60</Timeout>" +
				"</UniMSG>";
	}
	
	public String LoadRecordPath(String szUserID, String szUserPwd, String szSessionID)
	{
		// JobUniMsg is left fully empty here rather than holding an escaped empty UniMSG as the
		// other no-argument jobs do.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>LoadRecordPath</JobCommand>" +
				"<JobUniMsg></JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String AvailableFreeSpace(String szUserID, String szUserPwd, String szSessionID, String path)
	{
		// Targets UniFileDirLib.UniFileDir; path is escaped twice for the inner message, so
		// "D:\A&B" is sent as "D:\A&amp;amp;B" and arrives as "D:\A&B". Backslashes pass through
		// unchanged.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniFileDirLib.UniFileDir</JobProgID>" +
				"<JobCommand>AvailableFreeSpace</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;Path&gt;" + escapeXml(escapeXml(path)) + "&lt;/Path&gt;" +
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String UpdateRecordPath(String szUserID, String szUserPwd, String szSessionID, String OID, String RecordPath, String AllocateSize, String RecycleType)
	{
		// All four values are strings escaped twice, with no number formatting or range check
		// here; a null argument is sent as the text "null".
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>UpdateRecordPath</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;OID&gt;" + escapeXml(escapeXml(OID)) + "&lt;/OID&gt;" +
	            "&lt;RecordPath&gt;" + escapeXml(escapeXml(RecordPath)) + "&lt;/RecordPath&gt;" +
	            "&lt;AllocateSize&gt;" + escapeXml(escapeXml(AllocateSize)) + "&lt;/AllocateSize&gt;" +
	            "&lt;RecycleType&gt;" + escapeXml(escapeXml(RecycleType)) + "&lt;/RecycleType&gt;" +
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String CreateDirectory(String szUserID, String szUserPwd, String szSessionID, String path)
	{
		// The inner Add flag is fixed at 1; path gets the same double escaping as
		// AvailableFreeSpace.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniFileDirLib.UniFileDir</JobProgID>" +
				"<JobCommand>CreateDirectory</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;Path&gt;" + escapeXml(escapeXml(path)) + "&lt;/Path&gt;" +
	            "&lt;Add&gt;1&lt;/Add&gt;" +
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String GetDrivers(String szUserID, String szUserPwd, String szSessionID)
	{		
		// No inner fields, so the reply depends only on the server side.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniFileDirLib.UniFileDir</JobProgID>" +
				"<JobCommand>GetDrivers</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	//ListDirectory
	public String DirectoryInfo(String szUserID, String szUserPwd, String szSessionID, String path)
	{
		// Same request shape as DirectoryExist, differing only in JobCommand.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniFileDirLib.UniFileDir</JobProgID>" +
				"<JobCommand>DirectoryInfo</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;Path&gt;" + escapeXml(escapeXml(path)) + "&lt;/Path&gt;" +
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String DirectoryExist(String szUserID, String szUserPwd, String szSessionID, String path)
	{
		// Same request shape as DirectoryInfo with command DirectoryExist; path is double-escaped.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>UniFileDirLib.UniFileDir</JobProgID>" +
				"<JobCommand>DirectoryExist</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;"+
	            "&lt;Path&gt;" + escapeXml(escapeXml(path)) + "&lt;/Path&gt;" +
	            "&lt;/UniMSG&gt;</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	public String LoadAlarmList(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID)
	{
		// Server command LoadAlarmConfig with an empty inner message and no Timeout.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
             "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
             "<JobCommand>LoadAlarmConfig</JobCommand>"+
             "<JobUniMsg>&lt;UniMSG&gt;"+
             "&lt;/UniMSG&gt;</JobUniMsg>"+
             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+               
             "</UniMSG>";
	}
	
	public String LoadDeviceDetail(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID)
	{
		// Empty inner message with command LoadDeviceDetail and no Timeout.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
	             "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
	             "<JobCommand>LoadDeviceDetail</JobCommand>"+
	             "<JobUniMsg>&lt;UniMSG&gt;"+
	             "&lt;/UniMSG&gt;</JobUniMsg>"+
	             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
	             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+               
	             "</UniMSG>";
	}	
	
	public String DeleteAlarmConfig(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID, String oid)
	{
		// oid is double-escaped into the inner OID element; passing null sends "null" as the OID.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
             "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
             "<JobCommand>DeleteAlarmConfig</JobCommand>"+
             "<JobUniMsg>&lt;UniMSG&gt;"+
             "&lt;OID&gt;" + escapeXml(escapeXml(oid)) + "&lt;/OID&gt;" +
             "&lt;/UniMSG&gt;</JobUniMsg>"+
             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+                
             "</UniMSG>";
	}
	
	public  String SaveAlarmConfig(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID, String jobUniMsg)
	{
		// jobUniMsg is inserted verbatim and no Timeout is sent, unlike the other verbatim update
		// jobs.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>"+
             "<JobProgID>bs_DBAccess.DBAccess</JobProgID>"+
             "<JobCommand>SaveAlarmConfig</JobCommand>"+
             "<JobUniMsg>"+jobUniMsg+"</JobUniMsg>"+
             "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
             "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>"+                
             "</UniMSG>";
	}
	
	public String PIRUpdate(String szUserID, String szUserPwd, String szUserMD5Pwd, String szSessionID, String jobUniMsg)
	{
		// Uses ExecParameter with a Parameter element instead of RunOnlineJob and JobUniMsg;
		// jobUniMsg is inserted verbatim, so it must already be escaped for the outer document.
		return "<UniMSG><MsgType>ExecParameter</MsgType>" +
				"<Parameter>"+jobUniMsg+"</Parameter>" +
                "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
                "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
                "</UniMSG>";
	}
	
	//PanTiltControl
	public  String DoPTZ(String szUserID, String szUserPwd, String szSessionID, CameraDetailInfo pDevice, String strDegree, String strCmd)
	{
		// Reads fields straight from pDevice, so a null pDevice throws before any text is built,
		// and a null field is sent as "null"; DeviceNode is fixed at 1 and ServiceID at V.
		return "<UniMSG><MsgType>ExecParameter</MsgType>" +
				"<Parameter>&lt;UniMSG&gt;" +
				"&lt;NodeKey&gt;" + escapeXml(escapeXml(pDevice.OID)) + "&lt;/NodeKey&gt;" +
				"&lt;Command&gt;" + escapeXml(escapeXml(strCmd)) + "&lt;/Command&gt;" +
				"&lt;ServiceID&gt;V&lt;/ServiceID&gt;" +
				"&lt;DeviceLib&gt;" + escapeXml(escapeXml(pDevice.DeviceLib)) + "&lt;/DeviceLib&gt;" +
				"&lt;NetworkIP&gt;" + escapeXml(escapeXml(pDevice.NetworkIP)) + "&lt;/NetworkIP&gt;" +
				"&lt;NetworkPort&gt;" + escapeXml(escapeXml(pDevice.NetworkPort)) + "&lt;/NetworkPort&gt;" +
				"&lt;DeviceAccount&gt;" + escapeXml(escapeXml(pDevice.DeviceAccount)) + "&lt;/DeviceAccount&gt;" +
				"&lt;DevicePassword&gt;" + escapeXml(escapeXml(pDevice.DevicePassword)) + "&lt;/DevicePassword&gt;" + 
				"&lt;DeviceNode&gt;1&lt;/DeviceNode&gt;" +
				"&lt;ParentDeviceKey&gt;" + escapeXml(escapeXml(pDevice.ParentDeviceKey)) + "&lt;/ParentDeviceKey&gt;" +
				"&lt;Degree&gt;" + escapeXml(escapeXml(strDegree)) + "&lt;/Degree&gt;" +
                "&lt;Speed&gt;" + escapeXml(escapeXml(strDegree)) + "&lt;/Speed&gt;" +
                "&lt;/UniMSG&gt;</Parameter>" +
                "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
                "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
                "</UniMSG>";
	}
	
	//Parent device key "601" is switched via ExecIO, all others via ExecParameter
	public String SetDO(String szUserID, String szUserPwd, IO_entity ioDev, boolean bState)
	{
		// Both branches overwrite this, so the empty start value is never returned.
		String szRet="";
		// compareTo returning 0 means the two strings are equal; the call is made on
		// m_ioParentDevKey, so a null key throws a NullPointerException.
		if(ioDev.m_ioParentDevKey.compareTo("601")==0)
		{
			// The boolean becomes "1" for on and "0" for off in the OnOff element.
			String szState= (bState==true)?"1":"0";
			// This branch is a flat ExecIO message, so its fields are escaped once; IOStatus is
			// fixed at 0.
			szRet="<UniMSG><MsgType>ExecIO</MsgType>" +
					"<NodeKey>" + escapeXml(ioDev.m_ioOID) +"</NodeKey>" +
					"<Command>SetDO</Command>" +
					"<ParentKey>" + escapeXml(ioDev.m_ioDevOID) + "</ParentKey>" +
					" <OnOff>" + szState + "</OnOff>" +
					"<IOStatus>0</IOStatus>" +
					" <DeviceNode>" + escapeXml(ioDev.m_ioDevNode) + "</DeviceNode>" +
					"<AuthUser>" + escapeXml(szUserID) +"</AuthUser>" +
					"<AuthPass>" + escapeXml(szUserPwd)+"</AuthPass>" +
					"</UniMSG>";
		}
		else
		{
			// In this branch the state is carried by the command name itself, SetDOon or SetDOoff,
			// instead of a separate value.
			String szCmd = (bState==true)?"SetDOon":"SetDOoff";
			// Nests the device fields inside Parameter, so each is escaped twice; ChannelNo is
			// fixed at 1, and this branch adds NewThread="1", which the ExecIO branch does not.
			szRet = "<UniMSG NewThread=\"1\"><MsgType>ExecParameter</MsgType>" +
	                "<Parameter>&lt;UniMSG&gt;" +
	                "&lt;Command&gt;" + szCmd + "&lt;/Command&gt;" + 
	                "&lt;ServiceID&gt;V&lt;/ServiceID&gt;" +
	                "&lt;DeviceLib&gt;"+ escapeXml(escapeXml(ioDev.m_ioDevLib)) + "&lt;/DeviceLib&gt;"  +              
	                "&lt;NetworkIP&gt;"+ escapeXml(escapeXml(ioDev.m_ioNetworkIP)) + "&lt;/NetworkIP&gt;"+ 
	                "&lt;NetworkPort&gt;"+ escapeXml(escapeXml(ioDev.m_ioNetworkPort)) + "&lt;/NetworkPort&gt;"+
	                "&lt;DeviceAccount&gt;"+ escapeXml(escapeXml(ioDev.m_ioDevAcc)) + "&lt;/DeviceAccount&gt;"+
	                "&lt;DevicePassword&gt;"+ escapeXml(escapeXml(ioDev.m_ioDevPwd)) + "&lt;/DevicePassword&gt;"+ 
	                "&lt;DeviceNode&gt;"+ escapeXml(escapeXml(ioDev.m_ioDevNode)) + "&lt;/DeviceNode&gt;" +
	                "&lt;ChannelNo&gt;1&lt;/ChannelNo&gt;" +
	                "&lt;ParentDeviceKey&gt;" + escapeXml(escapeXml(ioDev.m_ioParentDevKey)) +"&lt;/ParentDeviceKey&gt;" +
	                "&lt;/UniMSG&gt;</Parameter>" +
	                "<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
	                "<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
	                "</UniMSG>"; 
		}
		// Holds whichever of the two message forms was chosen by the parent key test.
		return szRet;
	}
	
	//QueryCamera
	public String QueryCamera(String szUserID, String szUserPwd, String szSessionID, String detailOID)
	{
		// detailOID is placed into JobUniMsg without escaping, so the caller passes a complete
		// inner message already escaped for the outer level.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
				"<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
				"<JobCommand>QueryCamera</JobCommand>" +
				"<JobUniMsg>" +
				detailOID +
				"</JobUniMsg>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"<Timeout>30</Timeout>" +
				"</UniMSG>";
	}
	
	//使用UniMSG-取得授權Information
	public String LICinfo()
	{
	    // Fixed message with NodeKey 0 and no credentials; nothing in it depends on input.
	    String szRet = "<UniMSG><MsgType>DispatchMessage</MsgType><NodeKey>0</NodeKey><CmdID>512</CmdID></UniMSG>";
		return szRet;
	}
	
	public String GetOSType(String JobUniMsg)
	{
		// Carries no AuthUser or AuthPass elements, and JobUniMsg is inserted verbatim.
		return "<UniMSG NewThread=\"1\"><MsgType>RunOnlineJob</MsgType>" +
	            "<JobProgID>bs_DBAccess.DBAccess</JobProgID>" +
	            "<JobCommand>GetOSType</JobCommand>" +
	            "<JobUniMsg>" + JobUniMsg + "</JobUniMsg>" +
	            "<Timeout>30</Timeout>" +
	            "</UniMSG>";
	}
	
	public String LoadUBoxState(String szDeviceOID, String szSessionID)
	{
		// Only the NodeKey is filled in, escaped once; the message has no credentials.
		return "<UniMSG><MsgType>GetDO</MsgType><NodeKey>" + escapeXml(szDeviceOID) + "</NodeKey></UniMSG>";
	}		
	
	public String GetBasicInfo(String szUserID, String szUserPwd, String szSessionID, CameraListLoadType cameraListLoadType)
	{
		// ServiceID comes from cameraListLoadType instead of the fixed V used by DoPTZ, and
		// CodeName is always empty; each field is double-escaped and a null one is sent as "null".
		return "<UniMSG><MsgType>ExecParameter</MsgType>" +
				"<Parameter>&lt;UniMSG&gt;" + 
				"&lt;Command&gt;GetBasicInfo&lt;/Command&gt;" + 
				"&lt;CodeName&gt;&lt;/CodeName&gt;" + 
				"&lt;ServiceID&gt;" + escapeXml(escapeXml(cameraListLoadType.ServiceID)) + "&lt;/ServiceID&gt;" +
				"&lt;DeviceLib&gt;" + escapeXml(escapeXml(cameraListLoadType.DeviceLib)) + "&lt;/DeviceLib&gt;" + 
				"&lt;NetworkIP&gt;" + escapeXml(escapeXml(cameraListLoadType.NetworkIP)) + "&lt;/NetworkIP&gt;" + 
				"&lt;NetworkPort&gt;" + escapeXml(escapeXml(cameraListLoadType.NetworkPort)) + "&lt;/NetworkPort&gt;" + 
				"&lt;DeviceAccount&gt;" + escapeXml(escapeXml(cameraListLoadType.DeviceAccount)) + "&lt;/DeviceAccount&gt;" + 
				"&lt;DevicePassword&gt;" + escapeXml(escapeXml(cameraListLoadType.DevicePassword)) + "&lt;/DevicePassword&gt;" + 
				"&lt;/UniMSG&gt;" + 
				"</Parameter>" + 
				"<AuthUser>" + escapeXml(szUserID) + "</AuthUser>" +
				"<AuthPass>" + escapeXml(szUserPwd) + "</AuthPass>" +
				"</UniMSG>";		
	}

	
	//Builds the camhub config URL on the logged-in server
	protected static String PushRTMP(int No, String url)
	{
		String URL = Common.m_pSDK.Login_IP+ ":" + Common.m_pSDK.Login_Port;
		return "http://" + URL + "/camhub/config?action=PushRTMP&DeviceOID=" + No + "&URL=" + Uri.encode(url);
	}
	
	protected static String Relink()
	{
		// Same host and port source as PushRTMP; the action takes no parameters.
		String URL = Common.m_pSDK.Login_IP+ ":" + Common.m_pSDK.Login_Port;
		return "http://" + URL + "/camhub/config?action=RelinkConfig";
	}
	
	/**
	 * Escapes the five XML special characters so a value can sit inside element text or an
	 * attribute. A null argument goes through String.valueOf and becomes the four letters "null",
	 * so a missing field is sent as that text, not as an empty element. Example: "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeXml(Object value)
	{
		String s = String.valueOf(value);
		// The starting capacity matches the input length; the builder grows when entities longer
		// than one character are appended.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				// The loop scans the input once and never re-reads what it appended, so a single
				// call does not escape its own entities; the double escaping in the builders comes
				// from calling this twice.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				// All other characters, including backslashes and non-ASCII text, are copied
				// unchanged.
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
