/*
 * Android Application subclass that works as the client SDK for a video-management server. It logs
 * in, builds UniMSG XML requests through ComposeProtocol or by joining tags inline, sends them
 * with libUniTask.SubmitMsg, and reads the replies either through SAX content handlers or straight
 * from the response string. State is shared through public fields and lists: credentials and
 * m_szSession go into the requests, and LoadDeviceList and LoadDeviceDetail fill the lists that
 * the alarm, IO and camera-add methods later search for names and OIDs. Playback links PlayView
 * objects, one FullScreen and MediaAVCodec decoders by list index, so the order of SetPlayView
 * calls fixes the instance numbers that the stc callbacks and Decoding use. Long tasks such as
 * login, relink, camera query and the live-show steps each start a ProcessingThread, stored in
 * Arr_Thread at the slot of its thread type. InitSDK must run before any request method, because
 * it creates m_pTask, m_pMD5 and the thread slots.
 */
package net.jaldanix.SDK;

import android.annotation.SuppressLint;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.api.client.auth.oauth2.Credential;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.jaldanix.MediaAVCodec.Enum_MediaAVCodec;
import net.jaldanix.MediaAVCodec.MediaAVCodec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SDKInterface extends Application
{
	public static final String tag = "SDKInterface";
	public int			g_nHermesPort;
	public int			g_nHermesPort2;
	public SurfaceView	m_surFullScreenHW;
	/**
	 * Caps the usable number of play views: m_allFPS is sized from this value and CheckFPS writes
	 * one slot per PlayView index, so at most four PlayViews fit the FPS array.
	 */
	public final int MAX_SUPPORT_CAMERA_NUMBER = 4;
	public libVideoPlayer	m_pMedia = null;
	public libUniTask		m_pTask = null;
	public libUniMD5 		m_pMD5 = null;
	private String			m_szMD5Pwd = "";
	
	private File			m_pLogFile = null;
	/**
	 * Session string passed to ComposeProtocol and copied into dispatch messages; it starts empty
	 * and GetSessionID returns it unchanged.
	 */
	private String			m_szSession = "";	
	
	/**
	 * Camera detail list, cleared by LoadDeviceList and ClearSDK. LoadDeviceType reads it to drop
	 * search results that are already known (same IP and port), and LoadDeviceDetail reads it to
	 * find PIR-capable cameras.
	 */
	public ArrayList <CameraDetailInfo>			m_DeviceDetailArray = new ArrayList<CameraDetailInfo>();
	/**
	 * A view's index in this list is its instance number in stcVideoCB, Decoding, CheckFPS and the
	 * visibility Handler, and also the index of its decoder in m_ArrMediaAVCodecs; SetPlayView
	 * appends entries.
	 */
	public ArrayList <PlayView>					m_PlayViewArray = new ArrayList<PlayView>();
	public ArrayList							m_ServerInfoArray = new ArrayList();
	public ArrayList							m_UserListArray = new ArrayList();
	/**
	 * Raw search results; LoadDeviceType walks this list and pairs entry i with entry i of
	 * m_CameraListLoadTypeArray.
	 */
	public ArrayList <CameraListDetailInfo>		m_CameraListArray = new ArrayList<CameraListDetailInfo>();
	public ArrayList <CameraListLoadType>		m_CameraListLoadTypeArray = new ArrayList<CameraListLoadType>();
	/**
	 * Candidates collected by LoadDeviceType, append only and not cleared by ClearSDK;
	 * AddCamera(ArrayList) and AddCameraJobUniMSG(int) address entries by position.
	 */
	public ArrayList <CameraListLoadType>		m_CameraAddList = new ArrayList<CameraListLoadType>();
	public ArrayList <RecordPathDetailInfo>		m_RecordPathList = new ArrayList<RecordPathDetailInfo>();
	
	public ArrayList <CameraDetailInfo>			m_IO_DeviceList = new ArrayList<CameraDetailInfo>();

	public ArrayList <AlarmTrigger>			m_AlarmList = new ArrayList<AlarmTrigger>();
	/**
	 * Flat device detail list built by LoadDeviceDetail; LoadAlarmConfig, UpdateIO,
	 * UpdateIOData_JobUniMsg and SaveAlarmConfig search it by DeviceDetailOID, DeviceOID or
	 * DeviceKey.
	 */
	public ArrayList <DeviceDetailInfo>			m_AlarmDeviceDetail = new ArrayList<DeviceDetailInfo>();
	public ArrayList<String> m_DirList = new ArrayList<String>();
	public ArrayList<String> m_DriverList = new ArrayList<String>();
	/**
	 * Hermes settings shared by LoadHermesInfo's parser, UpdateHermesData (which overwrites fields
	 * before sending) and ClearSDK (which resets them).
	 */
	public HermesDetailInfo 	m_HermesDDSInfo = new HermesDetailInfo();
	
	/**
	 * Set only by LoginViaIP. SubmitMessagesHandler sends nothing while it is false, so every
	 * handler-based load must come after LoginServer or LoginViaIP; SetPlayView also passes the
	 * value on to each new view.
	 */
	private boolean				m_bViaIP = false;
	public String				m_strEncodetype = "UTF-8";
	public int					m_nDeviceSupport = 0;
	private boolean				m_bHermesProxyStart = false;
	
	public String				m_szServerIP = "";
	public int					m_nServerPort = 8000;
	
	public boolean				m_bHaveAlarmEvent = true;
	
	public String				m_InfoSvr_Name = "";
	public String				m_InfoSvr_OID = "";	
	public String				m_InfoSvr_Ver = "";
		
	public String				g_strStaticPort = "0";
	public String				g_strProxyListenPort = "6011";

	public String				m_szUserID = "";
	public String				m_szUserPwd = "";
	public int					m_nFSwidth = 0;
	public int					m_nFSheight = 0;
	
	public String				m_strNetworkType = "";
	public String				m_strCarrierName = "";
	public WifiManager			m_pWifiManager = null;
	
	public ComposeProtocol  	m_pCompose = new ComposeProtocol();
	
	/**
	 * Static, so every SDKInterface instance shares it. InitSDK builds the native objects only
	 * while it is false, and ClearSDK sets it back to false.
	 */
	public static boolean 		isInit = false;
	public int	nSrch_ALL = 0;
	public boolean isScreenMinimized = false;
	/**
	 * Hardware decoders built by Init_MediaAVCodec: entry i belongs to PlayView i, and the entry
	 * at index m_PlayViewArray.size() belongs to the full-screen view.
	 */
	public ArrayList<MediaAVCodec> m_ArrMediaAVCodecs = new ArrayList<MediaAVCodec>();
	/**
	 * Set to true by InitSDK on API level 17 and newer; no method in this class sets it back to
	 * false.
	 */
	public boolean isHWCodecDecode = false;
	public boolean isFullScreenMode =false;
	public ServerPortInfo oSvrPortInfo_UE = new ServerPortInfo(8000, 9300);
	public ServerPortInfo oSvrPortInfo_HISB = new ServerPortInfo(8013, 9527);
	public ServerPortInfo oSvrPortInfo_HWSS = new ServerPortInfo(8080, 9529);
	public ServerPortInfo oSvrPortInfo_UniVCG = new ServerPortInfo(8019, 9519);
	/**
	 * The array order fixes the keys AddMapSvrPort assigns in m_mapPort: 0 for UE, 1 for HISB, 2
	 * for HWSS and 3 for UniVCG.
	 */
	public ServerPortInfo arrSvrPortInfo[] = new ServerPortInfo[]{oSvrPortInfo_UE, oSvrPortInfo_HISB, oSvrPortInfo_HWSS, oSvrPortInfo_UniVCG};
	
	/**
	 * Port pairs keyed by array position; the SuppressLint annotation silences the lint hint
	 * suggesting a SparseArray for Integer keys.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,ServerPortInfo> m_mapPort = new HashMap<Integer,ServerPortInfo>();
	
	public String				m_szHMProxyXML = "";
	public String				m_szLocalProxyIP = "127.0.0.1";
	public String				m_szLocalProxyPort = "6011";
	public CallBackFun          m_pCallBackFun = null;
	public UserListCallBackFun m_pUserListCallBackFun = null;
	/**
	 * LoadDeviceType checks this flag between search results; setting it to true ends the loop
	 * early and keeps that run's results out of m_CameraAddList.
	 */
	public boolean				interrupt_searchcamera = false;
	public boolean				m_bShowFPS = true;
	/**
	 * Latest FPS for each PlayView index; InitSDK zeroes it and CheckFPS refreshes it.
	 */
	public int[]				m_allFPS=new int[MAX_SUPPORT_CAMERA_NUMBER];
	/**
	 * Decode flag applied to PlayViews outside full screen; the view shown in full screen gets
	 * m_bSingleViewFullDecode instead.
	 */
	public boolean				m_bFullDecode = true;
	public boolean				m_bSingleViewFullDecode = true;
	/**
	 * Full-screen viewport size that Decoding uses for aspect-ratio fitting; both start at 1, so
	 * the ratio division has a non-zero divisor before a caller sets real values.
	 */
	public int viewer_width = 1;
	public int viewer_height = 1;
	public String g_strHermesServer = "";
	public String g_strHermesID = "";
	public String g_strHermesPwdMD5 = "";
	public String g_strDeviceName = "";
	public String g_strOwnerID = "";
	public boolean				m_bEnableAudio = true;
	
	public FullScreen			m_pFullScreen = null;
	/**
	 * PlayView whose device DoPTZ controls and whose instance stcAudioCB sends audio to; DoPTZ
	 * requires it to be set.
	 */
	public PlayView				m_pCurrPlayView = null;
	
	/**
	 * LoadIOList clears do_list and GetUBoxStatus writes output states into its entries; ClearSDK
	 * clears both IO lists.
	 */
	public List <IO_entity> do_list = new ArrayList<IO_entity>();
	public List <DI_entity> di_list = new ArrayList<DI_entity>();
	
	/**
	 * Filled by JSON_Parser_QueryCamera. Get_DeviceArrayList returns this same list object, so
	 * callers see later refreshes and the clear done by CLEAR_Device_INFO.
	 */
	protected ArrayList<CameraNode_Info> Arr_Device = new ArrayList<CameraNode_Info>();
	
	public ArrayList<CameraNode_Info> Get_DeviceArrayList(){
		return this.Arr_Device;
	}
	
	public void CLEAR_Device_INFO(){
		this.Arr_Device.clear();
	}
	
	//---------------------------------------------------------------------------------------
																			//youtube
	protected String GOOGLE_OAUTH2_CODE = "";
	protected String GOOGLE_OAUTH2_URL = "";
	protected Credential CREDENTIAL = null ;																	
	protected String YouTube_ProjectID = "youtube-cmdline-listbroadcasts-sample";
																			
	/**
	 * One slot per ProcessingThread.ENUM_THREADTYPE value, created in InitSDK. Each Do_ method
	 * replaces the slot at its type's ordinal, and Get_ProcessingState and Kill read it, so all of
	 * them need InitSDK to have run first.
	 */
	protected ArrayList<ProcessingThread> Arr_Thread = new ArrayList<ProcessingThread>();
	protected ArrayList<YouTube_LiveShow> Arr_LiveShow = new ArrayList<YouTube_LiveShow>();
	
	protected ArrayList<YouTube_Parameter> 		Arr_LiveShow_DetailList = new ArrayList<YouTube_Parameter>();
	protected String INSIDE_VAR_BroadCast = "";
	protected String INSIDE_VAR_LiveStream = "";
	protected String INSIDE_VAR_HPPT_QUERY_RESULT = "";
	public YouTube_LiveShow Get_YouTube_Instance(int pos) {return YouTube_Instance(pos);}
	/**
	 * Throws IndexOutOfBoundsException for a position outside Arr_LiveShow.
	 */
	protected YouTube_LiveShow YouTube_Instance(int pos){
		return Arr_LiveShow.get(pos);
	}

	
	public ArrayList<YouTube_Parameter> Get_YouTubeChannel_ArrayList(){
		return this.Arr_LiveShow_DetailList;
	}
	
	public int Get_YouTubeChannel_Amount() {return this.Arr_LiveShow_DetailList.size();}
	//---------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------
																			//init
	public void InitSDK()
	{
		// Checked on every call, even when already initialised, so the hardware-decode flag
		// follows the running API level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			isHWCodecDecode = true;
		}
		// One-time block: creates the task and player objects, one ProcessingThread placeholder
		// per thread type (giving set(ordinal) in the Do_ methods a slot to replace), the port map
		// and zeroed FPS counters. A repeat call before ClearSDK changes nothing else.
		if(!isInit)
		{
			Log.d("Tag", "============InitSDK===============");
			isInit=true;
			Log.d("Tag", "-----------libUniTask----------");
			m_pTask = new libUniTask();
			m_pTask.CreateUniTask(0);
			
			Log.d("Tag", "----------libVideoPlayer----------");
			
			m_pMedia = new libVideoPlayer(this);
			m_pMedia.InitSDK();
			// m_pMD5 is kept by ClearSDK, so it is created here only when absent.
			if(m_pMD5==null)
			{
				m_pMD5 = new libUniMD5();
			}
			for(int i=0 ; i<ProcessingThread.ENUM_THREADTYPE.values().length ; i++){
				this.Arr_Thread.add(new ProcessingThread());
			}
			
			AddMapSvrPort(arrSvrPortInfo);
			m_UserListArray.clear();
			for(int i=0 ; i<m_allFPS.length ; i++){
				m_allFPS[i] = 0;
			}
		}
	}
	
	public void ClearSDK()
	{
		Log.d("Tag", "***********ClearSDK**********");

		// The native task and player are released and set to null, so EncodeMD5 returns the
		// password unchanged until InitSDK runs again.
		if(m_pTask!=null)
		{
			m_pTask.Release();
			m_pTask=null;
		}
		
		if(m_pMedia!=null)
		{
			m_pMedia.SDKCleanup();
			m_pMedia=null;
		}
		
		// Closes and removes the head element size() times, which leaves the decoder list empty.
		for(int i=m_ArrMediaAVCodecs.size() ; i>0 ; i--){
			if( m_ArrMediaAVCodecs.get(0) != null ){
				m_ArrMediaAVCodecs.get(0).Close();
			}
			m_ArrMediaAVCodecs.remove(0);
		}
		
		// i stays at 0 throughout: remove(i--) makes it -1 and the loop's i++ brings it back to 0,
		// so each pass releases and removes the current head. With three views the head is removed
		// three times, then size() is 0 and the loop ends.
		for(int i=0 ; m_PlayViewArray.size()>0; i++)
		{
			PlayView p = m_PlayViewArray.get(i);
			if(p!=null)
			{
				p.Release();
			}
			m_PlayViewArray.remove(i--);
		}
		
		m_PlayViewArray.clear();
		
		m_DeviceDetailArray.clear();
		m_UserListArray.clear();
		m_CameraListArray.clear();		
		m_CameraListLoadTypeArray.clear();
		
		m_HermesDDSInfo.reset();
		
		di_list.clear();
		do_list.clear();
		// Clearing isInit lets the next InitSDK rebuild the task and player. Arr_Thread is not
		// cleared here, so that rebuild appends more slots after the existing ones, while ordinal
		// lookups keep reaching the first set.
		isInit = false;
	}
	//---------------------------------------------------------------------------------------
	
	public String EncodeMD5(String szPwd)
	{
		String szRet=szPwd;
		// Returns szPwd as given when m_pTask is null (before InitSDK or after ClearSDK);
		// otherwise returns the digest computed by m_pMD5.
		if(m_pTask!=null)
		{
			szRet=m_pMD5.EncodeMD5(szPwd);
		}			
		return szRet;
	}
	//---------------------------------------------------
	public int LoginServer(String szServerIP,int nServerPort,String szUserID,String szUserPwd)
	{
		// Passes straight through; the integer result comes from ParseLoginResponse in LoginViaIP.
		return LoginViaIP(szServerIP,nServerPort,szUserID,szUserPwd);
	}
	//---------------------------------------------------
	public int LoginViaIP(String szServerIP,int nServerPort,String szUserID,String szUserPwd)
	{
		Log.e(tag,"-------------LoginVia IP-------------");
		int nRet=-1;

		String szLogin="";
		String szRetMsg="";
		
		// Marks the session as direct-IP. This flag is what lets SubmitMessagesHandler send
		// anything at all.
		m_bViaIP=true;

		m_szServerIP=szServerIP;
		m_nServerPort=nServerPort;
		m_szUserID=szUserID;
		m_szUserPwd=szUserPwd;
		
		// The MD5 digest is stored in Common.strUserMD5Pwd, which getRecord later sends as its Pwd
		// node. m_pMD5 must already exist, so InitSDK has to come first or this line throws
		// NullPointerException.
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		Common.strUserMD5Pwd=szMD5pwd;
		// The Login_ fields keep the server IP and the plain password, while port and user ID are
		// set to 8888 and admin whatever the arguments are.
		Login_IP = m_szServerIP;
		Login_Port = "8888";
		Login_ID = "admin";
		Login_PWD = m_szUserPwd;
		
		try 
		{
			UniXML vXml=new UniXML();
			vXml.addNode(null, "UserID", szUserID);
			vXml.addNode(null, "Pwd", szMD5pwd);
			// SubmitRequest works from static libUniTask fields, so they must be set before the
			// call; getRecord also reads m_strUser from here.
			libUniTask.m_strUser=m_szUserID;
			libUniTask.m_strPwd=m_szUserPwd;
			libUniTask.m_strServerIP=m_szServerIP;
			libUniTask.m_nPort=m_nServerPort;
			
			szRetMsg=m_pTask.SubmitRequest("Login", vXml.getXML());
		} 
		catch (Exception ex) 
		{
			// Any exception leaves szRetMsg empty, which ParseLoginResponse turns into -1.
			ex.printStackTrace();
		}

		Log.i(tag, m_szServerIP+"\n"+m_nServerPort+"\n"+m_szUserID+"\n"+szLogin);
		Log.i(tag, szRetMsg);
		
		nRet=ParseLoginResponse(szRetMsg);

		return nRet;
	}
	public String GetSessionID(){
		return m_szSession;
	}
	

	//---------------------------------------------------
	public void LoadDeviceList()
	{
		// Both lists are emptied first, so a failed or empty reply leaves them empty rather than
		// holding stale entries.
		m_IO_DeviceList.clear();
		m_DeviceDetailArray.clear();
		
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		
		// The IO device list is requested before the camera list. Each reply goes to its own SAX
		// handler, and both requests carry the plain password as well as the MD5 one.
		String szMsg=m_pCompose.LoadIODeviceList(m_szUserID,m_szUserPwd,szMD5pwd,m_szSession);
		Log.i(tag, "Input: "+szMsg);
		
		DeviceContentHandler contentHandler1=new DeviceContentHandler();
		contentHandler1.SetParam(this);
		SubmitMessagesHandler(szMsg, contentHandler1);  			
		
		szMsg=m_pCompose.LoadCameraList(m_szUserID,m_szUserPwd,szMD5pwd,m_szSession);
		Log.i(tag, "Input: "+szMsg);
		
		CameraDetailContentHandler contentHandler2=new CameraDetailContentHandler();
		contentHandler2.SetParam(this);
		SubmitMessagesHandler(szMsg, contentHandler2);  
	}
	//---------------------------------------------------

	public void appendLog(String text)
	{       
		// The File object is created once and then reused; the path has no leading slash, so it is
		// resolved against the process working directory.
		if(m_pLogFile == null)
		{
			m_pLogFile = new File("sdcard/eLookViewerLog.file");
		}
		
		String szCurrentDate= DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
		// Each line has the form '[date time] text', with the date formatted by the default
		// locale's date-time format.
		String szLog="["+szCurrentDate+"] "+text;
		
		// A failed creation is only printed; the FileWriter below then tries to open the file
		// anyway, and its IOException is also only printed.
		if (!m_pLogFile.exists())
		{
			try
			{
				m_pLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try
		{
			//BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(m_pLogFile, true)); 
			buf.append(szLog);
			buf.newLine();
			buf.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	//---------------------------------------------------
	public void checkNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		 
		// With no active network, or an active one that is not connected, both fields are set to
		// 'na'.
		if ( info == null || !info.isConnected() )
		{
			m_strNetworkType="na";
			m_strCarrierName="na";
		}
		else
		{
			if ( info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				m_strNetworkType="WiFi";
				
				m_strCarrierName="na";
			}
			else
			{
				// Any connected type other than Wi-Fi is reported as '3G', and the carrier name
				// comes from TelephonyManager.
				m_strNetworkType="3G";
		
				TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				m_strCarrierName=manager.getNetworkOperatorName();
			}
		}
	}
	public void ClearMapPort(){
		m_mapPort.clear();
	}
	public void AddMapSvrPort(ServerPortInfo arrPortInfo[]){
		// Clears the map first, then keys each entry by its array position; an empty array leaves
		// the map empty.
		ClearMapPort();

		for (int i = 0; i < arrPortInfo.length; i++)
		{
			m_mapPort.put(i,arrPortInfo[i]);
		}
	}

	//---------------------------------------------------
	private void SubmitMessagesHandler(String szMsg, Object contentHandler)
	{  			
		// The response stays empty unless m_bViaIP is set; parsing an empty string then fails with
		// a SAXException that is only printed.
		String szRet = "";
		if(m_bViaIP)
		{
			szRet=m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort);
		}

		Log.i(tag, "Return : "+Integer.toString(szRet.length()));
		Log.i(tag, "Return : "+szRet);
 		
		try 
		{
			// Builds a non-validating, namespace-unaware parser with a new factory on every call,
			// so separate calls share no parser state.
			SAXParserFactory factory=SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			SAXParser   parser=factory.newSAXParser();
			XMLReader   reader=parser.getXMLReader();
			try
			{
				// Turns off external general and parameter entities so that a DOCTYPE in a reply
				// cannot pull in outside resources. Parsers that do not know these features throw
				// SAXException, which is swallowed, and parsing goes ahead.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// parser does not know these features, parse as before
			}

			// contentHandler must implement ContentHandler; any other object fails here with a
			// ClassCastException, which is not caught.
			reader.setContentHandler((ContentHandler) contentHandler);

			Log.i(tag, "Output: "+szRet);
			
			InputSource inputSource = new InputSource(new StringReader(szRet));
		
			reader.parse(inputSource);
		} catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
		} catch (SAXException e) {
			System.out.println("SAXException: " + e.getMessage());
		} catch (ParserConfigurationException e){
			System.out.println("ParserConfigurationException: " + e.getMessage());
		}
	}
	//---------------------------------------------------
	// returns 0 on success, 9805 when the account is already online, -1 on other errors
	private int ParseLoginResponse(String szResponse)
	{
		// Starts at success: a reply without 'msgtype', a reply with an empty msgno, or a type
		// other than E or W all yield 0.
		int nRet=0;
		Log.i(tag, "***ParseLoginResponse*** "+szResponse);
		if(szResponse.isEmpty()==true)
			nRet=-1;
		else if(szResponse.indexOf("msgtype")>=0)
		{
			UniXML vXML=new UniXML(szResponse);

			String strMsgNo=vXML.queryAttribute("", "msgno");
			if(strMsgNo.isEmpty()==false)
			{
				String strMsgType=vXML.queryAttribute("", "msgtype");
				if(strMsgType.equalsIgnoreCase("E") || strMsgType.equalsIgnoreCase("W"))
				{
					// Type and number are joined before the search: type 'E' with msgno '9805'
					// gives 'E9805', which contains 9805 and returns 9805, while 'W1234' returns
					// -1.
					strMsgType+=strMsgNo;

					if(strMsgType.contains("9805")==true)
						nRet=9805;
					else
						nRet=-1;
				}
			}
		}
		
		return nRet;
	}
	
	/**
	 * Uses a plain string search, not XML parsing, and returns the text between the first '<tag>'
	 * and the first '</tag>'. For '<R><DOStatus>1010</DOStatus></R>' and 'DOStatus' it returns
	 * '1010'. A start tag at index 0, a missing tag, or a tag carrying attributes gives an empty
	 * string.
	 */
	private String getXMLValueByTag( String szXML, String szTagName )
	{
		String szRet="";
	
		String szStarttag="<"+szTagName+">";
		String szEndtag="</"+szTagName+">";
	
		int nLen=szStarttag.length();
		
		int nPos=0, nPos2=0;
		
		nPos=szXML.indexOf(szStarttag);				
		if(nPos>0)
		{			
			nPos2=szXML.indexOf(szEndtag);				
			if(nPos2>0)
			{			
				szRet=szXML.substring(nPos+nLen, nPos2);
			}
		}
	
		return szRet;
	}

	public void SetCallBack(CallBackFun p){
		this.m_pCallBackFun = p;
	}
	public void SetUserListCallBack(UserListCallBackFun p)
	{
		this.m_pUserListCallBackFun =p;
	}
	public void LoadUserList()
	{
		// Replies are parsed by UserDetailContentHandler; this method does not clear
		// m_UserListArray, which only InitSDK and ClearSDK clear.
		String szUserListQuery=m_pCompose.LoadUserList(m_szUserID,m_szUserPwd,m_szSession);
		UserDetailContentHandler userDetailContentHandler=new UserDetailContentHandler();
		userDetailContentHandler.SetParam(this);
		SubmitMessagesHandler(szUserListQuery, userDetailContentHandler);  
	}
	public String LoadUserDevice(String user_oid)
	{
		// Returns the raw reply string; UpdateUserSetting_JobUniMsg embeds it as the UserDevice
		// element.
		String szUserDeviceQuery=m_pCompose.LoadUserDevice(m_szUserID,m_szUserPwd,m_szSession,user_oid);
		return m_pTask.SubmitMsg(m_szServerIP, szUserDeviceQuery, m_nServerPort);
	}
	
	public String UpdateUserSetting_JobUniMsg(UserDetailInfo _user, String _userID, String _userPass) {
		String szQueryUpdate = "";
		// The fetched device XML is escaped one level deeper ('&amp;lt;') than the outer message.
		// After the server decodes the UniMSG once, the UserDevice content still reads as escaped
		// text rather than nested tags.
		String loadUserDevices = LoadUserDevice(_user.OID);
		loadUserDevices = loadUserDevices.replace("<", "&amp;lt;");
		loadUserDevices = loadUserDevices.replace(">", "&amp;gt;");
		szQueryUpdate += make_tag_element("OID", _user.OID);
		szQueryUpdate += make_tag_element("UserID", _userID);
		// FullName is filled with the login ID, and Pwd carries the MD5 of the new password, not
		// the plain one.
		szQueryUpdate += make_tag_element("FullName", _userID);
		szQueryUpdate += make_tag_element("Pwd", m_pMD5.EncodeMD5(_userPass));
		szQueryUpdate += make_tag_element("Email", _user.Email);
		szQueryUpdate += make_tag_element("StartTime", _user.StartTime);
		szQueryUpdate += make_tag_element("EndTime", _user.EndTime);
		szQueryUpdate += make_tag_element("GroupID", _user.GroupID);
		szQueryUpdate += make_tag_element("UserDevice", loadUserDevices);
		szQueryUpdate = make_tag_element("UniMSG", szQueryUpdate);
		// Only '<' and '>' are replaced and '&' is left alone, which is what keeps the inner
		// '&amp;lt;' one level deeper than the outer '&lt;'; an '&' inside a field value also
		// passes through as it is.
		szQueryUpdate = szQueryUpdate.replace("<", "&lt;");
		szQueryUpdate = szQueryUpdate.replace(">", "&gt;");
		Log.d(tag, "UpdateUserSetting_JobUniMsg = " + szQueryUpdate);
		return szQueryUpdate;
	}
	
	/**
	 * Wraps _element without escaping it; callers escape the finished string.
	 * make_tag_element("A", "b") gives '<A>b</A>'.
	 */
	private String make_tag_element(String _tag, String _element) {
		return "<" + _tag + ">" + _element + "</" + _tag + ">";
	}

	/**
	 * Sends up to three messages in order: the user update, a dispatch with CmdID 409 on node 2,
	 * and, only when the edited ID is admin (case-insensitive), a dispatch with CmdID 516 carrying
	 * the new plain password. The method returns the reply to the last message sent, so the reply
	 * to the update itself is only logged.
	 */
	public String UpdateUserData(UserDetailInfo _user, String _userID,
			String _userPass) {
		String JobUniMsg = UpdateUserSetting_JobUniMsg(_user, _userID, _userPass);
		String notifyDataChange = "";
		String szUserUpdateQuery = m_pCompose.UpdateUser(m_szUserID,m_szUserPwd,m_szSession,JobUniMsg);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szUserUpdateQuery, m_nServerPort);
		Log.d(tag, "UpdateUserData1 = " + szMsg);
		notifyDataChange += make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange += make_tag_element("NodeKey", "2");
		notifyDataChange += make_tag_element("CmdID", "409");
		notifyDataChange += make_tag_element("AuthUser", m_szUserID);
		notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange += make_tag_element("Timeout", "30");
		notifyDataChange = make_tag_element("UniMSG", notifyDataChange);
		szMsg = m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		Log.d(tag, "UpdateUserData2 = " + szMsg);

		if (_userID.equalsIgnoreCase("admin")) {
			notifyDataChange = "";
			notifyDataChange += make_tag_element("MsgType", "DispatchMessage");
			notifyDataChange += make_tag_element("NewPwd", _userPass);
			notifyDataChange += make_tag_element("NodeKey", "1");
			notifyDataChange += make_tag_element("CmdID", "516");
			notifyDataChange += make_tag_element("AuthUser", m_szUserID);
			notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
			notifyDataChange += make_tag_element("Timeout", "30");
			notifyDataChange = make_tag_element("UniMSG", notifyDataChange);
			szMsg = m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
			Log.d(tag, "UpdateUserData3 = " + szMsg);
		}
		return szMsg;
	}

	public void LoadHermesInfo()
	{
		String szHermesInfoQuery=m_pCompose.LoadHermesInfo(m_szUserID,m_szUserPwd,m_szSession);
		HermesDetailContentHandle hermesDetailContentHandle=new HermesDetailContentHandle();
		hermesDetailContentHandle.SetParam(this);
		SubmitMessagesHandler(szHermesInfoQuery, hermesDetailContentHandle);  
	}
	
	public String UpdateHermesData_JobUniMsg()
	{
		// Serialises the current m_HermesDDSInfo fields, including ExternalPort and EnableStatic,
		// which UpdateHermesData leaves as they were loaded, then escapes the whole message once.
		String szQueryUpdate="";	
		szQueryUpdate += make_tag_element("RoleID", m_HermesDDSInfo.RoleID);
		szQueryUpdate += make_tag_element("RoleType", m_HermesDDSInfo.RoleType);
		szQueryUpdate += make_tag_element("RoleName", m_HermesDDSInfo.RoleName);
		szQueryUpdate += make_tag_element("Enabled", m_HermesDDSInfo.Enabled);
		szQueryUpdate += make_tag_element("ExternalPort", m_HermesDDSInfo.ExternalPort);
		szQueryUpdate += make_tag_element("EnableStatic", m_HermesDDSInfo.EnableStatic);
		szQueryUpdate += make_tag_element("Pwd", m_HermesDDSInfo.Pwd);		
		szQueryUpdate=make_tag_element("UniMSG", szQueryUpdate);
		
		szQueryUpdate=szQueryUpdate.replace("<", "&lt;");
		szQueryUpdate=szQueryUpdate.replace(">", "&gt;");
		return szQueryUpdate;
		
	}
	public String UpdateHermesData(String _enableHermes, String _HermesID, String _HermesPass,String _HermesDeviceName,String _RoleType) {
		// m_HermesDDSInfo is changed before anything is sent, so it holds the new values even if
		// the server rejects them; Pwd is stored as the MD5 digest.
		m_HermesDDSInfo.Enabled = _enableHermes;
		m_HermesDDSInfo.RoleID = _HermesID;
		m_HermesDDSInfo.Pwd =m_pMD5.EncodeMD5(_HermesPass);
		m_HermesDDSInfo.RoleName = _HermesDeviceName;
		m_HermesDDSInfo.RoleType = _RoleType;
		String JobUniMsg = UpdateHermesData_JobUniMsg();
		
		String szHermesUpdateQuery = m_pCompose.UpdateHermes(m_szUserID,m_szUserPwd,m_szSession,JobUniMsg);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szHermesUpdateQuery, m_nServerPort);
		Log.d(tag, "UpdateHermesData1 = " + szMsg);
		// A dispatch with CmdID 422 on node 0 follows the update, and its reply is what the method
		// returns.
		String notifyDataChange="";
		notifyDataChange+=make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange+=make_tag_element("NodeKey", "0");
		notifyDataChange+=make_tag_element("CmdID", "422");
		notifyDataChange+=make_tag_element("AuthUser", m_szUserID);
		notifyDataChange+=make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange+=make_tag_element("Timeout", "30");
		notifyDataChange+=make_tag_element("SessionID", m_szSession);
		notifyDataChange=make_tag_element("UniMSG",notifyDataChange);
		szMsg=m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		Log.d(tag, "UpdateHermesData2 = "+szMsg);
		return szMsg;
	}
	
	public String LoadMaxCount()
	{
	
		// Returns the raw reply and leaves parsing to the caller; CountDevice below works the same
		// way.
		String szMaxCountQuery = m_pCompose.LoadMaxCount(m_szUserID,m_szUserPwd,m_szSession);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szMaxCountQuery, m_nServerPort);
		Log.d(tag, "UpdateUserData1 = " + szMsg);
		return szMsg;
	}
	public String CountDevice()
	{
		String szCountDeviceQuery = m_pCompose.CountDevice(m_szUserID,m_szUserPwd,m_szSession);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szCountDeviceQuery, m_nServerPort);
		Log.d(tag, "UpdateUserData1 = " + szMsg);
		return szMsg;
	}
	
	public String UpdateCameraData_JobUniMsg(CameraDetailInfo _device,
			String _camearName, boolean _recodeVideo) {
		// The boolean becomes SchdRecordMethod '1' or '0'. The fields sit inside a Video element,
		// and the device's StreamXML is escaped one level deeper than the outer message, as in the
		// user update. The debug log prints the message before the final escaping, so it shows
		// readable XML.
		String recodevideo = "0";
		if (_recodeVideo) {
			recodevideo = "1";
		}
		String szQueryUpdate = "";
		szQueryUpdate += make_tag_element("DeviceOID", _device.DeviceOID);
		szQueryUpdate += make_tag_element("OID", _device.DeviceDetailOID);
		szQueryUpdate += make_tag_element("DeviceName", _camearName);
		
		szQueryUpdate += make_tag_element("DevicePort", _device.DevicePort);
		szQueryUpdate += make_tag_element("DeviceNode", _device.DeviceNode);
		szQueryUpdate += make_tag_element("DeviceKey", _device.DeviceKey);
		szQueryUpdate += make_tag_element("SchdRecordMethod", recodevideo);
		
		String streamXML_tmp = _device.StreamXML;
		streamXML_tmp = streamXML_tmp.replace("<", "&amp;lt;");
		streamXML_tmp = streamXML_tmp.replace(">", "&amp;gt;");
		szQueryUpdate += make_tag_element("StreamXML", streamXML_tmp);
		szQueryUpdate = make_tag_element("Video", szQueryUpdate);
		
		szQueryUpdate = make_tag_element("UniMSG", szQueryUpdate);
		Log.d(tag, "UpdateCameraData_JobUniMsg = " + szQueryUpdate);
		szQueryUpdate = szQueryUpdate.replace("<", "&lt;");
		szQueryUpdate = szQueryUpdate.replace(">", "&gt;");
		return szQueryUpdate;
	}
	public String UpdateCamera(CameraDetailInfo _device,
			String _camearName, boolean _recodeVideo) {
		
		// Saves the camera, then calls NotifyCameraChange with isDelete_device false, which sends
		// all three dispatch messages; the method returns the last dispatch reply.
		String JobUniMsg = UpdateCameraData_JobUniMsg(_device, _camearName,
				_recodeVideo);
		String szQueryUpdate = m_pCompose.UpdateCamera(m_szUserID, m_szUserPwd,
				m_szSession, JobUniMsg);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szQueryUpdate,
				m_nServerPort);
		Log.d(tag, "UpdateCameraData1 = " + szMsg);
		szMsg = NotifyCameraChange(false, _device.DeviceOID,
				_device.DeviceDetailOID);
		Log.d(tag, "UpdateCameraData2 = " + szMsg);
		return szMsg;
	}
	
	public String UpdateIOData_JobUniMsg() {
		// Builds one IO element for each device detail entry whose DeviceKey is '203'. The name is
		// 'Switch' plus that entry's index in m_AlarmDeviceDetail, not a running count, so entries
		// at indices 2 and 5 become Switch2 and Switch5. With no such entries the result is an
		// escaped, empty UniMSG.
		int i = 0;
		String szQueryUpdate = "",szQueryUpdate_final="";
		for (i = 0; i < m_AlarmDeviceDetail.size(); i++) {
	
			DeviceDetailInfo _device = m_AlarmDeviceDetail.get(i);
			if (_device.DeviceKey.equals("203")) {
				szQueryUpdate = "";
				
				szQueryUpdate += make_tag_element("DeviceOID", _device.DeviceOID);
				szQueryUpdate += make_tag_element("OID", _device.DeviceDetailOID);
				
				szQueryUpdate += make_tag_element("DeviceName", "Switch"+String.valueOf(i));
				szQueryUpdate = make_tag_element("IO", szQueryUpdate);
				
				szQueryUpdate_final+=szQueryUpdate;
			}
		}
		szQueryUpdate_final = make_tag_element("UniMSG", szQueryUpdate_final);
		Log.d(tag, "UpdateCameraData_JobUniMsg = " + szQueryUpdate_final);
		szQueryUpdate_final = szQueryUpdate_final.replace("<", "&lt;");
		szQueryUpdate_final = szQueryUpdate_final.replace(">", "&gt;");
		return szQueryUpdate_final;
	}
	public String UpdateIO(String _deviceOid,String _newDeviceName) {
	
		// Renames only key-203 entries whose DeviceOID matches, each to _newDeviceName plus its
		// index in m_AlarmDeviceDetail. The update is sent even when nothing matched, followed by
		// a dispatch with CmdID 103 to _deviceOid with Gateway Y, and that dispatch reply is
		// returned.
		String JobUniMsg = "",szQueryUpdate;
		int i = 0;	
				
		for (i = 0; i < m_AlarmDeviceDetail.size(); i++) {
			DeviceDetailInfo _device = m_AlarmDeviceDetail.get(i);
			if (_device.DeviceOID.equals(_deviceOid) && _device.DeviceKey.equals("203")) {
				szQueryUpdate = "";
				szQueryUpdate += make_tag_element("DeviceOID", _device.DeviceOID);
				szQueryUpdate += make_tag_element("OID", _device.DeviceDetailOID);
				
				szQueryUpdate += make_tag_element("DeviceName", _newDeviceName+String.valueOf(i));
				szQueryUpdate = make_tag_element("IO", szQueryUpdate);
				
				JobUniMsg+=szQueryUpdate;
			}
		}
		
		JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
		Log.d(tag, "UpdateCameraData_JobUniMsg = " + JobUniMsg);
		JobUniMsg = JobUniMsg.replace("<", "&lt;");
		JobUniMsg = JobUniMsg.replace(">", "&gt;");
		szQueryUpdate = m_pCompose.UpdateIO(m_szUserID, m_szUserPwd,
				m_szSession, JobUniMsg);
		
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szQueryUpdate,
				m_nServerPort);
		Log.d(tag, "UpdateCameraData1 = " + szMsg);
		String notifyDataChange = "";
		notifyDataChange += make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange += make_tag_element("NodeKey", _deviceOid);
		notifyDataChange += make_tag_element("CmdID", "103");
		notifyDataChange += make_tag_element("AuthUser", m_szUserID);
		notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange += make_tag_element("Gateway", "Y");
		notifyDataChange += make_tag_element("SessionID",m_szSession);
		notifyDataChange = make_tag_element("UniMSG",notifyDataChange);
		szMsg = m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		
		Log.d(tag, "UpdateCameraData2 = " + szMsg);

		return szMsg;
	}

	public String RemoveCamera(CameraDetailInfo _device) {
		// Sends only the DeviceDetailOID, then calls NotifyCameraChange with isDelete_device true,
		// which skips the CmdID 350 dispatch and sends the 321 and 303 ones.
		String JobUniMsg = "";
		JobUniMsg = JobUniMsg
				+ "<DeviceDetailOID>" + _device.DeviceDetailOID + "</DeviceDetailOID>";
		JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
		JobUniMsg = JobUniMsg.replace("<", "&lt;");
		JobUniMsg = JobUniMsg.replace(">", "&gt;");
		String szQueryUpdate = m_pCompose.RemoveCamera(m_szUserID,
				m_szUserPwd, m_szSession, JobUniMsg);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szQueryUpdate,
				m_nServerPort);
		Log.d(tag, "RemoveCameraData1 = " + szMsg);
		szMsg = NotifyCameraChange(true, _device.DeviceOID,
				_device.DeviceDetailOID);
		Log.d(tag, "RemoveCameraData2 = " + szMsg);
		return szMsg;
	}
	public String DeleteDevice(CameraDetailInfo _device,String _CmdID)
	{
		// The dispatch command ID comes from the caller rather than being fixed; the delete reply
		// is only logged and the dispatch reply is returned.
		String JobUniMsg = "";
		JobUniMsg = JobUniMsg
				+ "<OID>" + _device.DeviceOID + "</OID>";
		JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
		JobUniMsg = JobUniMsg.replace("<", "&lt;");
		JobUniMsg = JobUniMsg.replace(">", "&gt;");
		String szQueryUpdate = m_pCompose.DeleteDevice(m_szUserID,
				m_szUserPwd, m_szSession, JobUniMsg);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szQueryUpdate,
				m_nServerPort);
		Log.d(tag, "RemoveCameraData1 = " + szMsg);
		
		String notifyDataChange="";
		notifyDataChange+=make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange+=make_tag_element("NodeKey", _device.DeviceOID);
		notifyDataChange+=make_tag_element("CmdID", _CmdID);
		notifyDataChange+=make_tag_element("AuthUser", m_szUserID);
		notifyDataChange+=make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange+=make_tag_element("Gateway", "Y");
		notifyDataChange+=make_tag_element("SessionID", m_szSession);
		notifyDataChange=make_tag_element("UniMSG",notifyDataChange);
		szMsg=m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		
		return szMsg;
	}
	public String DeleteVideo(CameraDetailInfo _device)
	{
		// Removes a single device detail entry: sends the delete request, then a dispatch with
		// CmdID 303 to the entry's DeviceDetailOID with a 30 second timeout, and returns that
		// dispatch reply.
		String JobUniMsg = "";	
		String notifyDataChange="",szMsg="";
		JobUniMsg += make_tag_element("DeviceDetailOID", _device.OID);
		JobUniMsg += make_tag_element("DevicePort", _device.DevicePort);
		JobUniMsg += make_tag_element("DeviceNode", _device.DeviceNode);
		
		JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
		JobUniMsg = JobUniMsg.replace("<", "&lt;");
		JobUniMsg = JobUniMsg.replace(">", "&gt;");
		String szQueryUpdate = m_pCompose.DeleteVideo(m_szUserID,
				m_szUserPwd, m_szSession, JobUniMsg);
		szMsg = m_pTask.SubmitMsg(m_szServerIP, szQueryUpdate,
				m_nServerPort);
		Log.d(tag, "RemoveCameraData1 = " + szMsg);
		
		
		notifyDataChange="";
		notifyDataChange+=make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange+=make_tag_element("NodeKey", _device.DeviceDetailOID);
		notifyDataChange+=make_tag_element("CmdID", "303");
		notifyDataChange+=make_tag_element("AuthUser", m_szUserID);
		notifyDataChange+=make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange+=make_tag_element("SessionID", m_szSession);
		notifyDataChange+=make_tag_element("Timeout", "30");
		notifyDataChange=make_tag_element("UniMSG",notifyDataChange);
		szMsg=m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		
		Log.d(tag, "RemoveCameraData2 = "+szMsg);
		return szMsg;
	}
	public String NotifyCameraChange(Boolean isDelete_device, String _deviceOID,
			String _detailDetailOID) {
		// Dispatch order: CmdID 350 on node 0 (only when isDelete_device is false), then CmdID 321
		// to the device OID with Gateway Y, then CmdID 303 to the detail OID. Replies to the first
		// two are discarded and the 303 reply is returned. isDelete_device is a Boolean, so
		// passing null throws NullPointerException at the comparison.
		String notifyDataChange = "";
		if (isDelete_device == false)
		{
			notifyDataChange += make_tag_element("MsgType", "DispatchMessage");
			notifyDataChange += make_tag_element("NodeKey", "0");
			notifyDataChange += make_tag_element("CmdID", "350");
			notifyDataChange += make_tag_element("AuthUser", m_szUserID);
			notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
			notifyDataChange += make_tag_element("SessionID", m_szSession);
			notifyDataChange += make_tag_element("Timeout", "30");
			notifyDataChange = make_tag_element("UniMSG", notifyDataChange);
			m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		}
		
		notifyDataChange = "";
		notifyDataChange += make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange += make_tag_element("NodeKey", _deviceOID);
		notifyDataChange += make_tag_element("CmdID", "321");
		notifyDataChange += make_tag_element("AuthUser", m_szUserID);
		notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange += make_tag_element("Gateway", "Y");
		notifyDataChange += make_tag_element("SessionID", m_szSession);
		notifyDataChange = make_tag_element("UniMSG", notifyDataChange);
		m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
		
		notifyDataChange = "";
		notifyDataChange += make_tag_element("MsgType", "DispatchMessage");
		notifyDataChange += make_tag_element("NodeKey", _detailDetailOID);
		notifyDataChange += make_tag_element("CmdID", "303");
		notifyDataChange += make_tag_element("AuthUser", m_szUserID);
		notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
		notifyDataChange += make_tag_element("SessionID", m_szSession);
		notifyDataChange += make_tag_element("Timeout", "30");
		notifyDataChange = make_tag_element("UniMSG", notifyDataChange);
		return m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
	}

	public void SearchCamera(){
		// SearchCamera, SearchHerculesCamera, SearchHermesBoxCamera and SearchUPNPCamera differ
		// only in the ComposeProtocol query; all of them parse the reply with
		// CameraListDetailContentHandle.
		String szSearchQuery=m_pCompose.SearchCamera(m_szUserID,m_szUserPwd,m_szSession);
		CameraListDetailContentHandle cameraListDetailContentHandle=new CameraListDetailContentHandle();
		cameraListDetailContentHandle.SetParam(this);
		SubmitMessagesHandler(szSearchQuery, cameraListDetailContentHandle); 
	}
		
	public String QueryCameraDetail(String detailOID) {
		String JobUniMsg = "";

		// JobUniMsg is written already escaped, matching what make_tag_element plus the
		// '&lt;'/'&gt;' replacement would produce; an empty detailOID yields an empty UniMSG, and
		// a null one throws NullPointerException.
		if (!detailOID.equals("")) {
			JobUniMsg = "&lt;UniMSG&gt;&lt;DeviceOID&gt;" + detailOID
					+ "&lt;/DeviceOID&gt;&lt;/UniMSG&gt;";
		} else {
			JobUniMsg = "&lt;UniMSG&gt;&lt;/UniMSG&gt;";
		}
		String szCameraQuery = m_pCompose.QueryCamera(m_szUserID,
				m_szUserPwd, m_szSession, JobUniMsg);
		String szMsg = m_pTask.SubmitMsg(m_szServerIP, szCameraQuery,
				m_nServerPort);
		Log.d(tag, "UpdateUserData1 = " + szMsg);
		return szMsg;
	}
	
	
	private int http_post(String v_strURL,String v_userid,String v_userpassword,ReturnString r_ReturnString1)
	{		
		// Sends an HTTP GET, not a POST, with a preemptive Basic authorisation header built from
		// the given user and password. It returns the HTTP status code, or -1 when the request
		// fails before a status arrives. Only a 200 reply stores its body in r_ReturnString1,
		// which is first reset to empty. Other statuses close the body and throw an IOException
		// that the catch below swallows, so the status code is still returned.
		int nResult=-1;
		Log.i("","http_post(), strURL="+v_strURL);

		r_ReturnString1.strResponse="";
		HttpClient		httpclient;
		httpclient = new DefaultHttpClient();
		
		//submit GET
		HttpGet request = new HttpGet(v_strURL);
		
		try {
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(v_userid, v_userpassword);
			
	        BasicScheme basicAuth = new BasicScheme();
			
		    Header authHeader = basicAuth.authenticate(creds, request);
		    request.addHeader(authHeader);
			
			HttpResponse response = httpclient.execute(request);

			StatusLine statusLine = response.getStatusLine();
			nResult=statusLine.getStatusCode();
			if (nResult == HttpStatus.SC_OK) {

				// Store the output to string
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				String responseString = out.toString();
				out.close();
				
				Log.i("","http request OK, responseString="+responseString);
				
				r_ReturnString1.strResponse=responseString;
				
			} else if(nResult == HttpStatus.SC_UNAUTHORIZED) {
				Log.i("","http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
				
				//Close the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
				
			} else {
				Log.i("","http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
				
				//Close the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return nResult;
	}
	
	public void LoadDeviceType()
	{
		// First pass sends one load-type query per search result and stops early once
		// interrupt_searchcamera is set. Entry i of m_CameraListLoadTypeArray is taken as the type
		// for search result i: if the array still has no entry i after the reply, an empty
		// CameraListLoadType is appended as a filler; otherwise that entry is completed from the
		// search result.
		int i = 0, j = 0;
		for (i = 0; i < m_CameraListArray.size() && !interrupt_searchcamera; i++) {
			String JobUniMsg = "";

			CameraListDetailInfo item = m_CameraListArray.get(i);			
			JobUniMsg = JobUniMsg
					+ "<DeviceMaker>" + item.ManufacturerName	//Camera Brand
					+ "</DeviceMaker>";
			JobUniMsg = JobUniMsg
					+ "<DeviceModel>" + item.ModelNumber	//Camera Model
					+ "</DeviceModel>";
			JobUniMsg = JobUniMsg
					+ "<DeviceKey>" + item.DeviceKey	//Camera type value
					+ "</DeviceKey>";
			
			// Each query carries the maker, model and key of one search result, escaped once.
			JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
			
			JobUniMsg = JobUniMsg.replace("<", "&lt;");
			JobUniMsg = JobUniMsg.replace(">", "&gt;");
			String szLoadTypeQuery=m_pCompose.LoadType(m_szUserID,m_szUserPwd,m_szSession,JobUniMsg);
			CameraListLoadTypeContentHandle cameraListLoadTypeContentHandle=new CameraListLoadTypeContentHandle();
			cameraListLoadTypeContentHandle.SetParam(this);
			SubmitMessagesHandler(szLoadTypeQuery, cameraListLoadTypeContentHandle);  
		
			if(i>=m_CameraListLoadTypeArray.size())
			{
				m_CameraListLoadTypeArray.add(new CameraListLoadType());
			}
			else
			{			
				CameraListLoadType item2 = m_CameraListLoadTypeArray.get(i);
				
				item2.NetworkIP = item.IP;
				
				// Key-628 entries without a MAC fetch it from the device: a GET to its config CGI
				// as admin with an empty password. The reply is read as 'key=value' lines, and
				// Network.Interface.I1.Active.MACAddress gives the MAC with colons removed, so
				// '00:11:22:33:44:55' becomes '001122334455'. Any status other than 200 leaves Mac
				// empty.
				if(item.Mac.equals("") && item2.DeviceKey.equals("628"))
				{
					boolean bOK = false;
					String strIpcamPassword="";

		    		String strURL="http://"+item.IP+"/asp/config.cgi?action=list&group=Network.Interface.I1,Network.Wireless";
		    		
					ReturnString rs1=new ReturnString();
					int nResult = http_post(strURL,"admin",strIpcamPassword, rs1 );
					if(nResult==HttpStatus.SC_OK)
					{
						bOK = true;
					}
					
					if( bOK ){
						String[] arrayTmp = rs1.strResponse.split("\n");
						for (int k=0; k<arrayTmp.length; k++) {
							
							String[] array2 = arrayTmp[k].split("=");
							
							if(array2[0].equals("Network.Interface.I1.Active.MACAddress")) {

								Log.i("","found! Mac="+array2[1]);
								
								item.Mac = array2[1].replaceAll(":", "");
								
								break;
							}
						}
					}
				}
				
				// Colons are stripped here as well, for MACs that came with the search result.
				item2.MacAddress = item.Mac.replace(":", "");
				
				String[] ip_array = item.IP.split("\\.");
				
//              ip_array 需要 4 筆資料，才會做後續設定 
				if(ip_array.length < 4) {
					Log.d(tag,"IP = "+ item.IP);
				} else {

					item2.DeviceName = item2.DeviceName + "-"+ip_array[3]; //last 0~255 ip address
				}

				m_CameraListLoadTypeArray.set(i, item2);
			}
		}				
		// drop empty entries and those already in the device list
		for (i = 0; i < m_DeviceDetailArray.size(); i++) {

			CameraDetailInfo d = m_DeviceDetailArray.get(i);

			// Walks backwards so that remove(j) does not shift entries not yet visited. Removal
			// happens only inside the loop over m_DeviceDetailArray, so when that list is empty
			// even the all-empty filler entries stay.
			for (j = m_CameraListLoadTypeArray.size() - 1; j > -1; j--) {			
				
				CameraListLoadType item = m_CameraListLoadTypeArray.get(j);
										
				if(
					item.NetworkIP.equalsIgnoreCase("")==true && item.NetworkPort.equalsIgnoreCase("")==true && item.DeviceKey.equalsIgnoreCase("")==true
					){
					m_CameraListLoadTypeArray.remove(j);
				} else {
					// Matching is exact on the IP and port strings, so a candidate with the same
					// IP and a different port is kept.
					if (d.NetworkIP.equals(item.NetworkIP)
							&& d.NetworkPort.equals(item.NetworkPort)
							) {						
						m_CameraListLoadTypeArray.remove(j);
					}
				}
			}
		}
		Log.d(tag, "interrupt_searchcamera = "+interrupt_searchcamera);
		// An interrupted run adds nothing; a completed run appends, so results from repeated
		// searches pile up in m_CameraAddList.
		if(interrupt_searchcamera == false)
		{
			m_CameraAddList.addAll(m_CameraListLoadTypeArray);
		}
	}
	public String AddCameraJobUniMSG(int _position) {
		// Builds one unescaped Device element from m_CameraAddList at _position; the caller wraps
		// and escapes it. A position outside the list throws IndexOutOfBoundsException.
		String szQueryUpdate = "";
		CameraListLoadType _deviceType = m_CameraAddList.get(_position);
		szQueryUpdate += make_tag_element("ServiceID",_deviceType.ServiceID);
		szQueryUpdate += make_tag_element("NetworkIP", _deviceType.NetworkIP);
		szQueryUpdate += make_tag_element("NetworkPort", _deviceType.NetworkPort);
		szQueryUpdate += make_tag_element("DeviceAccount",_deviceType.DeviceAccount);
		szQueryUpdate += make_tag_element("DevicePassword",_deviceType.DevicePassword);
		szQueryUpdate += make_tag_element("MacAddress", _deviceType.MacAddress);//MacAddress without _
		szQueryUpdate += make_tag_element("DeviceKey",_deviceType.DeviceKey);
		szQueryUpdate += make_tag_element("DeviceLib", _deviceType.DeviceLib);
		szQueryUpdate += make_tag_element("DeviceName",_deviceType.DeviceName);
		szQueryUpdate += make_tag_element("ConnectType", _deviceType.ConnectType);
		szQueryUpdate += make_tag_element("RoleName",_deviceType.RoleName);
		szQueryUpdate += make_tag_element("ONVIF",_deviceType.ONVIF);
		szQueryUpdate += make_tag_element("StreamXML",_deviceType.StreamXML);
		return make_tag_element("Device", szQueryUpdate);
	}
	public String AddCameraJobUniMSG(CameraListLoadType _deviceType) {
		// Same tags in the same order as the position overload, but taken from the given object
		// instead of m_CameraAddList.
		String szQueryUpdate = "";

		szQueryUpdate = szQueryUpdate
				+ "<ServiceID>"+_deviceType.ServiceID+"</ServiceID>";
		szQueryUpdate = szQueryUpdate
				+ "<NetworkIP>"+_deviceType.NetworkIP +"</NetworkIP>";
		szQueryUpdate = szQueryUpdate
				+ "<NetworkPort>"+_deviceType.NetworkPort+"</NetworkPort>";
		szQueryUpdate = szQueryUpdate
				+ "<DeviceAccount>"+_deviceType.DeviceAccount+"</DeviceAccount>";
		szQueryUpdate = szQueryUpdate
				+ "<DevicePassword>"+_deviceType.DevicePassword+"</DevicePassword>";
		szQueryUpdate = szQueryUpdate
				+ "<MacAddress>"+_deviceType.MacAddress+"</MacAddress>";//MacAddress without _
		szQueryUpdate = szQueryUpdate
				+ "<DeviceKey>"+_deviceType.DeviceKey+"</DeviceKey>";
		szQueryUpdate = szQueryUpdate
				+ "<DeviceLib>"+_deviceType.DeviceLib+"</DeviceLib>";
		szQueryUpdate = szQueryUpdate
				+ "<DeviceName>"+_deviceType.DeviceName+"</DeviceName>";
		szQueryUpdate = szQueryUpdate
				+ "<ConnectType>"+_deviceType.ConnectType+"</ConnectType>";
		szQueryUpdate = szQueryUpdate
				+ "<RoleName>"+_deviceType.RoleName+"</RoleName>";
		szQueryUpdate = szQueryUpdate
				+ "<ONVIF>"+_deviceType.ONVIF+"</ONVIF>";
		szQueryUpdate = szQueryUpdate
				+ "<StreamXML>"+_deviceType.StreamXML+"</StreamXML>";
		return make_tag_element("Device", szQueryUpdate);
	}

	public String AddCamera(ArrayList<Boolean> _positionlist) {
		// Entry i of _positionlist selects entry i of m_CameraAddList, so the flags must follow
		// that list's order and must not outnumber it. All selected devices go in one request;
		// when none is selected nothing is sent and the result is empty. After the add, a dispatch
		// with CmdID 350 on node 0 is sent and its reply only logged; the add reply is returned.
		String JobUniMsg = "";
		String notifyDataChange = "";
		String szMsg = "",szQuery;
		for (int i = 0; i < _positionlist.size(); i++) {
			if (_positionlist.get(i)) {
				JobUniMsg = JobUniMsg + AddCameraJobUniMSG(i);
			}
		}
		if (JobUniMsg.equals("") == false) {
			JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
			JobUniMsg = JobUniMsg.replace("<", "&lt;");
			JobUniMsg = JobUniMsg.replace(">", "&gt;");
			szQuery = m_pCompose.AddCamera(m_szUserID, m_szUserPwd,
					m_szSession, JobUniMsg);
			Log.d(tag, "Addcamera = " + szQuery);
			szMsg = m_pTask.SubmitMsg(m_szServerIP, szQuery,
					m_nServerPort);
			Log.d(tag, "AddCameraData1 = "+szMsg);
			notifyDataChange += make_tag_element("MsgType",	"DispatchMessage");
			notifyDataChange += make_tag_element("NodeKey", "0");
			notifyDataChange += make_tag_element("CmdID", "350");
			notifyDataChange += make_tag_element("AuthUser", m_szUserID);
			notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
			notifyDataChange += make_tag_element("SessionID",m_szSession);
			notifyDataChange += make_tag_element("Timeout", "30");
			notifyDataChange = make_tag_element("UniMSG",notifyDataChange);
			String NotifyszMsg = m_pTask.SubmitMsg(m_szServerIP,notifyDataChange, m_nServerPort);
			
			Log.d(tag, "AddCameraData2 = " + NotifyszMsg);
		}
		return szMsg;
	}
	public String AddCamera(CameraListLoadType _deviceType,String _CmdID) {
		String JobUniMsg = "";
		String notifyDataChange = "",NodeKey="";
		String szMsg = "", NotifyszMsg="";
		JobUniMsg = AddCameraJobUniMSG(_deviceType);
		JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
		JobUniMsg = JobUniMsg.replace("<", "&lt;");
		JobUniMsg = JobUniMsg.replace(">", "&gt;");
		String szQuery = m_pCompose.AddCamera(m_szUserID, m_szUserPwd,
				m_szSession, JobUniMsg);
		Log.d(tag, "Addcamera = " + szQuery);
		szMsg = m_pTask.SubmitMsg(m_szServerIP, szQuery,
				m_nServerPort);
		Log.d(tag, "AddCameraData1 = "+szMsg);
		// The text between '<DeviceOID>' and '</DeviceOID>' becomes the NodeKey of a dispatch that
		// uses the caller's command ID, so a reply containing '<DeviceOID>57</DeviceOID>' gives
		// NodeKey '57'. Without the closing tag, end is -1 and the method returns an empty string
		// without sending a dispatch.
		int start=szMsg.indexOf("<DeviceOID>")+"<DeviceOID>".length();
		int end=szMsg.indexOf("</DeviceOID>");
		if(start!=-1&&end!=-1){
			NodeKey = szMsg.substring(start,end);
			notifyDataChange="";
			notifyDataChange+=make_tag_element("MsgType", "DispatchMessage");
			notifyDataChange+=make_tag_element("NodeKey", NodeKey);
			notifyDataChange+=make_tag_element("CmdID", _CmdID);
			notifyDataChange+=make_tag_element("Gateway", "Y");
			notifyDataChange+=make_tag_element("AuthUser", m_szUserID);
			notifyDataChange+=make_tag_element("AuthPass", m_szUserPwd);
			notifyDataChange+=make_tag_element("SessionID", m_szSession);
			notifyDataChange+=make_tag_element("Timeout", "30");
			notifyDataChange=make_tag_element("UniMSG",notifyDataChange);
			NotifyszMsg=m_pTask.SubmitMsg(m_szServerIP, notifyDataChange, m_nServerPort);
			Log.d(tag, "AddCameraData2 = "+NotifyszMsg);
		}else
			szMsg = "";
		return szMsg;
	}
	
	public String AddUBox2(String _IP,String _DeviceName ){
		// Registers an IO box by IP with fixed fields (key 601, library di_UBoxIO, port 103, no
		// account) and dispatch command 101, and returns whatever AddCamera(type, cmd) returns.
		CameraListLoadType device_type=new CameraListLoadType();
		String strCmdId="101";
		
		device_type.ServiceID ="I";
		device_type.NetworkIP = _IP ;
		device_type.NetworkPort = "103";
		device_type.DeviceAccount = "";
		device_type.DevicePassword = "";
		device_type.MacAddress = "";
		device_type.DeviceKey ="601";
		device_type.DeviceLib ="di_UBoxIO";
		device_type.DeviceName = _DeviceName;
		device_type.ConnectType ="I";
		device_type.RoleName ="";
		device_type.ONVIF ="";
		device_type.StreamXML="";
		return AddCamera(device_type,strCmdId);
	}
	
	public void SearchHerculesCamera(){
		String szSearchQuery=m_pCompose.SearchHerculesCamera(m_szUserID,m_szUserPwd,m_szSession);
		CameraListDetailContentHandle cameraListDetailContentHandle=new CameraListDetailContentHandle();
		cameraListDetailContentHandle.SetParam(this);
		SubmitMessagesHandler(szSearchQuery, cameraListDetailContentHandle);  
	}
	public void SearchHermesBoxCamera(){
		String szSearchQuery=m_pCompose.SearchHermesBoxCamera(m_szUserID,m_szUserPwd,m_szSession);
		CameraListDetailContentHandle cameraListDetailContentHandle=new CameraListDetailContentHandle();
		cameraListDetailContentHandle.SetParam(this);
		SubmitMessagesHandler(szSearchQuery, cameraListDetailContentHandle);  
	}
	public void SearchUPNPCamera(){
		String szSearchQuery=m_pCompose.SearchUPNPCamera(m_szUserID,m_szUserPwd,m_szSession);
		CameraListDetailContentHandle cameraListDetailContentHandle=new CameraListDetailContentHandle();
		cameraListDetailContentHandle.SetParam(this);
		SubmitMessagesHandler(szSearchQuery, cameraListDetailContentHandle);  
	}
	public void LoadRecordPath()
	{
		// The reply is parsed by RecordPathDetailContentHandle; this method does not clear
		// m_RecordPathList itself.
		String szRecordPathQuery=m_pCompose.LoadRecordPath(m_szUserID,m_szUserPwd,m_szSession);
		RecordPathDetailContentHandle recordPathDetailContentHandle=new RecordPathDetailContentHandle();
		recordPathDetailContentHandle.SetParam(this);
		SubmitMessagesHandler(szRecordPathQuery, recordPathDetailContentHandle); 
	}
	public String AvailableFreeSpace(String path){
		// AvailableFreeSpace, UpdateRecordPath, AddFolder and DirectoryExist all return the raw
		// reply without parsing it.
		String szRecordPathQuery=m_pCompose.AvailableFreeSpace(m_szUserID,m_szUserPwd,m_szSession, path);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	}
	public String UpdateRecordPath(String OID,String RecordPath,String AllocateSize,String RecycleType){
		String szRecordPathQuery=m_pCompose.UpdateRecordPath(m_szUserID,m_szUserPwd,m_szSession, OID ,RecordPath,AllocateSize,RecycleType);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	}
	public String NotifyUpdateRecordPath()
	{
		// Dispatch with CmdID 304 on node 0, carrying the session but, unlike most dispatches
		// here, no Timeout element.
		String szRecordPathQuery="";
		szRecordPathQuery+=make_tag_element("MsgType", "DispatchMessage");
		szRecordPathQuery+=make_tag_element("NodeKey", "0");
		szRecordPathQuery+=make_tag_element("CmdID", "304");
		szRecordPathQuery+=make_tag_element("AuthUser", m_szUserID);
		szRecordPathQuery+=make_tag_element("AuthPass", m_szUserPwd);
		szRecordPathQuery+=make_tag_element("SessionID", m_szSession);
		
		szRecordPathQuery=make_tag_element("UniMSG",szRecordPathQuery);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	}
	public String AddFolder(String _path)
	{
		String szRecordPathQuery=m_pCompose.CreateDirectory(m_szUserID,m_szUserPwd,m_szSession, _path);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	}
	public void GetDrivers()
	{
		// GetDrivers and DirectoryInfo do not clear m_DriverList or m_DirList themselves; the
		// replies go to their SAX handlers.
		String szRecordPathQuery=m_pCompose.GetDrivers(m_szUserID,m_szUserPwd,m_szSession);
		DriverContentHandle driverContentHandle=new DriverContentHandle();
		driverContentHandle.SetParam(this);
		SubmitMessagesHandler(szRecordPathQuery, driverContentHandle); 
	}
	public void DirectoryInfo(String _path)
	{
		String szRecordPathQuery=m_pCompose.DirectoryInfo(m_szUserID,m_szUserPwd,m_szSession, _path);
		DirectorContentHandle directorContentHandle=new DirectorContentHandle();
		directorContentHandle.SetParam(this);
		SubmitMessagesHandler(szRecordPathQuery, directorContentHandle); 
	}
	public String DirectoryExist(String _path)
	{
		String szRecordPathQuery=m_pCompose.DirectoryExist(m_szUserID,m_szUserPwd,m_szSession, _path);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	}
	
	public String GetSN()
	{
		// Serial-number requests use MsgType SubmitHermesInfo with a 5 second timeout and carry no
		// SessionID, unlike the dispatch messages.
		String szRecordPathQuery="";
		szRecordPathQuery+=make_tag_element("MsgType", "SubmitHermesInfo");

		szRecordPathQuery+=make_tag_element("Command", "GetHermesSN");
		
		szRecordPathQuery+=make_tag_element("AuthUser", m_szUserID);
		szRecordPathQuery+=make_tag_element("AuthPass", m_szUserPwd);
		szRecordPathQuery+=make_tag_element("Timeout", "5");
		
		szRecordPathQuery=make_tag_element("UniMSG",szRecordPathQuery);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	
	}
	public String SetSN(String newSN)
	{
		String szRecordPathQuery="";
		szRecordPathQuery+=make_tag_element("MsgType", "SubmitHermesInfo");
		szRecordPathQuery+=make_tag_element("Command", "SetHermesSN");
		szRecordPathQuery+=make_tag_element("SN", newSN);
		szRecordPathQuery+=make_tag_element("AuthUser", m_szUserID);
		szRecordPathQuery+=make_tag_element("AuthPass", m_szUserPwd);
		szRecordPathQuery+=make_tag_element("Timeout", "5");
		
		szRecordPathQuery=make_tag_element("UniMSG",szRecordPathQuery);
		return m_pTask.SubmitMsg(m_szServerIP, szRecordPathQuery, m_nServerPort);
	}
	
	/**
	 * Parallel lists filled by LoadDeviceDetail: the name at index i and the OID at index i
	 * describe the same entry, and CreateAlarmConfig maps a chosen name to its OID through them.
	 */
	private ArrayList<String> pir_name_list = new ArrayList<String>();
	private ArrayList<String> di_name_list = new ArrayList<String>();
	private ArrayList<String> do_name_list = new ArrayList<String>();
	private ArrayList<String> video_name_list = new ArrayList<String>();

	
	private ArrayList<String> pir_oid_list = new ArrayList<String>();
	private ArrayList<String> di_oid_list = new ArrayList<String>();
	private ArrayList<String> do_oid_list = new ArrayList<String>();
	private ArrayList<String> video_oid_list = new ArrayList<String>();

	int PASSED0 = 0;
	int PASSED1 = 0;
	int PASSED2 = 0;
	int PASSED3 = 0;
	
	/**
	 * These getters return the lists themselves, which the next LoadDeviceDetail clears and
	 * refills.
	 */
	public ArrayList<String> getPIRList() {
		return pir_name_list;
	}

	public ArrayList<String> getDIList() {
		return di_name_list;
	}

	public ArrayList<String> getDOList() {
		return do_name_list;
	}
	
	public ArrayList<String> getVideoList(){
		return video_name_list;
	}
	
	public void LoadAlarmConfig()
	{
		
		m_AlarmList.clear();
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		
		String szMsg=m_pCompose.LoadAlarmList(m_szUserID,m_szUserPwd,szMD5pwd,m_szSession);
		Log.i(tag, "Input: "+szMsg);
		
		AlarmTriggerContentHandler contentHandler1=new AlarmTriggerContentHandler();
		contentHandler1.SetParam(this);
		SubmitMessagesHandler(szMsg, contentHandler1);  
		// After parsing, each alarm whose RelateOID matches a DeviceDetailOID in
		// m_AlarmDeviceDetail gets that device's name, with the first match taken. Entries resolve
		// only if LoadDeviceDetail ran before; otherwise RelateDevice keeps whatever value the
		// parser set.
		for(int i=0;i<m_AlarmList.size();i++)
		{
			AlarmTrigger item = m_AlarmList.get(i);
			for(int j=0 ; j<m_AlarmDeviceDetail.size() ; j++)
			{
				DeviceDetailInfo device = m_AlarmDeviceDetail.get(j);
				if(item.RelateOID.equals(device.DeviceDetailOID))
				{
					item.RelateDevice = device.DeviceName;
					m_AlarmList.set(i, item);
					break;
				}
			}
		}
	}
	
	public void LoadDeviceDetail()
	{
		m_AlarmDeviceDetail.clear();
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		String szMsg=m_pCompose.LoadDeviceDetail(m_szUserID,m_szUserPwd,szMD5pwd,m_szSession);
		Log.i(tag, "Input: "+szMsg);
		
		DeviceDetailContentHandler contentHandler1=new DeviceDetailContentHandler();
		contentHandler1.SetParam(this);
		SubmitMessagesHandler(szMsg, contentHandler1);  

		// The name and OID lists are rebuilt from scratch after each parse, so they stay aligned
		// by index.
		pir_name_list.clear();
		di_name_list.clear();
		do_name_list.clear();
		video_name_list.clear();
		pir_oid_list.clear();
		di_oid_list.clear();
		do_oid_list.clear();
		video_oid_list.clear();
		for(int i=0;i<m_AlarmDeviceDetail.size();i++)
		{
			DeviceDetailInfo item = m_AlarmDeviceDetail.get(i);
			// Classification by DeviceKey: '201' goes to DI, '203' to DO, and the remaining
			// entries with service 'v' or 'V' to video. A key-201 entry with service 'V' is also
			// listed as PIR once for each camera in m_DeviceDetailArray that has the same IP and
			// whose DetailXML contains both 'AlarmType' and 'PIR'. PIR entries therefore appear
			// only after LoadDeviceList has run.
			if(item.DeviceKey.equals("201"))
			{
				di_name_list.add(item.DeviceName);
				di_oid_list.add(item.DeviceDetailOID);
				if(item.ServiceID.equals("V"))
				{
					for(int j=0;j<m_DeviceDetailArray.size();j++)
					{
						CameraDetailInfo ipcam = m_DeviceDetailArray.get(j);
						if(
							ipcam.DetailXML.contains("AlarmType") && 
							ipcam.DetailXML.contains("PIR") &&
							ipcam.NetworkIP.equals(item.NetworkIP))
						{
							pir_name_list.add(item.DeviceName);
							pir_oid_list.add(item.DeviceDetailOID);
						}
					}
				}
			}else if(item.DeviceKey.equals("203")){
				do_name_list.add(item.DeviceName);
				do_oid_list.add(item.DeviceDetailOID);
			}else if(item.ServiceID.equalsIgnoreCase("v") && !item.DeviceKey.equals("201") && !item.DeviceKey.equals("203")){
				video_name_list.add(item.DeviceName);
				video_oid_list.add(item.DeviceDetailOID);
			}
		}
	}

	public String DeleteAlarmConfig(String _oid,String _triggerOid) {
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		
	
		String szMsg=m_pCompose.DeleteAlarmConfig(m_szUserID,m_szUserPwd,szMD5pwd,m_szSession,_oid);
		Log.i(tag, "Input: "+szMsg);
		
		szMsg = m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort);
		// Success is judged by the reply containing 'RowAffects'; otherwise the method returns
		// empty and sends no dispatch. On success a dispatch with CmdID 305 goes to _triggerOid,
		// and the delete reply is returned.
		if(szMsg.contains("RowAffects")==false)
		{
			szMsg= "";
		}else {
			String notifyDataChange = "";
			notifyDataChange += make_tag_element("MsgType","DispatchMessage");
			notifyDataChange += make_tag_element("NodeKey", _triggerOid);
			notifyDataChange += make_tag_element("CmdID", "305");
			notifyDataChange += make_tag_element("AuthUser", m_szUserID);
			notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
			notifyDataChange += make_tag_element("SessionID",m_szSession);
			notifyDataChange += make_tag_element("Timeout", "30");
			notifyDataChange = make_tag_element("UniMSG",notifyDataChange);
			String NotifyszMsg = m_pTask.SubmitMsg(m_szServerIP,notifyDataChange, m_nServerPort);
			Log.d(tag, "AddCameraData2 = " + NotifyszMsg);
		}
		return szMsg;
	}

	public String CreateAlarmConfig(Trigger_Type _TriggerType,String _TriggerName,Action_Type _ActionType,String _TargetName,String _TargetStatus,String _DelayTime)
	{
		//save do
		AlarmTrigger data = new AlarmTrigger();
		// The trigger name is mapped to an OID by the first equal name in the DI or PIR list, so a
		// name listed twice resolves to the earlier entry.
		if(_TriggerType==Trigger_Type.DI)
		{
			data.AlarmID = "Sensor";
			data.AlarmType = "DI";
			for(int i=0 ; i<di_name_list.size() ; i++)
			{
				if(_TriggerName.equals(di_name_list.get(i)))
				{
					data.TriggerOID = di_oid_list.get(i);
					break;
				}
			}
		}
		else if(_TriggerType==Trigger_Type.PIR)
		{
			data.AlarmID = "PIR";
			data.AlarmType = "PR";
			for(int i=0 ; i<pir_name_list.size() ; i++)
			{
				if(_TriggerName.equals(pir_name_list.get(i)))
				{
					data.TriggerOID = pir_oid_list.get(i);
					break;
				}
			}
		}
		
		// When no trigger name matched, no request is sent and an empty string is returned.
		if(data.TriggerOID.equals(""))
			return "";
		
		if(_ActionType==Action_Type.DO)
		{
			
			// For DO actions, 'ON' maps to type D with AA101 and 'OFF' to type O with AA104,
			// compared case-insensitively; any other status leaves ActionType and ActionDesc at
			// their defaults. The delay is stored as ExecutionTime.
			if(_TargetStatus.equalsIgnoreCase("ON"))
			{
				data.ActionType = "D";
				data.ActionDesc = "AA101";
			}
			else if(_TargetStatus.equalsIgnoreCase("OFF"))
			{
				data.ActionType = "O";
				data.ActionDesc = "AA104";
			}
			for(int i=0 ; i<do_name_list.size() ; i++)
			{
				if(_TargetName.equals(do_name_list.get(i)))
				{
					data.RelateOID = do_oid_list.get(i);
					break;
				}
			}
			data.ServiceID = "I";
			data.ExecutionTime = _DelayTime;
		}
		else if(_ActionType==Action_Type.RECORD)
		{
			// Recording actions always use type V, AA106 and ExecutionTime '0'; the target is
			// looked up in the video lists.
			data.ActionType = "V";
			data.ActionDesc = "AA106";
			for(int i=0 ; i<video_name_list.size() ; i++)
			{
				if(_TargetName.equals(video_name_list.get(i)))
				{
					data.RelateOID = video_oid_list.get(i);
					break;
				}
			}
			data.ServiceID = "V";
			data.ExecutionTime = "0";
		}
		// RelateDevice stores the display name even when the target lookup found no OID.
		data.RelateDevice=_TargetName;
		return SaveAlarmConfig(data);
	}


	
	public String SaveAlarmConfig(AlarmTrigger _alarmTrigger) {
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		
		
		// Sends every field of _alarmTrigger, OID included, in one escaped UniMSG. A reply that
		// does not contain the text 'OID' counts as failure and the method returns empty.
		String JobUniMsg = "";		
		JobUniMsg += make_tag_element("TriggerOID", _alarmTrigger.TriggerOID);
		JobUniMsg += make_tag_element("AlarmID", _alarmTrigger.AlarmID);
		JobUniMsg += make_tag_element("AlarmType", _alarmTrigger.AlarmType);
		JobUniMsg += make_tag_element("ActionType", _alarmTrigger.ActionType);
		JobUniMsg += make_tag_element("ActionDesc", _alarmTrigger.ActionDesc);		
		JobUniMsg += make_tag_element("RelateOID", _alarmTrigger.RelateOID);
		JobUniMsg += make_tag_element("RelateDevice", _alarmTrigger.RelateDevice);
		JobUniMsg += make_tag_element("ExecutionTime", _alarmTrigger.ExecutionTime);
		JobUniMsg += make_tag_element("ContentDesc", _alarmTrigger.ContentDesc);
		JobUniMsg += make_tag_element("AlarmContent", _alarmTrigger.AlarmContent);
		JobUniMsg += make_tag_element("ServiceID", _alarmTrigger.ServiceID);
		JobUniMsg += make_tag_element("RelateActionType", _alarmTrigger.RelateActionType);
		JobUniMsg += make_tag_element("Severity", _alarmTrigger.Severity);
		JobUniMsg += make_tag_element("DespFlag", _alarmTrigger.DespFlag);
		JobUniMsg += make_tag_element("OID", _alarmTrigger.OID);
		JobUniMsg=make_tag_element("UniMSG", JobUniMsg);
		
		JobUniMsg = JobUniMsg.replace("<", "&lt;");
		JobUniMsg = JobUniMsg.replace(">", "&gt;");
		String szMsg=m_pCompose.SaveAlarmConfig(m_szUserID,m_szUserPwd,szMD5pwd,m_szSession,JobUniMsg);
		Log.i(tag, "Input: "+szMsg);
		
		szMsg = m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort);
		if(szMsg.contains("OID")==false)
		{
			szMsg= "";
		}else {
			String notifyDataChange = "";
			notifyDataChange += make_tag_element("MsgType","DispatchMessage");
			notifyDataChange += make_tag_element("NodeKey", _alarmTrigger.TriggerOID);
			notifyDataChange += make_tag_element("CmdID", "305");
			notifyDataChange += make_tag_element("AuthUser", m_szUserID);
			notifyDataChange += make_tag_element("AuthPass", m_szUserPwd);
			notifyDataChange += make_tag_element("SessionID",m_szSession);
			notifyDataChange += make_tag_element("Timeout", "30");
			notifyDataChange = make_tag_element("UniMSG",notifyDataChange);
			m_pTask.SubmitMsg(m_szServerIP,notifyDataChange, m_nServerPort);
		
			// For PIR triggers, the device detail matching TriggerOID is told to enable PIR mode
			// through an EventScript message with PIRMode 1, SaveParam true and DeviceNode 1. If
			// no detail matches, a fresh DeviceDetailInfo supplies the fields; the reply to this
			// update is not checked.
			if(_alarmTrigger.AlarmID.equalsIgnoreCase("PIR"))
			{
				DeviceDetailInfo data =  new DeviceDetailInfo();
				for(int i=0 ; i<m_AlarmDeviceDetail.size() ; i++)
				{
					if(m_AlarmDeviceDetail.get(i).DeviceDetailOID.equals(_alarmTrigger.TriggerOID))
					{
						data = m_AlarmDeviceDetail.get(i);
						break;
					}
				}
				
				//update device
				//need to set
				//SaveParam : true
				//PIRMode : 1
				JobUniMsg = "";
				JobUniMsg += make_tag_element("NodeKey", data.DeviceDetailOID);
				JobUniMsg += make_tag_element("Command", "EventScript");
				JobUniMsg += make_tag_element("ServiceID", data.ServiceID);
				
				JobUniMsg += make_tag_element("PIRMode", "1");
				
				JobUniMsg += make_tag_element("DeviceLib", data.DeviceLib);
				JobUniMsg += make_tag_element("NetworkIP", data.NetworkIP);
				JobUniMsg += make_tag_element("NetworkPort", data.NetworkPort);
				JobUniMsg += make_tag_element("DeviceAccount", data.DeviceAccount);
				JobUniMsg += make_tag_element("DevicePassword", data.DevicePassword);
				JobUniMsg += make_tag_element("DeviceNode", "1");
				
				JobUniMsg += make_tag_element("SaveParam", "true");
		
				JobUniMsg += make_tag_element("ParentDeviceKey", data.ParentDeviceKey);
				
				JobUniMsg = make_tag_element("UniMSG", JobUniMsg);
				
				JobUniMsg=JobUniMsg.replace("<", "&lt;");
				JobUniMsg=JobUniMsg.replace(">", "&gt;");
				String PIRUpdate = m_pCompose.PIRUpdate(m_szUserID, m_szUserPwd, szMD5pwd, m_szSession,JobUniMsg);
				m_pTask.SubmitMsg(m_szServerIP, PIRUpdate, m_nServerPort);
			}
		}
		
		return szMsg;
	}
	
	public void IsShowFPS(boolean bStatus){
		m_bShowFPS = bStatus;
	}
	public void SetPlayView(SurfaceView pVideoSurface, SurfaceView pVideoSurfaceHW){
		// Appends the view, so the n-th call creates the PlayView with instance index n-1. Init
		// receives the IP flag as it stands at call time, so this should be called after login.
		PlayView pPlayView = new PlayView(this);
		pPlayView.Init(pVideoSurface, pVideoSurfaceHW, m_bViaIP);
		m_PlayViewArray.add(pPlayView);
	}
	public void SetMultiViewDecodeStatus(boolean bStatus){
		// Updates only views not in full screen; the full-screen view takes
		// m_bSingleViewFullDecode, which SetSingleViewDecodeStatus sets.
		m_bFullDecode = bStatus;
		for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{
			PlayView p=m_PlayViewArray.get(i);
			if(p!=null)
			{
				if(p.m_bFullScreen==false) p.SetFullDecode(bStatus);
			}
		}
	}
	public void SetSingleViewDecodeStatus(boolean bStatus){
		m_bSingleViewFullDecode = bStatus;
		for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{
			PlayView p=m_PlayViewArray.get(i);
			if(p!=null)
			{
				if(p.m_bFullScreen==true) p.SetFullDecode(bStatus);
			}
		}
	}
	public void EnableAudio(boolean bAudio)
	{
		m_bEnableAudio=bAudio;
	}

	public void SetFullSurfaceView(SurfaceView pVideoSurface, SurfaceView pVideoSurfaceHW)
	{
		// Reuses the FullScreen object across calls and re-initialises it with the new surfaces,
		// and keeps the hardware surface for the resize message. This must run before
		// SetMultiViewMode, SetSingleViewMode and Init_MediaAVCodec, which all use m_pFullScreen.
		if(m_pFullScreen==null)
		{
			m_pFullScreen=new FullScreen(this);
		}
		m_pFullScreen.Init(pVideoSurface, pVideoSurfaceHW);
		m_surFullScreenHW = pVideoSurfaceHW;
	}
	public void SetMultiViewMode(){
		Log.d(tag, "SetMultiViewMode");

		// Hides full screen first, then resumes every view, clears its full-screen flag, reapplies
		// the multi-view decode flag and shows it.
		m_pFullScreen.SetVisible(false, false);

		for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{
			PlayView p=m_PlayViewArray.get(i);
			if(p!=null)
			{
				p.ResumeVideo();
				p.m_bFullScreen = false;
				p.SetFullDecode(m_bFullDecode);
				p.SetVisible(true);
			}
		}
	}
	
	// returns 0 when the PlayView of pVideoSurface was switched to single view, -1 when none matched
	public int SetSingleViewMode(SurfaceView pVideoSurface){
		
		// Hides every view. Matching compares only m_pSurface by reference, so passing a hardware
		// surface selects nothing. isHWDisplay is read before ResumeVideo and decides which
		// display path the full screen uses.
		int nRes = -1;
		
		Log.d(tag, "SetSingleViewMode");
		for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{	
			PlayView p = m_PlayViewArray.get(i);
			
			if( p != null )
			{
				
				p.SetVisible(false);
				
				if( p.m_pSurface != pVideoSurface )//暫停不是 single view的stream 節省頻寬
				{
					p.PauseVideo();
				}
				else
				{

					boolean isHWDisplay = p.isHWDisplay;
					p.ResumeVideo();
					m_pFullScreen.SetSourcePlayView(p);
					p.m_bFullScreen = true;
					p.SetFullDecode(m_bSingleViewFullDecode);
					m_pFullScreen.SetVisible(true, isHWDisplay);
					nRes = 0;
				}
			}
		}
		return nRes;
	}
	
	public void DoPTZ(String strDegree,String strCmd)
	{
		// m_pCurrPlayView must be set before this call; if the view has no current device the call
		// does nothing. The request carries the MD5 password rather than the plain one, and the
		// reply is only logged.
		CameraDetailInfo pDevice = m_pCurrPlayView.m_pCurrDevice;
		if(pDevice!=null)
		{
			String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
			String szMsg=m_pCompose.DoPTZ(m_szUserID,szMD5pwd,m_szSession,pDevice,strDegree,strCmd);
			Log.i(tag, "DoPTZ Input: "+szMsg);
			
			String szRet=m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort);
			Log.i(tag, "DoPTZ Return: "+szRet);
		}
	}

	public void stcVideoCB(int nInstance, byte[] frame, int size, int w, int h) {
    	// Software decode path: nInstance is the PlayView index, and the view is marked as not
    	// using hardware display before the frame is handed over. An index outside m_PlayViewArray
    	// throws IndexOutOfBoundsException.
    	PlayView pPlayView = m_PlayViewArray.get(nInstance);
    	if( pPlayView != null ){
    		pPlayView.isHWDisplay = false;
    		pPlayView.OnVideoDecode(nInstance, frame, size, w, h);
    	}
	}

	public void stcItemCB(int nSDKInstance, int nItem) {
	}
	
	public void stcAudioCB(int nInstance,byte[] bBuffer, int size, int nBitPerSample, int nChannels, int nSampleRate){
		
		// Audio plays only for the current PlayView; frames for any other instance are dropped.
		if( m_pCurrPlayView != null ){
    		if( m_pCurrPlayView.m_nInstance == nInstance ){
    			m_pCurrPlayView.OnAudioDecode(nInstance, bBuffer, size, nBitPerSample, nChannels, nSampleRate);
    		}
    	}
	}
	
	public int FocesView(SurfaceView pVideoSurface){
		
		// Unlike SetSingleViewMode, this matches either the normal or the hardware surface, and
		// only the first matching view is focused.
		int nRes = -1;
		for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{	
			PlayView p = m_PlayViewArray.get(i);
			
			if( p != null )
			{
				if(p.m_pSurface == pVideoSurface || p.m_pSurfaceHW == pVideoSurface){
					
					p.DoFoces();
					nRes = 0;
					break;
				}
			}
		}
		return nRes;
	}

	public void LoadIOList() {
		// do_list is emptied before the request; the request carries the MD5 password and the
		// session but not the plain password.
		do_list.clear();
		String szMD5pwd=m_pMD5.EncodeMD5(m_szUserPwd);
		
		String szMsg=m_pCompose.LoadIOList(m_szUserID,szMD5pwd,m_szSession);
		Log.i(tag, "LoadIOList input: "+szMsg);
		IOInfoContentHandler contentHandler=new IOInfoContentHandler();
		contentHandler.SetParam(this);
		SubmitMessagesHandler(szMsg, contentHandler);  
	}
	
	public void CheckFPS() {
		// Slot i of m_allFPS mirrors PlayView i, and slots of null views keep their previous
		// value.
		for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{	
			PlayView p = m_PlayViewArray.get(i);
			
			if( p != null )
			{
				p.OnTimeCheckFPS();
				m_allFPS[i] = p.m_nFPS;
			}
		}
	}

	public String LoadUBoxStatus(IO_entity entity) {

		// CR and LF are removed before extraction, so the DOStatus text contains no line breaks.
		// GetUBoxStatus reads the result one character per output, in order; a missing tag gives
		// an empty string.
		String szMsg=m_pCompose.LoadUBoxState(entity.m_ioDevOID,m_szSession);
		//add replace \r\n
		String szRet=m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort).replaceAll("(\\r|\\n)", "");
		return getXMLValueByTag(szRet, "DOStatus");
	}
	
	public String GetBasicInfo(CameraListLoadType cameraListLoadType) {
		String szMsg=m_pCompose.GetBasicInfo(m_szUserID,m_szUserPwd,m_szSession,cameraListLoadType);
		Log.d(tag, szMsg);
		
		String szRet=m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort);
		Log.d(tag, szRet);
		
		return szRet;
	}
	
	public void Play(int nChannel,int nPlayView)
	{
		// Returns silently when there is no PlayView; nPlayView must be a valid index into
		// m_PlayViewArray, or get throws.
		if(m_DeviceDetailArray.size()<0 || m_PlayViewArray.size()<=0)
		{
			Log.i(tag, "m_DeviceDetailArray.size() = "+m_DeviceDetailArray.size());
			Log.i(tag, "m_PlayViewArray.size() = "+m_PlayViewArray.size());
			Log.i(tag, "Play return 1");
			return;
		}
		PlayView pPlayView = m_PlayViewArray.get(nPlayView);
		
		if(pPlayView==null)
		{
			Log.i(tag, "Play return 2");
			return;
		}
		
		pPlayView.Play(nChannel);
	}

	public void SetDO(IO_entity entity, boolean v_bOn) {
		// The reply is discarded, so the only way to see the new state is a later GetUBoxStatus.
		String szMsg=m_pCompose.SetDO(m_szUserID,m_szUserPwd,entity,v_bOn);
		
		Log.i(tag, "SetDO Input: "+szMsg);
		
		m_pTask.SubmitMsg(m_szServerIP, szMsg, m_nServerPort);
	}
	
	public String[][] getScheduleRecord(String _oid, String _startTime) {
		// The second argument of both wrappers goes to getRecord, which sends it as the EndTime
		// node.
		return this.getRecord("LoadSchdRecording", _oid, _startTime);
	}
	
	public String[][] getEventRecord(String _oid, String _startTime) {
		return this.getRecord("LoadAlarmRecording", _oid, _startTime);
	}
	
	public String[][] getRecord(String _strCommand, String _oid, String _endTime) {
		// Uses the static login values (Common.strUserMD5Pwd and libUniTask.m_strUser) and the
		// task of Common.m_pSDK rather than this instance's fields, so LoginViaIP must have run.
		// It asks for page 0 with up to 25 records and leaves out EndTime when _endTime is empty.
		// Each returned row holds file name, start time, end time, file size, type and device
		// name, in that order; with no records the result is a 0-by-6 array.
		int N_FILE = 25;
		UniXML uXml = new UniXML();
		uXml.addNode(null, "Pwd", Common.strUserMD5Pwd);
		uXml.addNode(null, "UserID", libUniTask.m_strUser);
		
	    if (!_endTime.equals("")) {
		    uXml.addNode(null, "EndTime", _endTime);
	    }
		
		uXml.addNode(null, "DeviceDetailOID", _oid);
		uXml.addNode(null, "PageNo", "0");
		uXml.addNode(null, "PageSize", String.valueOf(N_FILE));
		uXml.addNode(null, "TopCount", String.valueOf(N_FILE));
		
		String strRet = Common.m_pSDK.m_pTask.SubmitRequest(_strCommand, uXml.getXML());
		
		uXml.loadXML(strRet);
				
		int nCnt = uXml.getChildCount("SearchResult/Record");
		String[][] row = new String[nCnt][6];
		
		for (int i = 0;i<nCnt;i++) {
			row[i][0] = uXml.query("SearchResult/Record["+i+"]/VideoFileName");
			row[i][1] = uXml.query("SearchResult/Record["+i+"]/StartTime");
			row[i][2] = uXml.query("SearchResult/Record["+i+"]/EndTime");
			row[i][3] = uXml.query("SearchResult/Record["+i+"]/VideoFileSize");
			row[i][4] = uXml.query("SearchResult/Record["+i+"]/Type");
			row[i][5] = uXml.query("SearchResult/Record["+i+"]/DeviceName");
		}
		
		return row;
	}
	
	public void GetUBoxStatus() {
		Log.d(tag,"GetUBoxStatus");
		// Holds the last queried parent OID. Entries whose parent key is 601 are grouped by
		// m_ioDevOID, and an OID equal to the previous one is skipped; only consecutive repeats
		// are skipped, so a box whose outputs are separated by another box's entries is queried
		// again. m_ioDevOID must be numeric, or Integer.valueOf throws NumberFormatException.
		int ntmpParentIOD = 0;

		for (IO_entity obj : do_list) {

			if (obj.m_ioParentDevKey.compareTo("601") != 0) {
				continue;
			}
			if (ntmpParentIOD == Integer.valueOf(obj.m_ioDevOID)) {
				continue;
			}
			else
				ntmpParentIOD = Integer.valueOf(obj.m_ioDevOID);

			// Goes through Common.m_pSDK rather than this instance to fetch the status.
			String szRet = Common.m_pSDK.LoadUBoxStatus(obj);
			Log.e(tag, "DOStatus "+ szRet);
			// An empty status ends the whole scan, so boxes later in do_list keep their old
			// states.
			if (szRet.compareTo("") == 0) {
				Log.e(tag, "DOStatus is EMPTY");
				break;
			}
			// Status characters are assigned in do_list order to that box's outputs: status '10'
			// gives '1' to the first output and '0' to the second. Outputs beyond the string's
			// length end the inner loop.
			int n = 0;
			for (IO_entity tmpIO : do_list) {
				if (tmpIO.m_ioParentDevKey.compareTo("601") != 0)
					continue;
				if (ntmpParentIOD != Integer.valueOf(tmpIO.m_ioDevOID))
					continue;
				
				if( (n <= do_list.size()) && (n < szRet.length()))
				{
					tmpIO.m_ioState=String.valueOf(szRet.charAt(n++));
				}
				else
				{
					break;
				}
				Log.e(tag, tmpIO.m_ioDevOID+"-"+tmpIO.m_ioDevNode+tmpIO.m_ioDevName+" "
						+tmpIO.m_ioState);
			}
		}
	}
	
	//-----------------------------------------------------------------------------------------
																			//YouTube_API
	public String Get_OAUTH_URL(){
		return this.GOOGLE_OAUTH2_URL;
	}
	public boolean Authorized(){
		// Passes the call to the static YouTube_Auth helper; no field of this object is read here.
		return YouTube_Auth.OAUTH_CODE_00();
	}
	
	public void Verify_CODE(String CODE){
		// The code is stored in GOOGLE_OAUTH2_CODE before YouTube_Auth.OAUTH_CODE_01 runs, and
		// that call's result replaces CREDENTIAL.
		GOOGLE_OAUTH2_CODE = CODE;
		CREDENTIAL = YouTube_Auth.OAUTH_CODE_01();
	}
	//----------------------------------------------------------------------------------------------------
	class ReturnString
	{
		/**
		 * Mutable holder, so http_post can hand back the body while its return value carries the
		 * status code.
		 */
		public String strResponse;
	}
	//----------------------------------------------------------------------------------------------------
	public void Do_QueryCamera(){QueryCamera();}
	/**
	 * Points at the thread most recently started by a Do_ method or touched by Kill; each slot of
	 * Arr_Thread keeps its own reference.
	 */
	protected ProcessingThread progressThread = null;

	protected void QueryCamera(){
		// Android needs a Looper on a thread before a Handler can be created there, so one is
		// prepared for the calling thread if it has none. The QueryCamera slot is then replaced by
		// a new thread marked RUNNING, which is started; any earlier thread in that slot is only
		// dropped from the list, not stopped.
		if(Looper.myLooper()==null)
			Looper.prepare();
		
		progressThread = new ProcessingThread();
		Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.QueryCamera.ordinal(), progressThread);
		progressThread.setState(ProcessingThread.ENUM_THREADSTATE.RUNNING);
		progressThread.setType(ProcessingThread.ENUM_THREADTYPE.QueryCamera);
		progressThread.start();
	}

	
	protected void JSON_Parser_QueryCamera(String Msg) throws JSONException {

		JSONObject json = new JSONObject(Msg);
		JSONArray jsonArray = null;
		// Arr_Device is cleared only when the reply has a non-null 'Camera' array, so a reply
		// without it keeps the previous list. A missing or null key leaves the CameraNode_Info
		// default, and a numeric key that is not an int makes getInt throw JSONException to the
		// caller.
		if (!json.isNull("Camera")) {
			this.Arr_Device.clear();
			jsonArray = json.getJSONArray("Camera");
			String SZ = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				// json is reused for each array element, since the outer object is no longer
				// needed once the array has been taken.
				json = jsonArray.getJSONObject(i);
				CameraNode_Info tmp = new CameraNode_Info();
				if (!json.isNull("DeviceOID")) {
					tmp.DeviceOID = json.getInt("DeviceOID");
				}
				if (!json.isNull("CameraPort")) {
					tmp.CameraPort = json.getInt("CameraPort");
				}
				
				if (!json.isNull("CameraIP")) {
					SZ = json.getString("CameraIP");
					tmp.CameraIP = (SZ == null) ? "" : SZ;
				}
			
				if (!json.isNull("CameraAccount")) {
					SZ = json.getString("CameraAccount");
					tmp.CameraAccount = (SZ == null) ? "" : SZ;
				}
				if (!json.isNull("CameraPassword")) {
					SZ = json.getString("CameraPassword");
					tmp.CameraPWD = (SZ == null) ? "" : SZ;
				}
				if (!json.isNull("CameraName")) {
					SZ = json.getString("CameraName");
					tmp.CameraName = (SZ == null) ? "" : SZ;
				}
				if (!json.isNull("PushRTMP")) {
					SZ = json.getString("PushRTMP");
					tmp.PushRTMP = (SZ == null) ? "" : SZ;
				}
				if (!json.isNull("PushRTMP_HLS")) {
					SZ = json.getString("PushRTMP_HLS");
					tmp.PushHLS = (SZ == null) ? "" : SZ;
				}
				if (!json.isNull("RTMP")) {
					SZ = json.getString("RTMP");
					tmp.RTMP = (SZ == null) ? "" : SZ;
				}
				if (!json.isNull("HLS")) {
					SZ = json.getString("HLS");
					tmp.HLS = (SZ == null) ? "" : SZ;
				}
				
				this.Arr_Device.add(tmp);
			}
		}
	}
						//CameraNode_Operated
	protected CameraNode_Operated OperatedRsult = new CameraNode_Operated();
	/**
	 * Single shared result object: each call overwrites only the keys present in the reply, so a
	 * missing key keeps the value from the previous reply, and every caller gets the same object
	 * back.
	 */
	protected CameraNode_Operated JSON_Parser_OperatedResult(String Msg) throws JSONException{
		JSONObject json = new JSONObject(Msg);
		if( !json.isNull("success") ){
			this.OperatedRsult.IsSuccess = json.getBoolean("success");
		}
		if( !json.isNull("DeviceOID") ){
			this.OperatedRsult.DeviceOID = json.getInt("DeviceOID");
		}	
		if( !json.isNull("CamHubMAC") ){
			String SZ = json.getString("CamHubMAC");
			this.OperatedRsult.CamHub_MAC = (SZ == null)? "" : SZ;
		}	
		return this.OperatedRsult;
	}
	
	
	public enum ENUM_EXECSTATUS    {
		SUCCESS,
		FAIL,   
		TIMEOUT            
	}

	
	public ProcessingThread.ENUM_THREADSTATE Get_ProcessingState(ProcessingThread.ENUM_THREADTYPE TYPE){
		// Reads the slot at the type's ordinal, which exists only after InitSDK has filled
		// Arr_Thread.
		return this.Arr_Thread.get(TYPE.ordinal()).STATE;

	}
	
	public void Do_Terminating_Task(ProcessingThread.ENUM_THREADTYPE TYPE ){
		Kill(TYPE, ProcessingThread.ENUM_THREADSTATE.CANCELED);
		
	}
	public void DO_Terminating_TimeOut(ProcessingThread.ENUM_THREADTYPE TYPE ){
		Kill(TYPE, ProcessingThread.ENUM_THREADSTATE.TIMEOUT);
		
	}
	public void Kill(ProcessingThread.ENUM_THREADTYPE TYPE, ProcessingThread.ENUM_THREADSTATE STATE){
		// Only writes STATE on the thread in that slot; the thread itself is not interrupted or
		// joined here. The two wrappers above use CANCELED and TIMEOUT.
		progressThread = this.Arr_Thread.get(TYPE.ordinal());
		progressThread.STATE = STATE;
	}
	
	//----------------------------------------------------------------------------------------------------
	
	//----------------------------------------------------------------------------------------------------
	public void Do_YouTube_SendRTMP(int pos){YouTube_SendRTMP(pos);}
	protected void YouTube_SendRTMP(int pos){
		// Same start pattern as QueryCamera; setContent passes the live-show position to the
		// thread.
		if(Looper.myLooper()==null)
			Looper.prepare();
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.YouTube_Send_RTMP.ordinal(), progressThread);
		progressThread.setState( ProcessingThread.ENUM_THREADSTATE.RUNNING );
		progressThread.setType( ProcessingThread.ENUM_THREADTYPE.YouTube_Send_RTMP );
		progressThread.setContent( pos );
		progressThread.start();
	}	
	
	protected void YouTube_Query_LiveShow( int pos ){
		if(Looper.myLooper()==null)
			Looper.prepare();
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.YouTube_LiveShow_Query.ordinal(), progressThread);
		progressThread.setState( ProcessingThread.ENUM_THREADSTATE.RUNNING );
		progressThread.setType( ProcessingThread.ENUM_THREADTYPE.YouTube_LiveShow_Query );
		progressThread.setContent( pos );
		progressThread.start();
	}
	public void Do_YouTube_Query_LiveShow(int pos){YouTube_Query_LiveShow(pos);}
	
	public YouTube_Parameter Get_YouTube_QueryResult(int pos){
		return YouTube_QueryResult( pos );
	}
	
	protected YouTube_Parameter YouTube_QueryResult( int pos ){
		// Wraps the live-show entry at pos in a new YouTube_Parameter on every call; an
		// out-of-range pos throws IndexOutOfBoundsException.
		return new YouTube_Parameter(  Arr_LiveShow.get(pos) );
	}
	
	public void Do_YouTube_Stop_LiveShow(int pos){YouTube_Stop_LiveShow(pos);}
	
	protected void YouTube_Stop_LiveShow(int pos){
		if(Looper.myLooper()==null)
			Looper.prepare();
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.Youtube_LiveShow_Stop.ordinal(), progressThread);
		progressThread.setState( ProcessingThread.ENUM_THREADSTATE.RUNNING );
		progressThread.setType( ProcessingThread.ENUM_THREADTYPE.Youtube_LiveShow_Stop );
		progressThread.setContent( pos);
		progressThread.start();
	}
	
	public void Do_YouTube_Init_LiveShow(int pos , YouTube_Parameter info){YouTube_Init_LiveShow(pos , info);}
	
	protected void YouTube_Init_LiveShow(int pos , YouTube_Parameter info){
		// Same start pattern, but setContent passes both the position and the parameters to the
		// prepare thread.
		if(Looper.myLooper()==null)
			Looper.prepare();
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.YouTube_LiveShow_Prepare.ordinal(), progressThread);
		progressThread.setState( ProcessingThread.ENUM_THREADSTATE.RUNNING );
		progressThread.setType( ProcessingThread.ENUM_THREADTYPE.YouTube_LiveShow_Prepare );
		progressThread.setContent( pos , info );
		progressThread.start();
	}
	
	public void Do_YouTube_Active_LiveShow(int pos){YouTube_Active_LiveShow(pos);}
	
	protected void YouTube_Active_LiveShow(int pos){
		if(Looper.myLooper()==null)
			Looper.prepare();
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.Youtube_LiveShow_Active.ordinal(), progressThread);
		progressThread.setState( ProcessingThread.ENUM_THREADSTATE.RUNNING );
		progressThread.setType( ProcessingThread.ENUM_THREADTYPE.Youtube_LiveShow_Active );
		progressThread.setContent( pos );
		progressThread.start();
	}
	
	
	//----------------------------------------------------------------------------------------------------
	
	public enum ENUM_LOGINSTATUS    {
		SUCCESS,
		FAIL,   
		TIMEOUT            
	}
	
	public enum ENUM_SEARCHSTATUS    {
		SUCCESS,
		FAIL,   
		TIMEOUT            
	}
	public enum Trigger_Type    {
		DI,
		PIR          
	}
	public enum Action_Type    {
		DO,
		RECORD          
	}
	
	//----------------------------------------------------------------------------------------------------
																			//Login && Relink
	protected ENUM_LOGINSTATUS LoginStatus ;																
	
	public void Do_Login(){Login();}
	
	protected void Login(){
		// Same start pattern as QueryCamera, using the Login slot of Arr_Thread.
		if(Looper.myLooper()==null)
			Looper.prepare();
		
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.Login.ordinal(), progressThread);
		progressThread.setState(ProcessingThread.ENUM_THREADSTATE.RUNNING);
		progressThread.setType(ProcessingThread.ENUM_THREADTYPE.Login);
		progressThread.start();
	}

	/**
	 * LoginStatus is null until something assigns it, so callers must handle a null result.
	 */
	public ENUM_LOGINSTATUS Get_LoginStatus(){return this.LoginStatus;}
	
	
	
	/**
	 * LoginViaIP fills these with the server IP and plain password, and sets port and ID to fixed
	 * values.
	 */
	protected String Login_IP = "";
	protected String Login_ID = "";
	protected String Login_PWD = "";
	protected String Login_Port = "";
	public void Do_Relink(){Relink();}
	
	protected void Relink(){
		// Same start pattern as Login, using the Relink slot.
		if(Looper.myLooper()==null)
			Looper.prepare();
		
		progressThread = new ProcessingThread();
		this.Arr_Thread.set(ProcessingThread.ENUM_THREADTYPE.Relink.ordinal(), progressThread);
		progressThread.setState(ProcessingThread.ENUM_THREADSTATE.RUNNING);
		progressThread.setType(ProcessingThread.ENUM_THREADTYPE.Relink);
		progressThread.start();
	}

	//----------------------------------------------------------------------------------------------------
	public class ServerPortInfo                                  
    {                                                               
		/**
		 * Inner, non-static class, so every instance is tied to an SDKInterface; the field
		 * initialisers above build the four pairs.
		 */
		ServerPortInfo(int nSvrport, int nSrcport){                                       
			m_nSvrPort = nSvrport;                       
			m_nSrcPort = nSrcport;                       
		}                                                           
		int m_nSvrPort;                       
		int m_nSrcPort;                       
    }     
	
	//-----------------------------------------------------------------
	public void Init_MediaAVCodec(){
    	// Creates one hardware H.264 decoder per PlayView in list order, then one more for the
    	// full-screen surface, which lands at index m_PlayViewArray.size() as Decoding expects. A
    	// null PlayView ends the method early and no full-screen decoder is added.
    	// SetFullSurfaceView must have run first.
    	for(int i=0 ; i<m_PlayViewArray.size() ; i++)
		{
			PlayView pPlayView = m_PlayViewArray.get(i);
			if(pPlayView == null){
				return;
			}
			
			MediaAVCodec AV = new MediaAVCodec( Enum_MediaAVCodec.HW_H264_DECODER , pPlayView.getSurfaceHW() );
	    	m_ArrMediaAVCodecs.add(AV);
		}
    	MediaAVCodec AV = new MediaAVCodec( Enum_MediaAVCodec.HW_H264_DECODER , m_pFullScreen.getSurfaceHW() );
    	m_ArrMediaAVCodecs.add(AV);
	}
	
	public void Release_MediaAVCodec(){
		
		// Closes and removes the head element on each pass until the list is empty.
		while(m_ArrMediaAVCodecs.size() != 0){
			MediaAVCodec Codec = m_ArrMediaAVCodecs.get(0);
			if( Codec != null){
				Codec.Close();
				m_ArrMediaAVCodecs.remove(0);
			}
		}
	}

	public void Decoding(int nSDKInstance, byte[] frame, int size, int codec, int frametype, int frameSeq, int w, int h) {
		// Hardware decode path: nSDKInstance is the PlayView index. The frame goes to the
		// full-screen decoder when that view is in full screen, and to the view's own decoder
		// otherwise.
		PlayView pPlayView = m_PlayViewArray.get(nSDKInstance);
		pPlayView.isHWDisplay = true;
    	if(pPlayView.m_bFullScreen){
    		// Visibility and layout changes are posted to m_setPalyViewVisible instead of being
    		// made here, because Android views may only be changed on the thread that owns them.
    		Message msg = m_setPalyViewVisible.obtainMessage();
    		msg.what = nSDKInstance;
    		m_setPalyViewVisible.sendMessage(msg);
    		
    		// the full screen decoder is the one after the per-view decoders
    		MediaAVCodec Decoder = m_ArrMediaAVCodecs.get(m_PlayViewArray.size());
			// The decoder is configured on the first frame and reconfigured (closed, then set
			// again) whenever codec, width or height change.
			if(Decoder.getAVCodecParameter() == null){
				Decoder.setDecodeParameter(codec, w, h);
			}
    		if(!Decoder.getAVCodecParameter().isSame(codec, w, h)){
    			Decoder.Close();
    			Decoder.setDecodeParameter(codec, w, h);
    		}
    		
    		int view_width = viewer_width;
    		int view_height = viewer_height;
    		// Aspect fit example: a 640x480 source in a 1920x1080 viewer has source_ratio 1.33
    		// below view_ratio 1.78, so the width becomes 1080*1.33 = 1440 and the height stays
    		// 1080. A 1280x720 source in a 1080x1920 viewer gives height 1080/1.78 = 607 and width
    		// 1080.
    		float source_ratio = (float)w/(float)h;
    		float view_ratio = (float)view_width/(float)view_height;
    		int view_new_width = view_width;
            int view_new_height = view_height;
    		if(view_ratio > source_ratio){
    			//比例較大 要先調整寬度 高度不變
    			view_new_width = (int) ((float)view_height * source_ratio);
    		}else{
    			//比例較小 要先調整高度 寬度不變
    			view_new_height = (int) ((float)view_width / source_ratio);
    		}

    		
    		Log.d(tag,"view_width = " + view_width);
    		Log.d(tag,"view_height = " + view_height);
    		Log.d(tag,"view_ratio = " + view_ratio);
    		Log.d(tag,"source_ratio = " + source_ratio);
    		Log.d(tag,"view_new_width = " + view_new_width);
    		Log.d(tag,"view_new_height = " + view_new_height);
    		
    	
    		Message msg1 = m_setPalyViewVisible.obtainMessage();
    		// what 100 asks the handler to resize the hardware full-screen surface to arg1 by
    		// arg2; it is sent for every full-screen frame, not only when the size changes.
    		msg1.what = 100;
    		msg1.arg1 = view_new_width;
    		msg1.arg2 = view_new_height;
    		m_setPalyViewVisible.sendMessage(msg1);
    		
    		Decoder.Exec(frame, size);
    		pPlayView.m_nCurrFrames++;
    	}else{
    		// Non-full-screen frames use the decoder at the view's own index, so Init_MediaAVCodec
    		// must have built one per PlayView.
    		MediaAVCodec Decoder = m_ArrMediaAVCodecs.get(nSDKInstance);
    		if(Decoder.getAVCodecParameter() == null){
    			Decoder.setDecodeParameter(codec, w, h);
    		}
    		if(!Decoder.getAVCodecParameter().isSame(codec, w, h)){
    			Decoder.Close();
    			Decoder.setDecodeParameter(codec, w, h);
    		}
    		System.currentTimeMillis();
    		Decoder.Exec(frame, size);
    		pPlayView.m_nCurrFrames++;
    	}
	}

	
	// what < PlayView count: show full screen for that view; what == 100: resize full screen surface
	private Handler m_setPalyViewVisible = new Handler(){
		// Created without an explicit Looper, so it runs on the thread that constructs this
		// object. Full screen is shown only if the view is still in full-screen mode when the
		// message arrives, and the resize branch needs m_surFullScreenHW, which SetFullSurfaceView
		// sets.
		public void handleMessage(android.os.Message msg) {
			if(msg.what < m_PlayViewArray.size()){
				PlayView pPlayView = m_PlayViewArray.get(msg.what);
	    		if(pPlayView.m_bFullScreen){
	    			m_pFullScreen.SetVisible(true, pPlayView.isHWDisplay);
	    		}
			}else if(msg.what == 100){
				ViewGroup.LayoutParams layoutParams = m_surFullScreenHW.getLayoutParams();
				layoutParams.width = msg.arg1;
				layoutParams.height = msg.arg2;
				m_surFullScreenHW.setLayoutParams(layoutParams);
			}
		};
	};
	
}
