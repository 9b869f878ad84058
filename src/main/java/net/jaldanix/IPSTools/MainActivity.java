/*
 * Lets the user pick a server, either from a UDP discovery list or from a saved list of named
 * addresses, log in to it on a background thread, and open MenuList when the login succeeds. There
 * are two pages, discovery and saved IP list. Buttons and horizontal swipes switch between them
 * through changeLayout, which sets view visibility and the ServerSearch mode. A ProgressThread
 * does either the search or the login, then posts a Bundle naming its type to handler, which
 * updates the UI on the main thread. Discovery results go into the static m_ServerInfoArray, which
 * the discovery list's item positions index. The saved entries live in IPlistName and IPlist,
 * which are kept in step and serialized to two private files.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.SDK.libUniTask;
import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.apache.http.conn.util.InetAddressUtils;

public class MainActivity extends Activity 
{
	public  String tag = "MAIN_ACT";
	private Context m_context;
	
	/**
	 * Only read by the keyboard-hidden branch of the layout listener, where -1 makes it fall back
	 * to the current configuration's orientation.
	 */
	private int m_nOrientation = -1;
	/**
	 * Decides where Login and StartSearchServer take the server address from: the selected
	 * discovery item or the typed IP field.
	 */
	public static layoutType currentLayout;
	/**
	 * 0 is the discovery page and 1 is the IP page. Buttons and swipes keep it in step with
	 * currentLayout, and onResume restores the layout from it.
	 */
	private int m_nPage = 0;
	/**
	 * SEARCHING and LOGIN choose what a ProgressThread does. A LOGIN thread is switched to DONE
	 * when its dialog is cancelled, so it does not post a result.
	 */
	private enum progType {SEARCHING, LOGIN, DONE};
	/**
	 * A ProgressThread checks this once when run starts and does nothing unless it is RUNNING.
	 */
	private enum progState {RUNNING, DONE};
	
	private ListView m_lvIPDirect;
	private ListView m_lvAutoDiscovery;
	private DeviceList_Adapter local_adapter;
	/**
	 * Created by the first discovery and cleared by later ones. The handler fills it in the same
	 * order as the filtered m_ServerInfoArray, so a list position indexes both.
	 */
	private List<DeviceItem> local_searchList;
	private ProgressDialog m_progressDialogSearching;
	private ProgressDialog m_progressDialogLoading;
	
	/**
	 * Set to false when a search starts and to true by StopSearchServer.
	 */
	public boolean isStopServerSearch;
	/**
	 * Static, so it outlives one activity instance. onCreate resets it to false, and the search
	 * handler sets it to true. While it is false, showing the discovery page with a network starts
	 * a search automatically.
	 */
	public static boolean g_bLocalSearched;
	private String m_strIP;
	private String m_strOwner;
	private String g_strUserID;
	private String g_strPwd;
	
	/**
	 * Ordered display names shown by IPAdapter. Every add, edit and delete updates both this list
	 * and IPlist, so each name is also a key of IPlist.
	 */
	private List<String> IPlistName = new ArrayList<String>();
	/**
	 * Receives the list read by load_settings. onCreate then copies it into IPlistName, so the
	 * list object the adapter already holds sees the entries.
	 */
	private List<String> IPlistName_tmp = new ArrayList<String>();
	/**
	 * Maps display name to the stored address text. For an entry added without a name, both sides
	 * are the address.
	 */
	private HashMap<String, String> IPlist = new HashMap<String, String>();
	private ArrayAdapter<String> ip_adapter;
	private SharedPreferences prefs;
	/**
	 * The current worker for each job. The handler interrupts it, marks it DONE and nulls it when
	 * its message arrives.
	 */
	private ProgressThread SearchThread;
	private ProgressThread LoginThread;
	
	private String g_strOwnerID;
	/**
	 * Address used by the login thread. Login sets it from m_strIP, and changeLayout puts it back
	 * into the IP field when the IP page is shown.
	 */
	private String g_strServerIP = "";
	/**
	 * Set from the "ip:port" label of a discovery item, and forced to "8000" by Login on the IP
	 * page. The login thread parses it with Integer.parseInt.
	 */
	private String g_strServerPort = "8000";
	private EditText m_editIP;
	private EditText m_edtSvrPort;
	private EditText m_editHermesId;
	private EditText m_editAccessKey;
	private TextView txtip;
	private TextView txtHermesId;
	private TextView txtPassword;
	
	private String m_strUserID = "";
	private String m_strUserPwd = "";
	public  static String m_strNetworkType= "";
	public  static String m_strCarrierName = "";
	
	public  static List<ServerInfo> m_ServerInfoArray = new ArrayList<ServerInfo>();
	public static String modelName = "";
	private String m_strProductType = "";
	public WifiManager m_pWifiManager= null;
	public ServerSearch m_pServerSearch;

	private Button m_btnOK;
	private ImageButton m_butRefresh;
	private ImageButton m_btnAbout;
	private ImageButton m_btnLeft_Discovry;
	private ImageButton m_btnRight_Discovry;
	private ImageButton m_btnLeft_IPAdress;
	private ImageButton m_btnRight_IPAdress;
	private LinearLayout m_layoutByIPAddress;
	private LinearLayout m_layoutByAutoDiscovery;
	private RelativeLayout m_layoutMain;
	private ImageButton m_btnAddIP;
	private ImageView divideLayout;
	private LinearLayout accountLinearLayout;
	private LinearLayout passwordRelativeLayout;
	
	private View pre_view;
	/**
	 * Written by the login thread and read by the handler after the LOGIN message. 0 means
	 * success; the thread sets -1 when the port does not parse and -2 when the host cannot be
	 * resolved.
	 */
	private int m_nLoginError = 0;
	public boolean m_bLoginStatus = false;
	/**
	 * Touch-down coordinates, used on ACTION_UP to measure the swipe distance.
	 */
	private float m_fx0, m_fy0;
	/**
	 * A fifth of the screen width. For example, a 1080 px wide screen gives 216 px.
	 */
	private int thredshold_W;
	private int screenWidth;
	
	/**
	 * Position of the highlighted discovery item, or -1 when nothing is selected. Login refuses to
	 * go on from the discovery page while it is -1.
	 */
	private int m_nSelectedADDevice = -1;
	
	private Tracker m_tracker=null;
	private double m_dSampleRate = 100;
	/**
	 * Bundle keys for the messages that ProgressThread sends to handler.
	 */
	private static final String F_TYPE = "TYPE";
	private static final String F_INTERRUPT = "INTERRUPT";
	
	/** Called when the activity is first created. */
    @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_main);
        
        // In local TV mode the activity forwards to MenuList and finishes. finish() does not
        // return early, so the rest of onCreate still runs for this instance.
        if(Common.g_bLocalTVMode==true)
        {
			Intent intent= new Intent(this,MenuList.class);
			this.startActivity(intent);	
			this.finish();
        }
        
		try 
		{
			//get apk version code
			Common.m_strProductVer= this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.v(tag,e.getMessage());
		}
        
        //==============================for Google Analytics
        m_context = this;
        // The tracker needs its context set before getTracker is called on the next line.
        EasyTracker.getInstance().setContext(m_context);
        m_tracker= EasyTracker.getTracker();
        m_tracker.setSampleRate(m_dSampleRate); 
        //==============================end
        
        //==============================for campaign
		Intent intent = getIntent();
		// A launch URI with utm_source sets the campaign from the whole URI. Otherwise a referrer
		// parameter, if present, is reported as the referrer.
		Uri data = intent.getData();
		if(data != null)
		{
			if(data.getQueryParameter("utm_source")!=null)
			{
				EasyTracker.getTracker().setCampaign(data.toString());
			}
			else if(data.getQueryParameter("referrer")!=null)
			{
				EasyTracker.getTracker().setReferrer(data.getQueryParameter("referrer"));
			}
		}
		//==============================end
        
        //get user prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The screen width in pixels sets the swipe threshold below.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels; 
        // minimum horizontal swipe distance to change page
        thredshold_W = screenWidth /5;
       
        m_editIP = (EditText)findViewById(R.id.editIP);
        m_edtSvrPort = (EditText)findViewById(R.id.edtSvrPort); 
        m_editAccessKey = (EditText)findViewById(R.id.txtUserPwd);
        m_editHermesId = (EditText)findViewById(R.id.HermesIDEdit);
        txtip = (TextView)findViewById(R.id.txtip);
        txtHermesId = (TextView)findViewById(R.id.HermesID);
        txtPassword = (TextView)findViewById(R.id.txt_accessKey);
  
        // The user id is always "admin" and cannot be edited. Login reads it from this field.
        m_editHermesId.setText("admin");

        m_editHermesId.setEnabled(false);

        m_editAccessKey.setText("");
        
        m_lvAutoDiscovery = (ListView) findViewById(R.id.listAutoDiscovery);
        
        // local_adapter is still null at this point. The handler installs the real adapter when
        // the first search finishes.
        m_lvAutoDiscovery.setAdapter(local_adapter);
        m_lvAutoDiscovery.setOnTouchListener(lsnrMain);
        m_lvAutoDiscovery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
        	{
        		DeviceList_Adapter.DeviceHolder holder = (DeviceList_Adapter.DeviceHolder)view.getTag();
        		m_strOwner = holder.Owner.getText().toString();
        		String[] DevName = holder.DeviceName.getText().toString().split(":");
        		m_strIP = DevName[0];
        		g_strServerPort = DevName[1];
        		m_editIP.setText(m_strIP);
        		m_edtSvrPort.setText(g_strServerPort.toString());
        		// position indexes m_ServerInfoArray directly, because the handler built the list
        		// rows from that array in the same order.
        		modelName = m_ServerInfoArray.get(position).ModelName;
        		m_strProductType = m_ServerInfoArray.get(position).ProductType;
        		Log.i("","seleted: ip="+ m_strIP+", modelName="+ modelName + ", m_strProductType="+ m_strProductType);
        		// Tapping the highlighted row again clears the selection, the owner and the IP
        		// field, and resets m_nSelectedADDevice to -1.
        		if(pre_view == view)
        		{
        			// tapping the selected item again deselects it
        			view.setBackgroundColor(Color.BLACK);
        			pre_view = null;
        			m_strOwner = "";
    				m_strIP = "";
    				m_editIP.setText(m_strIP);
    				m_nSelectedADDevice = -1;
        			Log.d(tag,"pre_view == view, m_nSelectedADDevice = " + m_nSelectedADDevice);
        		}
        		else
        		{
        			// Only one row stays highlighted: the previous selection goes back to black
        			// before the new row turns dark gray.
        			if(m_nSelectedADDevice != -1)
        			{
        				if(pre_view != null)
        				{
        					pre_view.setBackgroundColor(Color.BLACK); 
        					Log.d(tag,"pre_view set to black, m_nSelectedADDevice = " + m_nSelectedADDevice);
        				}
        			}
        			pre_view = view;
        			view.setBackgroundColor(Color.DKGRAY);
        			m_nSelectedADDevice = position;
        			Log.d(tag,"pre_view != view, m_nSelectedADDevice = " + m_nSelectedADDevice);
        		}
        	}
        });
        
        m_btnOK = (Button)findViewById(R.id.butOK);
        m_btnOK.setOnClickListener(btnOnClickListener);
        
        m_butRefresh = (ImageButton)findViewById(R.id.butRefresh);
        m_butRefresh.setOnClickListener(btnOnClickListener);
        
        m_btnAbout = (ImageButton)findViewById(R.id.btn_about);
        m_btnAbout.setOnClickListener(btnOnClickListener);
        
        m_btnAddIP = (ImageButton)findViewById(R.id.btnaddIP);
        m_btnAddIP.setOnClickListener(btnOnClickListener);
        
        m_lvIPDirect = (ListView)findViewById(R.id.IPlistView);
        m_lvIPDirect.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Each saved-IP row carries its name TextView as its tag. That name is looked up
				// in IPlist to get the address put into the IP field.
				TextView tag = (TextView)view.getTag();
				String iP_PortString = IPlist.get(tag.getText());
				m_editIP.setText(iP_PortString);
			}	
        });
        
        m_layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        m_layoutMain.setOnTouchListener(lsnrMain);
        
        divideLayout = (ImageView) findViewById(R.id.dividedLine1);
        accountLinearLayout = (LinearLayout) findViewById(R.id.linearlayout1);
        passwordRelativeLayout = (LinearLayout) findViewById(R.id.relativeLayout1);
        
        
        // Runs on every layout pass. It compares the root view height with the main layout height
        // to detect the soft keyboard, then hides or restores fields.
        m_layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout()
		    {
		    	// For example, a root height of 1920 and a layout height of 1100 give 820. That is
		    	// above 100, so the keyboard counts as shown.
		    	int heightDiff = m_layoutMain.getRootView().getHeight() - m_layoutMain.getHeight();
		    	// a large difference means the soft keyboard is shown
		    	if (heightDiff > 100)
		    	{
			    	// While the keyboard is up, every field except the focused one is hidden so
			    	// the focused one stays visible. In portrait, the account and password rows
			    	// are hidden too.
			    	if(m_editIP.isFocused())
					{
		    			m_editAccessKey.setVisibility(View.GONE);
		    			m_editHermesId.setVisibility(View.GONE);
		    			m_btnOK.setVisibility(View.GONE);
		    			txtHermesId.setVisibility(View.GONE);
		    			txtPassword.setVisibility(View.GONE);

	    				if(m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	    				{
	    					divideLayout.setVisibility(View.GONE);
	    					accountLinearLayout.setVisibility(View.GONE);
	    					passwordRelativeLayout.setVisibility(View.GONE);
	    				}
					}
			    	else if(m_edtSvrPort.isFocused())
					 {
		    				if(m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		    				{
		    					divideLayout.setVisibility(View.GONE);
		    					accountLinearLayout.setVisibility(View.GONE);
		    					passwordRelativeLayout.setVisibility(View.GONE);
		    				}
					 }
			    	else if(m_editAccessKey.isFocused())
					{
		    			m_editIP.setVisibility(View.GONE);
		    			m_editHermesId.setVisibility(View.GONE);
		    			m_btnOK.setVisibility(View.GONE);
		    			m_btnAddIP.setVisibility(View.GONE);
		    			txtip.setVisibility(View.GONE);
		    			txtHermesId.setVisibility(View.GONE);
					}
			    	else if(m_editHermesId.isFocused())
					{
		    			m_editAccessKey.setVisibility(View.GONE);
		    			m_editIP.setVisibility(View.GONE);
		    			m_btnOK.setVisibility(View.GONE);
		    			m_btnAddIP.setVisibility(View.GONE);
		    			txtPassword.setVisibility(View.GONE);
		    			txtip.setVisibility(View.GONE);
					}
		    	}
		        else 
		        {
	    			// Once the keyboard is gone, all fields come back. The portrait-only rows are
	    			// restored only when the orientation is portrait.
	    			m_editAccessKey.setVisibility(View.VISIBLE);
	    			m_editHermesId.setVisibility(View.VISIBLE);
	    			m_editIP.setVisibility(View.VISIBLE);
	    			m_btnAddIP.setVisibility(View.VISIBLE);
	    			m_btnOK.setVisibility(View.VISIBLE);
	    			txtHermesId.setVisibility(View.VISIBLE);
	    			txtPassword.setVisibility(View.VISIBLE);
	    			txtip.setVisibility(View.VISIBLE);

		        	if (m_nOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
		        			(m_nOrientation == -1 && 
		        			(m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)))
				        {
							divideLayout.setVisibility(View.VISIBLE);
			    			accountLinearLayout.setVisibility(View.VISIBLE);
			    			passwordRelativeLayout.setVisibility(View.VISIBLE);
				        }
		        }
		    }
		});

        m_layoutByIPAddress = (LinearLayout) findViewById(R.id.layoutByIPAddress);
        m_layoutByAutoDiscovery  = (LinearLayout) findViewById(R.id.layoutByAutoDiscovery);
        
        m_btnLeft_Discovry  = (ImageButton) findViewById(R.id.btnLeft_Discovery);
        m_btnRight_Discovry  = (ImageButton) findViewById(R.id.btnRight_Discovery);
        m_btnRight_Discovry.setOnClickListener(btnOnClickListener);
        m_btnLeft_IPAdress  = (ImageButton) findViewById(R.id.btnLeft_IPAddress);
        m_btnLeft_IPAdress.setOnClickListener(btnOnClickListener);
        m_btnRight_IPAdress  = (ImageButton) findViewById(R.id.btnRight_IPAddress);
         
        m_progressDialogSearching = new ProgressDialog(MainActivity.this);
        m_progressDialogSearching.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialogSearching.setMessage(getString(R.string.lblSearching)+"...");
        // Cancelling the search dialog interrupts the search thread and stops the ServerSearch
        // socket work.
        m_progressDialogSearching.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
			@Override
			public void onCancel(DialogInterface arg0) 
			{
				if(SearchThread != null)
				{
					SearchThread.interrupt();
					StopSearchServer();
				}
			}
		});
        m_progressDialogSearching.setCanceledOnTouchOutside(false);
    	m_progressDialogSearching.setCancelable(true);

        // The adapter is created once here over IPlistName and IPlist. changeLayout later only
        // refreshes it.
        if(ip_adapter == null)
		{
			ip_adapter = new IPAdapter(this, R.layout.item_row, IPlistName, IPlist);  
			m_lvIPDirect.setAdapter(ip_adapter);
		}
        
    	//load data
        load_settings();
		// Copied element by element into IPlistName rather than replacing the list, because
		// ip_adapter already holds the IPlistName object.
		for(int i = 0 ; i < IPlistName_tmp.size() ; i++)
		{
			IPlistName.add(IPlistName_tmp.get(i));
			Log.i(tag, "IPlistName_tmp["+i+"] = "+IPlistName_tmp.get(i));
		}
		
		ip_adapter.notifyDataSetChanged();

        m_progressDialogLoading = new ProgressDialog(MainActivity.this);
        m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialogLoading.setMessage(getString(R.string.lblConnectingCamera));
        // On cancel, the login thread's type becomes DONE. Its check after LoginViaIP then fails,
        // so it rebuilds the task instead of posting a LOGIN message.
        m_progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
        	@Override
        	public void onCancel(DialogInterface arg0) 
        	{
        		if(LoginThread != null)
        		{
        			LoginThread.interrupt();
        			LoginThread.mType = progType.DONE;
        			StopSearchServer();
        			Log.i(tag, "LoginThread is intertupt.");
        			Log.i(tag, "LoginThread.isinterrupt = " + LoginThread.isInterrupted());
        			Log.i(tag, "LoginThread.mType = " + LoginThread.mType.toString());

        		}
        	}
        });
        m_progressDialogLoading.setCanceledOnTouchOutside(false);
        m_progressDialogLoading.setCancelable(true);
        
        //get apk version code
        try 
  		{
  			Common.m_strProductVer= this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
  		} 
  		catch (PackageManager.NameNotFoundException e) 
  		{
  			Log.v(tag,e.getMessage());
  		}
        
        // Reset here so that the first time onResume shows the discovery page, it starts a search.
        g_bLocalSearched = false;
    }
    
    
	@Override
	protected void onStart() 
	{
	    super.onStart();
	    // Analytics activity tracking is paired with activityStop in onStop.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		// The list must be saved here, because load_settings deletes both files after reading
		// them.
		save_settings();
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		Log.i(tag, "onResume()");
		Log.i("", "g_bLocalSearched=" + g_bLocalSearched);
 
		//initialize SDK instance
		if(Common.m_pSDK == null)
		{
			// The SDK is the application object cast to SDKInterface. On a later resume the
			// existing instance is cleared before InitSDK runs again.
			Common.m_pSDK = (SDKInterface) this.getApplicationContext();
		}
		else
		{
			Common.m_pSDK.ClearSDK();
		}
		
		Common.m_pSDK.InitSDK();
		// Restores the page that was last shown. For page 0, changeLayout also starts a discovery
		// if none has run yet.
		if (m_nPage == 0)
		{
			currentLayout = layoutType.Local_search;
			changeLayout(currentLayout);
		}
		else if (m_nPage == 1)
		{
			currentLayout = layoutType.IP_address;
			changeLayout(currentLayout);
		}
		
		// m_strNetworkType was just refreshed by changeLayout. The client IP is stored only for
		// WiFi or Ethernet and only when the lookup gave a non-empty string.
		String szIP = "";
		if(m_strNetworkType.equalsIgnoreCase("WiFi"))
		{
			szIP = GetWifiIP();
			Log.i(tag, "WiFi szIP = " + szIP);
		}
		else if(m_strNetworkType.equalsIgnoreCase("ETHERNET"))
		{
			szIP = GetEthenetIP();
			Log.i(tag, "ETHERNET szIP = " + szIP);
		}
		
		if(!szIP.equals(""))
		{
			SharedPreferencesCredentialStore cs1 = SharedPreferencesCredentialStore.getInstance(prefs);
			cs1.setclientIp(szIP);
		}
	}
    
    @Override
	protected void onDestroy() 
	{
		Log.i(tag, "onDestroy()");
		// Outside TV mode, destroying this activity releases the SDK and kills the whole process,
		// so nothing after it outlives the activity.
		if(!Common.g_bLocalTVMode)
		{
			Common.m_pSDK.ClearSDK();
			Common.m_pSDK = null;
			
			int nPid = android.os.Process.myPid();
			android.os.Process.killProcess(nPid);
		}
		super.onDestroy();
	}

	private void save_settings() 
     { 
    	Log.d(tag, "save_settings");
 		// The map and the name list are serialized into two separate files in the private "data"
 		// directory. Any I/O error is only printed.
 		File file = new File(getDir("data", Context.MODE_PRIVATE), "iplist"); 
 		File filekey = new File(getDir("data", Context.MODE_PRIVATE), "iplist_key"); 
 		ObjectOutputStream outputStream; 
 		ObjectOutputStream outputStream_key; 
 		try 
 		{ 
 			outputStream = new ObjectOutputStream(new FileOutputStream(file)); 
 			outputStream_key = new ObjectOutputStream(new FileOutputStream(filekey)); 
 			outputStream.writeObject(IPlist); 
 			outputStream_key.writeObject(IPlistName); 
 			outputStream.flush(); 
 			outputStream_key.flush(); 
	 		outputStream.close(); 
 			outputStream_key.close(); 
 		} 
 		catch (FileNotFoundException e1) 
 		{ 
 			e1.printStackTrace(); 
 		} 
 		catch (IOException e1) 
 		{ 
 			e1.printStackTrace(); 
 		} 
    }
     
    private void load_settings() 
    { 
    	Log.d(tag, "load_settings");
		// Reads the map into IPlist and the names into IPlistName_tmp. If either file is missing
		// or unreadable, both fields keep their earlier contents.
		File file = new File(getDir("data", Context.MODE_PRIVATE), "iplist"); 
		File filekey = new File(getDir("data", Context.MODE_PRIVATE), "iplist_key"); 
		ObjectInputStream inputStream; 
		ObjectInputStream inputStream_key; 
		try 
		{ 
			inputStream = new ObjectInputStream(new FileInputStream(file)); 
			inputStream_key = new ObjectInputStream(new FileInputStream(filekey)); 
			try 
			{ 
				IPlist = (HashMap<String, String>)inputStream.readObject(); 
				IPlistName_tmp = (List<String>)inputStream_key.readObject(); 
				inputStream.close(); 
				inputStream_key.close(); 
				// Both files are deleted after a successful read. The list survives the next
				// launch only because onStop and Login write it again.
				file.delete(); 
				filekey.delete(); 
			}
			catch (ClassNotFoundException e) 
			{ 
				e.printStackTrace(); 
			} 
		} 
		catch (StreamCorruptedException e1) 
		{	 
			e1.printStackTrace(); 
		} 
		catch (FileNotFoundException e1) 
		{ 
			e1.printStackTrace(); 
		} 
		catch (IOException e1) 
		{ 
			e1.printStackTrace(); 
		} 
	} 

	public enum layoutType
    {
    	Local_search,
    	IP_address
    }
    
    private void changeLayout(layoutType type)
    {
		// The network type is refreshed first, because the automatic search below and the IP
		// lookup in onResume depend on it.
		checkNetwork();
		
    	switch (type)
    	{
	    	case Local_search:
	    		Log.i("", "g_bLocalSearched=" + g_bLocalSearched);
	    		m_layoutByIPAddress.setVisibility(View.GONE);
	    		m_layoutByAutoDiscovery.setVisibility(View.VISIBLE);
	    		m_butRefresh.setVisibility(View.VISIBLE);
	    		unregisterForContextMenu(m_lvIPDirect);
	    		
	    		if( m_pServerSearch == null )
	    		{
	    			m_pServerSearch = new ServerSearch();
	    		}
	    		// The discovery page puts ServerSearch in broadcast mode (false). The IP page uses
	    		// true, and StartSearchServer sets the same flag again for each search.
	    		m_pServerSearch.searchOneServer(false);

	    		// search automatically the first time this page is shown
	    		if ( false == g_bLocalSearched && !m_strNetworkType.equals("na") )
	    		{
	    			m_butRefresh.performClick();
	    		}
	    		break;
	    	case IP_address:
	    		if(ip_adapter == null)
	    		{
					ip_adapter = new IPAdapter(this, R.layout.item_row, IPlistName, IPlist);  
					m_lvIPDirect.setAdapter(ip_adapter);
	    		}
	    		else
	    		{
	    			ip_adapter.notifyDataSetChanged();
	    		}
	    		m_layoutByIPAddress.setVisibility(View.VISIBLE);
	    		m_layoutByAutoDiscovery.setVisibility(View.GONE);
	    		m_butRefresh.setVisibility(View.INVISIBLE);
	    		// Shows the address of the last login attempt.
	    		m_editIP.setText(g_strServerIP);
	    		m_editHermesId.setEnabled(false);
	    		if( m_pServerSearch == null )
	    		{
	    			m_pServerSearch = new ServerSearch();
	    		}
	    		m_pServerSearch.searchOneServer(true);
	    		
	    		// The edit and delete context menu exists only on the IP page and is unregistered
	    		// when switching back.
	    		registerForContextMenu(m_lvIPDirect);
	    		break;
	    	default:
	    		break;
    	}
    }
    
    // Detects the current network type and carrier name
	public void checkNetwork()
	{
		// Sets both static fields. With no connected network both are "na". Any connected type
		// other than WiFi or Ethernet is reported as "3G", with the operator name.
		ConnectivityManager cm = (ConnectivityManager) 
				      this.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getActiveNetworkInfo(); 
	       if (info==null || !info.isConnected())  
	       {  
	    	   //no connection, report as "na"
	    	   m_strNetworkType = "na"; 
	    	   m_strCarrierName="na";
	       }  
	       else 
	       { 
	    	   //WIFI or MOBILE connection
	    	   if(info.getType()==ConnectivityManager.TYPE_WIFI) 
	    	   {  
	    		   m_strNetworkType = "WiFi"; 
	    		   m_strCarrierName = "na";
	    		   Log.i(tag,"ConnectivityManager.TYPE_WIFI");
	    	   }  
	    	   else if(info.getType()==ConnectivityManager.TYPE_ETHERNET) 
	    	   {
	    		   m_strNetworkType = "ETHERNET"; 
	    		   m_strCarrierName = "na"; 
	    		   Log.i(tag,"ConnectivityManager.TYPE_ETHERNET");
	    	   }
	    	   else
	    	   {  
	    		   //MOBILE
	    		   m_strNetworkType = "3G";
	    		   TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    		   m_strCarrierName  = manager.getNetworkOperatorName();
	    		   Log.i(tag,"ConnectivityManager.3G");
	    	   }  
	       }  
	}
	
	private String getLocalIpV4Address() 
	{ 
	    try 
	    { 
		    ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface ni : nilist) 
		    { 
		    	ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
		    	for (InetAddress address : ialist) 
		    	{ 
		    		if (!address.isLoopbackAddress()) 
		    		{ 
		    			String ipv4 = address.getHostAddress(); 
		    			if (InetAddressUtils.isIPv4Address(ipv4)) return ipv4; 
		    		}   
		    	} 
		    } 
	    } 
	    catch (SocketException ex) 
	    { 
	    	Log.i(tag,"getLocalIpV4Address " + ex.toString()); 
	    } 
	    return "0.0.0.0"; 
	}
    
    //Get current Wifi net IP address
	private String GetWifiIP()
	{
		if(m_pWifiManager== null)
			m_pWifiManager= (WifiManager)this.getSystemService(WIFI_SERVICE);
		
		WifiInfo mwifiInfo = m_pWifiManager.getConnectionInfo();
		int nIPAddress = mwifiInfo.getIpAddress();
		// The WifiInfo address holds the first octet in its low byte. For example, 0x0A01A8C0
		// formats as 192.168.1.10.
		String szIP = String.format("%d.%d.%d.%d", (nIPAddress & 0xff), (nIPAddress >> 8 & 0xff),(nIPAddress >> 16 & 0xff), (nIPAddress >> 24 & 0xff));
		
		//if Wifi can't get IP address
        //replace to the other method to get IP
        if(szIP.compareTo("0.0.0.0")==0)
        {
            szIP= getLocalIpV4Address();
        }
		return szIP;
	}
	
	private String GetEthenetIP()
	{
		// The WifiManager is fetched even on Ethernet, because StartSearchServer passes it to
		// UDP_ServerSearch.
		if( m_pWifiManager == null )
			m_pWifiManager =(WifiManager)this.getSystemService(WIFI_SERVICE);
		
		// Returned only when interface enumeration throws. A successful walk returns either the
		// first non-loopback IPv4 address or "" when there is none.
		String szIP = "ERROR Obtaining IP";
		
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
			    NetworkInterface intf = en.nextElement();
			    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
			    {
			        InetAddress inetAddress = enumIpAddr.nextElement();
			        if (!inetAddress.isLoopbackAddress()) 
			        {
			        	if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) 
			        	{
			        		return inetAddress.getHostAddress().toString();
			        	}
			        }
			    }
			}
			return "";
		} 
		catch (SocketException ex) 
		{
		}

		return szIP;
	}
	
	/**
	 * Runs on the search thread. On the IP page it targets the typed address. On the discovery
	 * page it uses this device's own address on WiFi or Ethernet, with the broadcast message
	 * below.
	 */
	public void StartSearchServer(int nBroadPort)
	{
		try
		{
			String szIP="";
			String szBroadMsg="";///<Broadcast packet
			isStopServerSearch = false;
			// The handler is given the static m_ServerInfoArray, which ParseSrcResult fills. The
			// UI handler reads that array after the thread posts its message.
			ServerInfoContentHandler contentHandler = new ServerInfoContentHandler();
			contentHandler.SetParam(m_ServerInfoArray);
			if(currentLayout == layoutType.IP_address)
			{
				m_pServerSearch.searchOneServer(true);
				szIP = m_editIP.getText().toString();
			}
			else
			{
				m_pServerSearch.searchOneServer(false);
				if(m_strNetworkType.equalsIgnoreCase("WiFi"))
				{
					szIP = GetWifiIP();
					Log.i(tag, "WiFi szIP = " + szIP);
				}
				else if(m_strNetworkType.equalsIgnoreCase("ETHERNET"))
				{
					szIP = GetEthenetIP();
					Log.i(tag, "ETHERNET szIP = " + szIP);
				}
			}
			// An empty address skips the search entirely, so the array stays empty and the handler
			// reports that no server was found.
			if(!szIP.equals(""))
			{
				SharedPreferencesCredentialStore cs1 = SharedPreferencesCredentialStore.getInstance(prefs);
				cs1.setclientIp(szIP);
	
				if( m_pServerSearch == null )
				{
					m_pServerSearch = new ServerSearch();
				}
				
				szBroadMsg= "<UniMSG><MsgType>DISCOVERY</MsgType><ProductType></ProductType></UniMSG>";
				
				String szRet= m_pServerSearch.UDP_ServerSearch(m_pWifiManager, szIP, nBroadPort,szBroadMsg);
				
				m_pServerSearch.ParseSrcResult(contentHandler,szRet);
			}
		}
		catch( Exception ex )
		{
			Log.e("SearchServer", "Discovery thread, error=" + ex.getMessage() );
		}
	}
	
	public void StopSearchServer()
	{
    	// Without a ServerSearch instance there is nothing to stop, so the flag is left unchanged.
    	if( m_pServerSearch != null )
    	{
    		isStopServerSearch =true;
    		m_pServerSearch.stopSearching();
    	}
	}
	
    /**
     * A thread runs once, so each search or login uses a fresh instance from ConstructThread.
     * Results go back to the UI only through mHandler messages.
     */
    private class ProgressThread extends Thread implements Runnable {
    	Handler mHandler;
		public progState mState;
		public progType mType;
		
    	ProgressThread(Handler h) 
    	{
    		mHandler = h;
    	}
    	
    	public void run() 
    	{
    		Log.e(tag, "thread start :" + mType );
    		if(mState == progState.RUNNING)
    		{
    			if(mType == progType.SEARCHING)
    			{
					// The broadcast port is fixed at 9300. The message is posted whether or not
					// any server answered.
					StartSearchServer(9300);
	    			Message msg = mHandler.obtainMessage();
	    			Bundle b = new Bundle();
					b.putString(F_TYPE, mType.name());
					b.putBoolean(F_INTERRUPT, false);
	    			msg.setData(b);
	                mHandler.sendMessage(msg);
	                Log.d("THREAD","-----");
    			}
    			else if(mType == progType.LOGIN)
    			{
    				Log.d(tag,"Login Thread");

        			Log.i(tag, "1:LoginThread is interrupt = " + isInterrupted());
        			Log.i(tag, "LoginThread.mType = " + LoginThread.mType.toString());       
        			try 
        			{
    					// Waits five seconds before logging in. If the sleep is interrupted, the
    					// exception clears the interrupt flag, so a cancellation is still detected
    					// afterwards through mType being DONE.
    					Thread.sleep(5000);
    				}
    				catch (InterruptedException e1) 
    				{
    					e1.printStackTrace();
    				}
        			Log.d(tag, "modelName = " + modelName);
        			Log.i(tag, "2:LoginThread is interrupt = " + isInterrupted());
        			Log.i(tag, "LoginThread.mType = " + LoginThread.mType.toString());
        			try 
        			{
						// The server address is turned into its textual IP form before LoginViaIP.
						// The result code is left in m_nLoginError for the handler to read.
						m_nLoginError = Common.m_pSDK.LoginViaIP(
								InetAddress.getByName(g_strServerIP).getHostAddress(),
								Integer.parseInt(g_strServerPort),
								m_strUserID,m_strUserPwd);
						Log.d("login ret",String.valueOf(m_nLoginError));
					} 
					catch (NumberFormatException e) 
					{
						e.printStackTrace();
						m_nLoginError = -1;
					}
					catch (UnknownHostException e) 
					{
						e.printStackTrace();
						m_nLoginError = -2;
					}
        			Log.i(tag, "Login VIA IP");
        			
        			Log.i(tag, "1");
        			Log.i(tag, "LoginThread is interrupt = "+isInterrupted());
        			Log.i(tag, "LoginThread.mType = " + LoginThread.mType.toString());	
    				// Posts the result only if the login was not cancelled during the sleep or the
    				// call.
    				if(!isInterrupted() && mType == progType.LOGIN)
    				{
    					Log.i(tag, "2");
        				Message msg = mHandler.obtainMessage();
        				Bundle b = new Bundle();
        				b.putString(F_TYPE, mType.name());
        				b.putBoolean(F_INTERRUPT, false);
        				msg.setData(b);
        				mHandler.sendMessage(msg);
    				}
    				else
    				{
    					// login was cancelled: recreate the task
    					if(Common.m_pSDK.m_pTask != null)
    					{
    						// On cancellation, the SDK's task is released and a new one is
    						// created, so the next login starts from a new task.
    						Common.m_pSDK.m_pTask.Release();
    						Common.m_pSDK.m_pTask = null;
    					}
    					Log.d("Tag","-----------libUniTask----------");
    					Common.m_pSDK.m_pTask = new libUniTask();
    					Common.m_pSDK.m_pTask.CreateUniTask(0);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
     * and can touch views and dialogs.
     */
    final Handler handler = new Handler() 
    {
    	   @Override
    	   public void handleMessage(Message msg) 
    	   {
    		   	String prog_Type = msg.getData().getString(F_TYPE);
    		   	boolean b_interrupt = msg.getData().getBoolean(F_INTERRUPT,false);
    		   	
    		   	Log.d(tag, "f type:"+prog_Type+"f interrupt:"+ b_interrupt);
    		   	
    		   	if(!b_interrupt)
    		   	{
    		   		// The search is finished: refresh (and with it, swiping) is re-enabled, the
    		   		// spinner closes, and the search thread is retired.
    		   		if(prog_Type.equals(progType.SEARCHING.toString()))
        		   	{
        		   		m_butRefresh.setEnabled(true);
        		   		
        		   		m_progressDialogSearching.dismiss();
        		   		if(SearchThread != null)
        		   		{
        		   			SearchThread.interrupt();
        		   			SearchThread.mState = progState.DONE;
        		   			SearchThread = null;
        		   		}
        		   		
        		   		// Duplicates are filtered first, then each server becomes a DeviceItem in
        		   		// array order. An empty name is replaced by the IP, so every row has a
        		   		// label.
        		   		if(m_ServerInfoArray.size() > 0)
    		   			{
                        	FilterServerInfoArray();
                        	String s;
                        	for(int i = 0; i < m_ServerInfoArray.size(); i++)
                        	{
                                ServerInfo sztemp = m_ServerInfoArray.get(i);
                                
                                s=sztemp.Name;
                                if("".equals(s))
                                {
                                	s = sztemp.IP;
                                }
                                
                                Log.i("","search result: name=" + s +
                                		", ip="+sztemp.IP+", port="+sztemp.Port+", product type="+ sztemp.ProductType);
                                final DeviceItem item = new DeviceItem(s,sztemp.IP,sztemp.Port, sztemp.ProductType); 
                                local_searchList.add(item);
                        	}
                        	Log.d("","local_searchList size= "+local_searchList.size());
    		   			}
    		   			else 
    		   			{
    		   				showAlertDialog_nb(MainActivity.this,getString(R.string.cInformation), getString(R.string.lblNoServerFound), android.R.drawable.ic_dialog_alert,android.R.string.ok,null);
    		   			}
            			
            			// The first search creates the adapter and attaches it to the list. Later
            			// searches only notify it, because they refill the same local_searchList.
            			if(local_adapter == null)
            			{
            				local_adapter = new DeviceList_Adapter(MainActivity.this, R.layout.item_device, local_searchList);
            				m_lvAutoDiscovery.setAdapter(local_adapter);
            			}
            			else
            			{
            				local_adapter.notifyDataSetChanged();
            			}
            			g_bLocalSearched = true;
        		   	}
        		   	else if(prog_Type.equals(progType.LOGIN.toString()))
        		   	{
        		   		// The dialog is dismissed only if still showing, since cancelling it also
        		   		// closes it.
        		   		if(m_progressDialogLoading.isShowing())
    	        		{
    	        			m_progressDialogLoading.dismiss();
    	        		}
        		   		if(LoginThread != null)
        		   		{
        		   			LoginThread.interrupt();
        		   			LoginThread.mState = progState.DONE;
        		   			LoginThread = null;
        		   		}
        		   		
        		   		String Msg = "";
        		   		Log.d("============","m_nLoginError = " + m_nLoginError);
        		   		// 0 is success. Any other code fails the login, and 9805 selects the
        		   		// sNotPaid message instead of sLoginFailed.
        		   		if(m_nLoginError == 0)
        		   		{
        		   			m_bLoginStatus = true;
        		   		}
        		   		else
        		   		{
        		   			Msg = new String("");
        		   			if(m_nLoginError == 9805)
        		   			{
        		   				Msg = getString(R.string.sNotPaid);
        		   			}
        		   			else
        		   			{
        		   				Msg = getString(R.string.sLoginFailed);
        		   			}
        		   			m_bLoginStatus = false;
        		   			showAlertDialog_nb(MainActivity.this,getString(R.string.cInformation), Msg,android.R.drawable.ic_dialog_alert,android.R.string.ok,null);
        		   		}
        		   		
        		   		if(m_bLoginStatus)
        		   		{
        		   			// Credentials are copied into Common, with an MD5 form of the password
        		   			// from the SDK, for use after this activity.
        		   			Common.strUserID = m_strUserID;
        		   			Common.strUserPwd = m_strUserPwd;
        		   			Common.strUserMD5Pwd = Common.m_pSDK.EncodeMD5(m_strUserPwd);
        		   		
        		   			Log.i(tag, "VIEWERACTIVITY START");
		   					Common.m_pSDK.m_nDeviceSupport = 0;
        		   			
        		   			// store the user password
	   						SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore.getInstance(prefs);
	   					    credentialStore.setPassword_Athena(m_strUserPwd);
	   					    
	   					    // Opens MenuList with the product type of the last selected discovery
	   					    // item. It stays empty if none was selected.
	   					    Intent intent= new Intent();
	   					    intent.setClass(MainActivity.this,MenuList.class);
	   					    Bundle b1 = new Bundle();
	   					    b1.putString("PRODUCTTYPE", m_strProductType);
	   					    intent.putExtras(b1);
						    startActivity(intent);
						    Log.i("","g_bLocalSearched="+g_bLocalSearched);
        		   		}	
        		   	}
    		   	}
    	   }
    };
    
    /**
     * Rebuilds m_ServerInfoArray from clones, keeping an entry only when no later entry has the
     * same IP and Port. For example, [A:8000, B:8000, A:8000] becomes [B:8000, A:8000], with the
     * last A kept.
     */
    public void FilterServerInfoArray()
    {
    	int nSize;
        List<ServerInfo> newArrayList = new ArrayList<ServerInfo>();

        //Copy
        for (ServerInfo serverInfo : m_ServerInfoArray)
        {
            newArrayList.add(serverInfo.clone());
        }
        nSize= newArrayList.size();

        //Clear container
        m_ServerInfoArray.clear();

		// keep only the last entry of each IP/port pair
		int i, n;
        for (i = 0; i < nSize; i++)
        {
            boolean sNew = true;
            String currIP = newArrayList.get(i).IP;
            String currPort = newArrayList.get(i).Port;

            // Only later entries are compared, so the last occurrence of each pair survives, and
            // the check is quadratic in the number of replies.
            for (n= i+ 1; n< nSize; n++)
            {
                String szIP   = newArrayList.get(n).IP;
                String szPort = newArrayList.get(n).Port;

                if (currIP.equals(szIP) && currPort.equals(szPort))
                {
                    sNew= false;
                    break;
                }
            }

            if (sNew)
            {
            	m_ServerInfoArray.add(newArrayList.get(i));
            }
        }
    }
    
    /**
     * Shows a dialog with a single neutral button labeled strid. Passing a null listener just
     * closes the dialog.
     */
    private void showAlertDialog_nb(Context context,String title, String message,int icon,int strid,DialogInterface.OnClickListener listener)
    {
		new AlertDialog.Builder(context)
			.setIcon(icon)
			.setTitle(title)
			.setMessage(message)
			.setNeutralButton(strid, listener)
			.show();
    }
    
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() 
	{
    	public void onClick(View v) 
    	{
    		if (v == m_btnAddIP)
    		{
    			// An empty IP field cannot be saved.
    			if(m_editIP.getText().toString().trim().equals(""))
    			{
    				new AlertDialog.Builder(MainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.cInformation)
					.setNeutralButton(android.R.string.ok, null)
					.setMessage(getString(R.string.lblNullIP))
					.show();
    			}
    			else
    			{
					final EditText edit1 = new EditText(MainActivity.this);
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.lblAddIP))
					.setMessage(m_editIP.getText().toString().trim()+"\n"+getString(R.string.lblAddIPName)+":")
					.setView(edit1)
					.setIcon(android.R.drawable.ic_input_add)
					.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int arg1) 
						{
							// With a blank name, the address itself becomes both the name and the
							// stored value. A name already in IPlistName is refused with the
							// duplicate alert.
							if(edit1.getText().toString().trim().equals(""))
							{
								if(IPlistName.lastIndexOf(m_editIP.getText().toString().trim()) != -1)
								{
									new AlertDialog.Builder(MainActivity.this)
				        			.setIcon(android.R.drawable.ic_dialog_alert)
				        			.setTitle(R.string.cInformation)
				        			.setNeutralButton(R.string.cOK, null)
				        			.setMessage(getString(R.string.lblDepilcate))
				        			.show();
									return;
								}
								IPlistName.add(m_editIP.getText().toString().trim());
								IPlist.put(m_editIP.getText().toString().trim(),m_editIP.getText().toString().trim());
							}
							else
							{
								if(IPlistName.lastIndexOf(edit1.getText().toString().trim()) != -1)
								{
									new AlertDialog.Builder(MainActivity.this)
				        			.setIcon(android.R.drawable.ic_dialog_alert)
				        			.setTitle(R.string.cInformation)
				        			.setNeutralButton(R.string.cOK, null)
				        			.setMessage(getString(R.string.lblDepilcate))
				        			.show();
									return;
								}
								IPlistName.add(edit1.getText().toString().trim());
								// A named entry maps the typed name to the current contents of the
								// IP field.
								IPlist.put(edit1.getText().toString().trim(),m_editIP.getText().toString().trim());
							}
							ip_adapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
    			}
    		}
    		else if (v == m_btnLeft_IPAdress)
    		{
    			// The page index is updated after changeLayout, to match the page now shown.
    			currentLayout = layoutType.Local_search;
    			changeLayout(currentLayout);
    			m_nPage = 0;
    		}
    		else if (v == m_btnRight_Discovry)
    		{
    			currentLayout = layoutType.IP_address;
    			changeLayout(currentLayout);
    			m_nPage = 1;
    		}
    		else if (v == m_butRefresh)
    		{
    			// The network is checked again on each refresh, so a lost connection shows an
    			// alert instead of starting a search.
    			checkNetwork();
    			
    			if(m_strNetworkType.equals("na"))
				{
    				new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.lblNetworkIsNATitle))
					.setMessage(getString(R.string.lblNetworkIsNAMessage))
					.setIcon(android.R.drawable.ic_dialog_alert) 
					.setPositiveButton(android.R.string.ok,null)
					.show();
				}
				else
				{
					Local_Discovery();
				}
    		}
    		else if (v == m_btnOK)
    		{
    			// The loading dialog must be showing before Login runs, because Login starts the
    			// login thread only while this dialog is showing.
    			if(!m_progressDialogLoading.isShowing())
	        	{
	        		m_progressDialogLoading.show();
	        	}
    			else
    			{
    				Log.e(tag, "login dialog still showing.");
    			}
    			Login();
    	    }
    		else if(v == m_btnAbout)
    		{
    			Log.d("MainActivity", "m_btnAbout click");
    			AlertDialog.Builder AboutDialog = new AlertDialog.Builder(MainActivity.this);
 	            AboutDialog.setIcon(R.drawable.ic_launcher);
 	            AboutDialog.setTitle(getString(R.string.app_name));
 	           // The version shown was read into Common.m_strProductVer during onCreate.
 	           AboutDialog.setMessage(getString(R.string.app_name)+" "+Common.m_strProductVer+"\n\n"+getString(R.string.lblCopyRights));
 	            AboutDialog.setNeutralButton(R.string.cOK, null);
 	            AboutDialog.show();
    		}
    	}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i(tag, "m_lvIPDirect.visible = " + m_lvIPDirect.getVisibility());
		super.onWindowFocusChanged(hasFocus);
	}
	
	//for ListViews
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu_ip, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean isSelected = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		View view = menuInfo.targetView;
		// Like a row click, the context menu finds the entry's name through the row's tag
		// TextView, and its address through IPlist.
		final TextView tag = (TextView)view.getTag();
		final String old_ItemText = tag.getText().toString();
		final String old_ItemIP = IPlist.get(old_ItemText);

		switch (item.getItemId()) 
		{
			 case R.id.ICM_delete:
	             	 Log.d("ContextMenu selected", "delete");
	             	// A delete removes the entry from both the map and the name list, keeping them
	             	// in step.
	             	IPlist.remove(old_ItemText);
	             	IPlistName.remove(old_ItemText);
	             	ip_adapter.notifyDataSetChanged();
	             	break;
			 case R.id.ICM_edit:
						 LayoutInflater factory = getLayoutInflater();
						 final View layoutView = factory.inflate(R.layout.edit_ip, null);
						 final EditText editName = (EditText)layoutView.findViewById(R.id.editname);
						 final EditText editIP = (EditText)layoutView.findViewById(R.id.editIP);
						 final EditText editPort = (EditText)layoutView.findViewById(R.id.editPort);
						 editName.setText(old_ItemText);
						 editIP.setText(old_ItemIP);
						 // The port box always starts at "8000". Only the name and IP boxes are
						 // read when OK is pressed.
						 editPort.setText("8000");
						 new AlertDialog.Builder(this)
						 .setIcon(android.R.drawable.ic_dialog_info)
						 .setTitle(old_ItemText)
						 .setView(layoutView)
						 .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() 
						 {
							 @Override
							 public void onClick(DialogInterface dialog, int which) 
							 {
								// A name another entry already has is refused, as when adding.
								String new_name = editName.getText().toString().trim().equals("") ? editIP.getText().toString().trim() : editName.getText().toString().trim();
								if(!new_name.equals(old_ItemText) && IPlistName.lastIndexOf(new_name) != -1)
								{
									showAlertDialog_nb(MainActivity.this, getString(R.string.cInformation), getString(R.string.lblDepilcate), android.R.drawable.ic_dialog_alert, R.string.cOK, null);
									return;
								}
								// replace the old entry with the edited one
								IPlist.remove(old_ItemText);
								IPlistName.remove(old_ItemText);
								String ip_port = editIP.getText().toString().trim();
								if(editName.getText().toString().trim().equals(""))
								{
									IPlistName.add(ip_port);
									IPlist.put(ip_port,ip_port);
								}
								else
								{
									IPlistName.add(editName.getText().toString().trim());
	   								IPlist.put(editName.getText().toString().trim(),ip_port);
								}
								ip_adapter.notifyDataSetChanged();
							 }
						 })
						 .setNegativeButton(android.R.string.cancel, null)
						 .show();break;
			 case R.id.ICM_cancel:
	               	 Log.d("ContextMenu selected", "cancel");break;
			 default:
	               	  // Items not handled here go to the default handling, whose result is
	               	  // returned.
	               	  isSelected = super.onContextItemSelected(item);
	                break;
		}
		return isSelected;
	}
	
	/**
	 * Shared by the main layout and the discovery list. It records where a touch starts, then on
	 * release hides the keyboard and turns a long enough horizontal move into a page change.
	 */
	private View.OnTouchListener lsnrMain = new View.OnTouchListener()
	{
		public boolean onTouch( View v, MotionEvent e )
		{                        
			boolean bRet = true;
    		switch (e.getAction())
    		{
        		case MotionEvent.ACTION_DOWN: 
        		{
        			Log.i(tag,"Down ("+e.getX() +","+e.getY()+")");
        			// These are compared against the release point in ACTION_UP.
        			m_fx0=e.getX();
        			m_fy0=e.getY();
        			break;
        		}
        		case MotionEvent.ACTION_UP:
        		{
        			Log.i(tag,"Up ("+e.getX() +","+e.getY()+")");

        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			// The keyboard is hidden for every field on each release, then focus is
        			// cleared from whichever field held it.
        			imm.hideSoftInputFromWindow(m_editIP.getWindowToken(), 0);
        			imm.hideSoftInputFromWindow(m_editAccessKey.getWindowToken(), 0);
        			imm.hideSoftInputFromWindow(m_editHermesId.getWindowToken(), 0);

        			if(m_editIP.isFocused())
					 {
            			m_editIP.clearFocus();
					 }
        			else if(m_editAccessKey.isFocused())
					 {
            			m_editAccessKey.clearFocus();
					 }
        			else if(m_editHermesId.isFocused())
					 {
            			m_editHermesId.clearFocus();
					 }
        			
        			// A rightward move beyond the threshold goes back to page 0. For example, with
        			// a threshold of 216, a down at x=100 and an up at x=400 move 300 px, so page
        			// 1 becomes 0. Swipes are ignored while refresh is disabled during a search.
        			if(e.getX() - m_fx0 > thredshold_W && m_butRefresh.isEnabled() == true)
        			{
        				Log.i(tag,"<-- scroll left");
        				if(m_nPage>0)
        				{
        					m_nPage--;
        					if(m_nPage == 0)
        					{
        						currentLayout = layoutType.Local_search;
        	        			changeLayout(currentLayout);
        					}
        					else if(m_nPage == 1)
        					{
        						currentLayout = layoutType.IP_address;
        	        			changeLayout(currentLayout);
        					}
        				}
        			}
        			else if(m_fx0 - e.getX() > thredshold_W && m_butRefresh.isEnabled() == true)
        			{
        				Log.i(tag,"scroll right -->");
        				if(m_nPage<1)
        				{
        					m_nPage++;
        					if(m_nPage == 0)
        					{
        						currentLayout = layoutType.Local_search;
        	        			changeLayout(currentLayout);
        					}
        					else if(m_nPage == 1)
        					{
        						currentLayout = layoutType.IP_address;
        	        			changeLayout(currentLayout);
        					}
        				}
        			}
        			else
        			{
        				Log.i(tag,"no action");
        				// Returning false reports the release as not consumed when it was not a
        				// swipe.
        				bRet = false;
        			}
        			break;
        		}
        		case MotionEvent.ACTION_CANCEL: 
        		{
        			Log.i(tag,"Cancel");
        			break;
        		}
        		case MotionEvent.ACTION_OUTSIDE: 
        		{
        			Log.i(tag,"Outside");
        			break;
        		}
        		default:
        			bRet = false;
        	}

        	return bRet;
		}        
	};
	
	private void Login()
	{
        m_strUserID = m_editHermesId.getText().toString().trim();
        m_strUserPwd= m_editAccessKey.getText().toString();
        
        if(m_strUserPwd.isEmpty()==true)
        {
        	m_strUserPwd = "";
        }

        // From the discovery page a highlighted row is required. Otherwise the loading dialog is
        // closed and an alert is shown.
        if(currentLayout == layoutType.Local_search)
        {
        	Log.i("", "currentLayout is Local_search");
        	if (pre_view == null || m_nSelectedADDevice == -1)
    		{
        		if(m_progressDialogLoading.isShowing())
        		{
        			m_progressDialogLoading.dismiss();
        		}
    			showAlertDialog_nb(MainActivity.this,getString(R.string.cInformation), getString(R.string.lblNoSelectedServerIP),android.R.drawable.ic_dialog_alert,android.R.string.ok,null);
    			return;
    		}
        }
        else if(currentLayout == layoutType.IP_address )
        {
        	Log.i("", "currentLayout is IP_address");
        	// On the IP page the typed text becomes the server address, and the port is always set
        	// to "8000" before the range check below.
        	m_strIP = m_editIP.getText().toString().trim();
        	if(m_editIP.getText().toString().isEmpty()==true)
        	{
        		if(m_progressDialogLoading.isShowing())
        		{
        			m_progressDialogLoading.dismiss();
        		}
        		showAlertDialog_nb(MainActivity.this,getString(R.string.cInformation), getString(R.string.lblNullIP),android.R.drawable.ic_dialog_alert,android.R.string.ok,null);
        		return;
        	}
        	
        	g_strServerPort = "8000";
        	try
        	{
        		if(Integer.valueOf(g_strServerPort)>65536 ||
            		Integer.valueOf(g_strServerPort)<1024 )
            	{
            		if(m_progressDialogLoading.isShowing())
            		{
            			m_progressDialogLoading.dismiss();
            		}
            		showAlertDialog_nb(MainActivity.this,getString(R.string.cInformation), getString(R.string.lblInvalidPort),android.R.drawable.ic_dialog_alert,android.R.string.ok,null);
            		return;
            	}
        	}
        	catch(Exception ex)
        	{
        		if(m_progressDialogLoading.isShowing())
        		{
        			m_progressDialogLoading.dismiss();
        		}
        		showAlertDialog_nb(MainActivity.this,getString(R.string.cInformation), getString(R.string.lblInvalidPort),android.R.drawable.ic_dialog_alert,android.R.string.ok,null);
        		return;
        	}
        	
        	Log.d("", "m_strIP = "+m_strIP+"svrPort= "+g_strServerPort);
        }

        // for save username password
        g_strPwd = m_strUserPwd;
        g_strUserID = m_strUserID;
        g_strOwnerID = m_strOwner;
        g_strServerIP = m_strIP;
        
        // The list is saved now so it survives even if the process ends during the login.
        save_settings();
        
        // The thread starts only while the loading dialog is up. The OK button shows the dialog
        // before calling Login, and the error paths above dismiss it.
        if(!m_progressDialogLoading.isShowing())
		{
        	Log.e(tag, "m_progressDialogLoading is not showing");
		}
		else	
		{
			Log.i("", "g_bLocalSearched=" + g_bLocalSearched);
        	//connect to camera using LAN by independent thread
			LoginThread = ConstructThread(LoginThread,progType.LOGIN);
			LoginThread.start();
		}
	}
	
	/**
	 * Always builds a fresh RUNNING thread bound to handler, because a finished Thread cannot be
	 * started again.
	 */
	private ProgressThread ConstructThread(ProgressThread thread, progType type)
	{
		ProgressThread progressT = new ProgressThread(handler);
    	progressT.mState = progState.RUNNING;
    	progressT.mType = type;
    	return progressT;
	}
	
	/**
	 * Starts a discovery only on WiFi or Ethernet; on other networks nothing happens. It clears
	 * the old results, disables refresh and swipes until the handler re-enables them, shows the
	 * spinner and starts a new search thread.
	 */
	private void Local_Discovery()
	{
		Log.i("", "Local_Discovery()");
		checkNetwork();
		
		if(m_strNetworkType.equals("WiFi") || m_strNetworkType.equals("ETHERNET"))
		{
			if(local_searchList != null)
			{
				local_searchList.clear();
			}
			else
			{
				local_searchList = new ArrayList<DeviceItem>();
			}
			
			m_butRefresh.setEnabled(false);
			
			// Cleared before the thread starts, so the handler sees only replies from this search.
			m_ServerInfoArray.clear();
			
			if(!m_progressDialogSearching.isShowing())
    		{
    			m_progressDialogSearching.show();
    		}
    		else
    		{
    			Log.e(tag, "searching dialog still showing.");
    		}
    		
			//=====change to new Thread
			if(SearchThread != null)
			{
				SearchThread.interrupt();
				SearchThread = null;
			}
			
			//set thread
			SearchThread = ConstructThread(SearchThread,progType.SEARCHING);
			SearchThread.start();
		}
	}
}
