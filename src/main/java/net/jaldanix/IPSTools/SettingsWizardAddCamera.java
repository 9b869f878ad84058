/*
 * Runs a multi-page wizard that finds a network camera, optionally moves it onto a chosen Wi-Fi
 * access point, and then registers it through the SDK held in Common.m_pSDK. The current page
 * lives in `page`; button clicks change it and call changeLayout, which shows that page and may
 * start a worker thread. Workers load the device list, search for cameras (UPnP, or an HTTP sweep
 * of one subnet), read the camera's MAC, reconfigure its Wi-Fi, find it again and add it. They
 * reach the camera with Basic-auth HTTP GETs through http_post and report back to the UI thread
 * through Handlers, which dismiss progress dialogs and set result texts. State moves between these
 * steps through fields: the chosen camera IP and MAC, the chosen access point and its password,
 * and the per-camera choice flags. Up to five SSID/password pairs are kept in shared preferences,
 * newest first, and are also tried, reversed, as camera passwords.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.jaldanix.SDK.CameraListLoadType;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The pages are numbered 0, 1, 2, 3, 5, 6, 7 and 8. No page 4 exists, and changeLayout leaves
 * every page hidden if it is given any other index.
 */
public class SettingsWizardAddCamera extends Activity
{
	/**
	 * Mutable holder that lets http_post return the response body as well as the status code.
	 * http_post sets strResponse to an empty string before each request, so it is empty after any
	 * result other than 200.
	 */
	public class ReturnString
	{
		public String strResponse;
	}
	
	/**
	 * btn_other is the bypass button. On page 5 it skips the Wi-Fi steps and still adds the
	 * camera; on the other pages where it is visible it jumps to the cancelled text on page 8.
	 */
	private Button btn_previous, btn_next, btn_other;
	private ScrollView wiz_s_welcome ;
	private ScrollView wiz_s_camera1 ;
	private ScrollView wiz_s_camera2 ;
	private LinearLayout wiz_l_camera3 ;
	private ScrollView wiz_s_camera4;
	private LinearLayout wiz_l_camera5;
	private ScrollView wiz_s_camera6;
	private ScrollView wiz_s_camera7;
	private ScrollView wiz_s_complete;
	private LinearLayout GuideCentline2 ;
	private TextView wiz_camera3_1, wiz_camera3_2;
	private TextView wiz_camera8_1, wiz_camera8_2;
	
	/**
	 * Read only when leaving page 6. Its text becomes m_strWiFiAP_password, the Wi-Fi key sent to
	 * the camera.
	 */
	private EditText txtWiFiPassword;
	
	/**
	 * Holds whichever worker was started last, config_camera or add_camera_to_ue, so the cancel
	 * listener of the adding dialog interrupts the running one.
	 */
	private Thread addCamera_Thread;
	/**
	 * Set by search_camera and interrupted by the cancel listener of the searching dialog.
	 */
	private Thread searchCamera_Thread;
	/**
	 * The router query started by onResume on "-ST" builds; it fills ip_title and the sharetronic_
	 * fields.
	 */
	private Thread mm_thread;

	/**
	 * Current wizard page. It starts at 0 unless the launching intent carries the extra "page"
	 * equal to "1", which skips the welcome page and its device-list load.
	 */
	private int page = 0;
	private SharedPreferences m_prefs;
	/**
	 * Five ranked slots of SSID keys, matched by the five password keys below. Slot 1 holds the
	 * most recently inserted network; save_wifi_data keeps this order.
	 */
	public  static final String PREF_WIFI_AP_SSID_1 = new String("PREF_WIFI_AP_SSID_1");
	public  static final String PREF_WIFI_AP_SSID_2 = new String("PREF_WIFI_AP_SSID_2");
	public  static final String PREF_WIFI_AP_SSID_3 = new String("PREF_WIFI_AP_SSID_3");
	public  static final String PREF_WIFI_AP_SSID_4 = new String("PREF_WIFI_AP_SSID_4");
	public  static final String PREF_WIFI_AP_SSID_5 = new String("PREF_WIFI_AP_SSID_5");
	public  static final String PREF_WIFI_AP_PASSWORD_1 = new String("PREF_WIFI_AP_PASSWORD_1");
	public  static final String PREF_WIFI_AP_PASSWORD_2 = new String("PREF_WIFI_AP_PASSWORD_2");
	public  static final String PREF_WIFI_AP_PASSWORD_3 = new String("PREF_WIFI_AP_PASSWORD_3");
	public  static final String PREF_WIFI_AP_PASSWORD_4 = new String("PREF_WIFI_AP_PASSWORD_4");
	public  static final String PREF_WIFI_AP_PASSWORD_5 = new String("PREF_WIFI_AP_PASSWORD_5");
	
	private  SettingsWizardAddCamera_CameraAdapter cameraList_Adapter;
    private  ListView list_camrea;
    /**
     * Number of devices already registered when the activity was created. It is passed to the
     * camera list adapter.
     */
    private  int m_nCamera_Occupied;
    
	private  WifiList_Adapter wifiList_Adapter;
    private  ListView list_wifi;
    /**
     * Backing list of wifiList_Adapter. scan_wifi_ap clears and refills it each time page 5 is
     * shown.
     */
    private  List<WiFi_Item> m_arraylist_WiFi;
    
    //camera
    private ImageView img_camera1, img_camera2, img_camera3;
	private ProgressDialog m_progressDialogSearching;
	private ProgressDialog m_progressDialogAddingCam;

	//for camera search
	private  ArrayList<Boolean> m_array_Camera_Chosen = new ArrayList<Boolean>();
	/**
	 * Camera host as shown in the camera list. After add_camera_to_ue finds the camera again it
	 * becomes "ip:port". Every camera URL in this class is built from it.
	 */
	private String m_strCameraIP_selected = "";
	private String m_strWiFiAP_selected = "";
	private String m_strWiFiAP_bssid = "";
	/**
	 * True when the chosen access point shows its lock icon. It decides whether Next on page 5
	 * leads to the password page 6 or straight to page 7. It starts true.
	 */
	private boolean m_bWiFiAP_password = true;	
	private String m_strWiFiAP_password = "";
	/**
	 * Body of the last 200 reply from any http_post call or the router query. It is shared across
	 * threads, so config_camera clears it and reads it right after its own ap_info request.
	 */
	private String m_strHttpResult = "";
	/**
	 * Camera MAC in upper or lower case as the camera reports it, with colons removed.
	 * acquire_camera_Wifi_Mac fills it asynchronously on page 5, and add_camera_to_ue uses it to
	 * recognise the camera at its new address.
	 */
	private String m_strCameraMac_WiFi="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_wizard_add_camera);
		
		Bundle b = this.getIntent().getExtras();
	    // When extras exist, getString("page") must return a value, because equals is called on
	    // it. Only the value "1" changes the start page.
	    if(b != null && (b.getString("page").equals("1")))
	    	page = 1;
	    
	    // "-ST" product versions switch the camera search from UPnP to the HTTP subnet sweep. They
	    // also make page 5 list the access point reported by the router.
	    if( Common.m_strProductVer.contains("-ST") )
        	use_ping_ip = true;
	    
		// Shared preferences that hold the five ranked SSID/password slots.
		m_prefs = getSharedPreferences(Common.PREF, Activity.MODE_PRIVATE);
		
		wiz_s_welcome = (ScrollView)findViewById(R.id.wiz_s_welcome);
		wiz_s_camera1 = (ScrollView)findViewById(R.id.wiz_s_camera1);
		wiz_s_camera2 = (ScrollView)findViewById(R.id.wiz_s_camera2);
		wiz_l_camera3 = (LinearLayout)findViewById(R.id.wiz_l_camera3);
		wiz_s_camera4 = (ScrollView)findViewById(R.id.wiz_s_camera4);
		wiz_l_camera5 = (LinearLayout)findViewById(R.id.wiz_l_camera5);
		wiz_s_camera6 = (ScrollView)findViewById(R.id.wiz_s_camera6);
		wiz_s_camera7 = (ScrollView)findViewById(R.id.wiz_s_camera7);
		wiz_s_complete = (ScrollView)findViewById(R.id.wiz_s_complete);
		GuideCentline2 = (LinearLayout)findViewById(R.id.GuideCentline2);
		
		wiz_camera3_1 = (TextView)findViewById(R.id.wiz_camera3_1);
		wiz_camera3_2 = (TextView)findViewById(R.id.wiz_camera3_2);
		wiz_camera8_1 = (TextView)findViewById(R.id.wiz_camera8_1);
		wiz_camera8_2 = (TextView)findViewById(R.id.wiz_camera8_2);
		
		txtWiFiPassword = (EditText)findViewById(R.id.txtWiFiPassword);
		
		// Taken once. load_camera_handler compares the fresh device count against the supported
		// maximum itself.
		m_nCamera_Occupied = Common.m_pSDK.m_DeviceDetailArray.size();
		Log.i("", "m_nDeviceSupport="+Common.m_pSDK.m_nDeviceSupport+", m_nCamera_Occupied="+m_nCamera_Occupied);
		
        list_camrea = (ListView)findViewById(R.id.list_camrea);
        list_camrea.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Clears every checkbox and every flag, then marks the tapped row. getChildAt indexes only
        // the rows that currently have views, which is why it is checked for null. The flag list
        // must already hold one entry per camera (it is rebuilt by search_camera_handler),
        // otherwise set(i) fails.
        list_camrea.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?>parent, View view, int position, long id)
			{
				Log.d("CameraListAct", "List item click, position = " + position);
				Log.d("WizardAddCamera", "list_camrea.getCount() = " + list_camrea.getCount());
				
				//unselect all
				for (int i=0; i<list_camrea.getCount(); i++) 
				{
					Log.d("WizardAddCamera", "i = " + i);
					if (list_camrea.getChildAt(i) != null)
					{
						SettingsWizardAddCamera_CameraAdapter.cameraHolder holder = (SettingsWizardAddCamera_CameraAdapter.cameraHolder) list_camrea.getChildAt(i).getTag();
						holder.chk_selected.setChecked(false);
					}
					
					m_array_Camera_Chosen.set(i,false);
					Log.d("WizardAddCamera", "i = " + i);
				}

				//select this one
				SettingsWizardAddCamera_CameraAdapter.cameraHolder holder = (SettingsWizardAddCamera_CameraAdapter.cameraHolder) view.getTag();
				holder.cameraName.setTextColor(Color.WHITE);
				holder.cameraIP.setTextColor(Color.LTGRAY);
				// The checkbox was cleared just above, so performClick toggles it back to checked.
				holder.chk_selected.performClick();
				// The IP text of the row becomes the camera address used by every later HTTP step.
				m_strCameraIP_selected = holder.cameraIP.getText().toString();
				m_array_Camera_Chosen.set(position,true);
				
				String chosenState = "";
				for(int i=0; i < m_array_Camera_Chosen.size(); i++)
					chosenState = chosenState + "1=" + m_array_Camera_Chosen.get(i) + " ";
				Log.i("", "m_array_Camera_Chosen : " + chosenState);
				// Next stays disabled on page 3 until a camera row is tapped.
				btn_next.setEnabled(true);
			}
		});
        cameraList_Adapter = new SettingsWizardAddCamera_CameraAdapter(this, R.layout.item_camera_list, Common.m_pSDK.m_CameraAddList, m_array_Camera_Chosen, m_nCamera_Occupied);
        list_camrea.setAdapter(cameraList_Adapter);
        
        list_wifi = (ListView)findViewById(R.id.list_wifi);
        list_wifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The lock icon's visibility stands for whether the access point needs a password. The
        // typed password is reset so that a key entered for another access point is not reused.
        list_wifi.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?>parent, View view, int position, long id)
			{
				Log.d("list_wifi", "List item click, position = " + position);

				//unselect all
				for (int i=0; i<parent.getChildCount(); i++) 
				{
					// Only visible row views are reset here. Off-screen rows are rebound by the
					// adapter.
					WifiList_Adapter.WiFiHolder holder = (WifiList_Adapter.WiFiHolder) parent.getChildAt(i).getTag();
					holder.chk_selected.setChecked(false);
				}

				//select this one
				WifiList_Adapter.WiFiHolder holder = (WifiList_Adapter.WiFiHolder) view.getTag();
				holder.chk_selected.setChecked(true);
				
				m_strWiFiAP_selected = holder.text_name.getText().toString();
				m_strWiFiAP_bssid = holder._bssid;
				// BSSID comes from the adapter holder. It must match the MAC format that
				// config_camera searches for in the camera's ap_info reply.
				m_bWiFiAP_password = (holder.img_password.getVisibility() == View.VISIBLE);
				m_strWiFiAP_password = "";
				Log.i("", "m_strWiFiAP_selected="+m_strWiFiAP_selected+"("+m_strWiFiAP_bssid+")"+", m_bWiFiAP_password="+m_bWiFiAP_password+", m_strWiFiAP_password="+m_strWiFiAP_password);
				
				btn_next.setEnabled(true);
			}
		});
        // Starts empty; scan_wifi_ap fills it when page 5 is shown.
        m_arraylist_WiFi = new ArrayList<WiFi_Item>();
        wifiList_Adapter = new WifiList_Adapter(this, R.layout.item_wifi, m_arraylist_WiFi);
        list_wifi.setAdapter(wifiList_Adapter);
		
		//bnt init
		btn_previous = (Button)findViewById(R.id.btn_Previous);
		btn_previous.setOnClickListener(bntClickListener);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(bntClickListener);
		btn_other = (Button)findViewById(R.id.btn_Other);
		btn_other.setOnClickListener(bntClickListener);
		
		//camera
		img_camera1 = (ImageView) findViewById(R.id.img_camera1);
		img_camera2 = (ImageView) findViewById (R.id.img_camera2);
		img_camera3 = (ImageView) findViewById(R.id.img_camera3); 
		
		//page-searching dialog
		m_progressDialogSearching = new ProgressDialog(this);
		m_progressDialogSearching.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogSearching.setMessage(getString(R.string.lblSearching)+"...");
		m_progressDialogSearching.setCanceledOnTouchOutside(false);
		// Cancelling interrupts the search thread and raises the SDK's interrupt flag. If the list
		// is still empty, the page shows the not-found text, because the thread skips its handler
		// messages once it sees the interrupt.
		m_progressDialogSearching.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		    @Override
			public void onCancel(DialogInterface dialog) 
		    {
		    	//check thread
				if( (searchCamera_Thread==null) || (searchCamera_Thread.isAlive()==false))
					return;
				// An interrupt only changes the flow at the thread's isInterrupted/interrupted
				// checks. A request already in flight still runs to its timeout.
				searchCamera_Thread.interrupt();
				if (Common.m_pSDK.m_CameraAddList.size()==0)
				{
					wiz_camera3_1.setText(R.string.lbl_wad_camera3c);
				}
				Common.m_pSDK.interrupt_searchcamera = true;
		    }
       });
		
		//page-adding camera dialog
		m_progressDialogAddingCam = new ProgressDialog(this);
		m_progressDialogAddingCam.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogAddingCam.setMessage(getString(R.string.lblLoading)+"...");
		m_progressDialogAddingCam.setCanceledOnTouchOutside(false);
		// Cancelling interrupts the configure or add worker. add_camera_to_ue returns silently
		// when the interrupt hits its sleep, so the cancel text set here stays on page 8.
		m_progressDialogAddingCam.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		    @Override
			public void onCancel(DialogInterface dialog) 
		    {
		    	//check thread
				if( (addCamera_Thread==null) || (addCamera_Thread.isAlive()==false))
					return;
				addCamera_Thread.interrupt();
				wiz_camera8_1.setText(R.string.lbl_wad_camera8c);
				wiz_camera8_2.setText("");
		    }
      	});
		
		//init page
		changeLayout(page, -1);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Log.d("Camera", "onWindowFocusChanged");
	}
	
	/**
	 * Hides every page and resets the three button labels, then shows the page for pageIndex and
	 * sets which buttons are visible and enabled. option matters only for page 8: 0 starts adding
	 * the camera, 1 shows the cancelled text, and any other value leaves the texts to the caller.
	 * Pages 0, 3, 5 and 7 start background work, so showing one of them again repeats that work;
	 * for example, Previous onto page 3 runs a new search.
	 */
	private void changeLayout(int pageIndex, int option)
	{
		wiz_s_welcome.setVisibility(View.GONE);
		wiz_s_camera1.setVisibility(View.GONE);
		wiz_s_camera2.setVisibility(View.GONE);
		wiz_l_camera3.setVisibility(View.GONE);
		wiz_s_camera4.setVisibility(View.GONE);
		wiz_l_camera5.setVisibility(View.GONE);
		wiz_s_camera6.setVisibility(View.GONE);
		wiz_s_camera7.setVisibility(View.GONE);
		wiz_s_complete.setVisibility(View.GONE);		
		btn_previous.setText(R.string.lblDialogPrevious	);
		btn_other.setText(R.string.lblDialogBypass);
		btn_next.setText(R.string.lblDialogNext);
		switch(pageIndex)
		{
		// Welcome page. Next stays disabled until load_camera_handler runs after the device list
		// has loaded.
		case 0:
			wiz_s_welcome.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(false);
			btn_other.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(false);
			
			//load camera list
			if (m_progressDialogAddingCam.isShowing()==false)
			{
				// The adding dialog doubles as the loading spinner here. load_camera_handler
				// dismisses it.
				m_progressDialogAddingCam.show();
			}
	        
			Common.m_pSDK.SetCallBack(null);
			Thread loadCamera = new Thread(new Runnable() 
	        {
	        	@Override
				public void run()  
	        	{
	        		// Logs into the SDK server only when the SDK is not yet initialised. The same
	        		// check appears in search_camera, so either path can run first.
	        		if(SDKInterface.isInit == false)
	        		{
	            		Common.m_pSDK.InitSDK();
	            		Common.m_pSDK.LoginViaIP( Common.m_pSDK.m_szServerIP,
	                                               Common.m_pSDK.m_nServerPort, 
	                                               Common.m_pSDK.m_szUserID,
	                                               Common.m_pSDK.m_szUserPwd);
	        		}
	        	
					// Parses the supported camera count once. For the reply
					// "<MaxVideo>8</MaxVideo>", start = 0 + 10 = 10 and end = 11, giving 8. If the
					// tag is missing, start = -1 + 10 = 9 and end = -1, so the default 4 is used;
					// an empty reply also gives 4.
					if(Common.m_pSDK.m_nDeviceSupport == 0)
					{
						String maxVideo = Common.m_pSDK.LoadMaxCount();
						if(maxVideo.equals(""))
							Common.m_pSDK.m_nDeviceSupport = 4;
						else
						{
							int start_position = maxVideo.indexOf("<MaxVideo>") + "<MaxVideo>".length();
							int end_position = maxVideo.indexOf("</MaxVideo>");
							if(start_position < end_position)
								Common.m_pSDK.m_nDeviceSupport = Integer.valueOf(maxVideo.substring(start_position, end_position));
							else
								Common.m_pSDK.m_nDeviceSupport = 4;
						}
					}
	        	
	        		Common.m_pSDK.LoadDeviceList();
		            // The message content is ignored. Any message makes the handler enable Next
		            // and check the camera limit.
		            load_camera_handler.sendEmptyMessage(0);
				}
			});
	        loadCamera.start();
			break;
		case 1:
			wiz_s_camera1.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			// Shows the instruction picture for this step. Next and Previous are both enabled and
			// nothing runs in the background.
			Common.setImageViewPicture(this, img_camera1 , R.drawable.wad_camera1);
			break;
		case 2:
			wiz_s_camera2.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.GONE);
			GuideCentline2.setVisibility(View.GONE);

			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			Common.setImageViewPicture(this, img_camera2 , R.drawable.wad_camera2);
			break;
		case 3:
			wiz_l_camera3.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.VISIBLE);
			btn_other.setEnabled(true);
			GuideCentline2.setVisibility(View.VISIBLE);
			
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(false);
			wiz_camera3_1.setText(R.string.lbl_wad_camera3a);
			wiz_camera3_2.setVisibility(View.GONE);
			// A new search starts each time page 3 is shown. Next is re-enabled only by a tap in
			// the camera list.
			search_camera();
			break;
		case 5:	
			wiz_l_camera5.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.VISIBLE);
			btn_other.setEnabled(true);
			GuideCentline2.setVisibility(View.VISIBLE);
			
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(false);
			// Fills the access point list from the last Wi-Fi scan. Next stays disabled until an
			// access point is tapped.
			scan_wifi_ap();
			
			Log.i("", "Common.m_pSDK.m_CameraAddList.size()="+Common.m_pSDK.m_CameraAddList.size());
			for(int i = 0 ; i < Common.m_pSDK.m_CameraAddList.size() ; i++)
			{
				CameraListLoadType cameraInfo= Common.m_pSDK.m_CameraAddList.get(i);
				Log.i("", "i="+i+", DeviceName="+cameraInfo.DeviceName+", NetworkIP="+cameraInfo.NetworkIP+", Mac="+cameraInfo.MacAddress+", RoleName="+cameraInfo.RoleName+", selected="+m_array_Camera_Chosen.get(i));
			}
			
			// Runs on its own thread, so m_strCameraMac_WiFi may still hold its old value when it
			// is logged on the next line. It must be set before add_camera_to_ue compares MACs on
			// page 8.
			acquire_camera_Wifi_Mac(m_strCameraIP_selected);
			Log.i("", "case 5, m_strCameraMac_WiFi="+m_strCameraMac_WiFi);
			break;
		case 6:
			wiz_s_camera6.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.VISIBLE);
			btn_other.setEnabled(true);
			GuideCentline2.setVisibility(View.VISIBLE);
			
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);	
			break;
		case 7:
			wiz_s_camera7.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.VISIBLE);
			btn_other.setEnabled(true);
			GuideCentline2.setVisibility(View.VISIBLE);
			
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			Log.i("", "case 7, m_strCameraMac_WiFi="+m_strCameraMac_WiFi);
			
			//hide input winodw while running
	    	View view = getCurrentFocus();
	    	// Hides the soft keyboard left open by the password field on page 6 before the long
	    	// configuration step starts.
	    	if (view != null) 
	    	{
    	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	        imm.hideSoftInputFromWindow(view.getWindowToken(),0); 
	    	}
			
	    	Common.setImageViewPicture(this, img_camera3 , R.drawable.wad_camera3);
	    	
	    	//config camera
	    	config_camera();
			// config_camera reports through config_camera_handler. On success the page stays on 7,
			// and the user presses Next to go on to adding the camera.
			break;
		case 8:
			wiz_s_complete.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(false);
			btn_other.setVisibility(View.GONE);
			GuideCentline2.setVisibility(View.GONE);
			
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText(R.string.lblDialogFinish);
			btn_next.setEnabled(true);
			
			if(option==0)
			{
				// option 0 comes from Next on page 7 or from bypass on page 5. The success or
				// failure text replaces this one when add_camera_to_ue_handler runs.
				wiz_camera8_1.setText(R.string.lbl_wad_camera8a);
				wiz_camera8_2.setText("");
				
				//add camera to UE
				add_camera_to_ue();
			}
			else if(option==1)
			{
				wiz_camera8_1.setText(R.string.lbl_wad_camera8c);
				wiz_camera8_2.setText("");
			}
			break;
		}
	}
	
	/**
	 * Next moves 0→1→2→3→5. From 5 it goes to 6 when the access point needs a password, otherwise
	 * to 7. From 6 it goes to 7 after keeping the typed password, from 7 to 8 with option 0, and
	 * from 8 it finishes. Previous steps back one page, except that 5 returns to 3 because there
	 * is no page 4.
	 */
	private View.OnClickListener bntClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// -1 leaves the page 8 texts alone when Previous or a plain page change reaches it.
			int nOption = -1;
			if(v==btn_previous)
			{
				if(page==5)
					page = 3;
				else
					page--;
				changeLayout(page, nOption);
			}
			else if(v==btn_next)
			{
				if(page==1)
					page = 2;
				else if(page==2)
					page = 3;
				else if(page==3)
					page = 5;
				else if(page==5)
				{
					if(m_bWiFiAP_password)
						page = 6;
					else
						page = 7;	
				}
				else if(page==6) 
				{
					// The password is read only here. Reaching page 7 without passing page 6
					// leaves it as reset by the Wi-Fi list click.
					m_strWiFiAP_password = txtWiFiPassword.getText().toString();
					page = 7;
				}
				else if(page==7)
				{
					page = 8;
					nOption = 0;
				}
				else if(page==8)
					finish();
				else
					page++;
				changeLayout(page, nOption);
			}
			else if(v==btn_other)
			{
				// Bypass on page 5 clears the access point. add_camera_to_ue then skips the
				// re-find loop and adds the camera at its current address, and the success text
				// uses the variant for an unchanged network.
				if(page==5)
				{
					m_strWiFiAP_selected="";
					page = 8;
					nOption = 0;
					changeLayout(page, nOption);
				}
				else
				{
					// From any other page, bypass ends the wizard on the cancelled text without
					// adding anything.
					page = 8;
					nOption = 1;
					changeLayout(page, nOption);
				}
			}
		}
	};
	
	/**
	 * search_camera sends 0 to refresh the list while results are arriving and 2 when it has
	 * finished. Any value other than 0 is treated as the end of the search.
	 */
	private Handler search_camera_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					cameraList_Adapter.notifyDataSetChanged();
					break;

				default:
					if (m_progressDialogSearching.isShowing())
						m_progressDialogSearching.dismiss();
					
					// The dialog is dismissed before the result text is chosen, so the user sees
					// either the found list or the not-found hint.
					cameraList_Adapter.notifyDataSetChanged();
	
					if (Common.m_pSDK.m_CameraAddList.size()==0)
					{
						wiz_camera3_1.setText(R.string.lbl_wad_camera3c);
						wiz_camera3_2.setText(R.string.lbl_wad_camera3c1);
						wiz_camera3_2.setVisibility(View.VISIBLE);
						btn_next.setEnabled(false);
					}
					else
					{
						wiz_camera3_1.setText(R.string.lbl_wad_camera3b);
						btn_next.setEnabled(false);
						// Rebuilds one false flag per found camera, in list order. The camera
						// click listener and AddCamera rely on this one-to-one index match, so the
						// list and the flags must be rebuilt together.
						m_array_Camera_Chosen.clear();
						for(int i = 0 ; i < Common.m_pSDK.m_CameraAddList.size() ; i++)
							m_array_Camera_Chosen.add(false);
					}
					break;
			}		
		}
	};
	
	/**
	 * arg1 carries config_camera's outcome. 0 leaves the wizard on page 7 with Next enabled. 1
	 * means the camera kept refusing login (401) and 2 means any other failure; both jump to page
	 * 8 with option -1 and set the matching texts.
	 */
	private Handler config_camera_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Dismissed first, so it closes whichever outcome follows.
			if(m_progressDialogAddingCam.isShowing())
				m_progressDialogAddingCam.dismiss();
				
	        String strResult = (String) msg.obj;
	        int nResult = msg.arg1;
	        Log.i("", "strResult="+strResult);
	        
	        if(nResult==0)
	        {
	        	;
	        }
	        else if(nResult==1)
	        {
				page = 8;
				changeLayout(8, -1);
				wiz_camera8_1.setText(R.string.lbl_wad_camera8d);
				wiz_camera8_2.setText(R.string.lbl_wad_camera8d1);
	        }
	        else if(nResult==2)
	        {
				page = 8;
				changeLayout(8, -1);
				wiz_camera8_1.setText(R.string.lbl_wad_camera8e);
				wiz_camera8_2.setText(R.string.lbl_wad_camera8e1);
	        }	        
		}
	};
	
	/**
	 * Runs after the welcome page's device-list load. It enables Next, then blocks the wizard when
	 * the account is full. For example, with m_nDeviceSupport = 4 and 4 devices, the
	 * non-cancelable dialog's OK closes the activity.
	 */
	private Handler load_camera_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			btn_next.setEnabled(true);
			
			if(m_progressDialogAddingCam.isShowing())
				m_progressDialogAddingCam.dismiss();
			
			if(Common.m_pSDK.m_DeviceDetailArray.size() >= Common.m_pSDK.m_nDeviceSupport)
			{
				AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(SettingsWizardAddCamera.this);
				settingAlertDialog.setMessage(R.string.lblNoMoreCamera);
				settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
				settingAlertDialog.setTitle(R.string.lblAddCamera);
				settingAlertDialog.setCancelable(false);
				settingAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()	
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				settingAlertDialog.show();
			}
		}
	};
	
	/**
	 * arg1 carries add_camera_to_ue's outcome. add_camera_to_ue sends only 0 (AddCamera ran, with
	 * its reply in obj) or 2 (the camera was not found again after the Wi-Fi change).
	 */
	private Handler add_camera_to_ue_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{			
			if(m_progressDialogAddingCam.isShowing())
				m_progressDialogAddingCam.dismiss();
				
	        String strResult = (String) msg.obj;
	        int nResult = msg.arg1;
	        
	        if(nResult==0) //plugin result
	        {
        		Log.i("", "strResult="+strResult);
        		// A reply containing "DeviceOID" counts as added. Any other reply, including an
        		// empty one, shows the failure texts.
        		if(strResult.contains("DeviceOID"))
        		{
    				wiz_camera8_1.setText(R.string.lbl_wad_camera8b);
    				// An empty access point means the Wi-Fi steps were bypassed, so a different
    				// second line is shown.
    				if(m_strWiFiAP_selected.equals(""))
    					wiz_camera8_2.setText(R.string.lbl_wad_camera8b1);
    				else
    					wiz_camera8_2.setText(R.string.lbl_wad_camera8b2);
        		}	
        		else
        		{
    				wiz_camera8_1.setText(R.string.lbl_wad_camera8f);
    				wiz_camera8_2.setText(R.string.lbl_wad_camera8f1);
        		}
	        }
	        else if(nResult==1)
	        {
				wiz_camera8_1.setText(R.string.lbl_wad_camera8d);
				wiz_camera8_2.setText(R.string.lbl_wad_camera8d1);
	        }
	        else if(nResult==2)
	        {
				wiz_camera8_1.setText(R.string.lbl_wad_camera8e);
				wiz_camera8_2.setText(R.string.lbl_wad_camera8e1);
	        }
		}
	};
	
	/**
	 * Searches for cameras on a worker thread and refills Common.m_pSDK.m_CameraAddList. On "-ST"
	 * builds it uses an HTTP sweep of one subnet; otherwise it uses the SDK's UPnP search. Results
	 * reach the UI through search_camera_handler.
	 */
	private void search_camera()
    {
		if (m_progressDialogSearching.isShowing()==false)	
			m_progressDialogSearching.show();

		// The searching dialog's cancel listener interrupts this thread.
		searchCamera_Thread = new Thread () 
	    { 
	        public void run () 
	        { 
	        	if(SDKInterface.isInit == false)
	        	{
	        		Common.m_pSDK.InitSDK();
	        		Common.m_pSDK.LoginViaIP( Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
	        	}
	        	
				//set maximum cameras supported
				if(Common.m_pSDK.m_nDeviceSupport == 0)
				{
					// Same MaxVideo parsing as the welcome page, so the limit is known even when
					// page 0 was skipped.
					String maxVideo = Common.m_pSDK.LoadMaxCount();
					if(maxVideo.equals(""))
						Common.m_pSDK.m_nDeviceSupport = 4;
					else
					{
						int start_position = maxVideo.indexOf("<MaxVideo>") + "<MaxVideo>".length();
						int end_position = maxVideo.indexOf("</MaxVideo>");
						if(start_position < end_position)
							Common.m_pSDK.m_nDeviceSupport = Integer.valueOf(maxVideo.substring(start_position, end_position));
						else
							Common.m_pSDK.m_nDeviceSupport = 4;
					}
				}

	        	// Tries hosts 3 to 254 of the ip_title subnet with user "admin" and an empty
	        	// password. A host counts only if it answers 200 and its listing contains the MAC
	        	// line. With a 400 ms connect timeout, a range with no hosts can take about 252 ×
	        	// 0.4 ≈ 100 seconds.
	        	if( use_ping_ip == true )
	        	{
	        		int start = 3;
	        		Common.m_pSDK.m_CameraAddList.clear();
	        		for( int i = start ; i < 255 ; i++ )
	        		{
	       				Log.d("AddCamera", "i = " + i);
	       				// This is the static Thread.interrupted(), which clears the interrupt
	       				// status while reporting it. After this break, the later isInterrupted()
	       				// checks see false.
	       				if( interrupted() )
	       					break;

	       				// ip_title ends with a dot, so appending the host number gives a full
	       				// address.
	       				String ip = ip_title + String.valueOf(i);
	       				Log.d("AddCamera", "CameraIP = " + ip);
	       				boolean bOK = false;
	       				String strURL = "http://" + ip + "/asp/config.cgi?action=list&group=Network.Interface.I1,Network.Wireless";
	       				String strIpcamPassword = "";    				    
	       				ReturnString returnString = new ReturnString();
	       				int nResult = http_post(strURL, "admin", strIpcamPassword, returnString);
	       				if( nResult == HttpStatus.SC_OK )
	       					bOK = true;

	       				if( bOK == true )
	       				{
	       					//read the camera mac address from the config list
	       					String[] arrayTmp = returnString.strResponse.split("\n"); 
	       					// The listing is "key=value" lines. The MAC value loses its colons, so
	       					// "00:11:22:33:44:55" is stored as "001122334455", the same form as
	       					// m_strCameraMac_WiFi.
	       					for (int j=0; j<arrayTmp.length; j++) 
	       					{
	       						String[] array2 = arrayTmp[j].split("=");
	       						if(array2[0].equals("Network.Interface.I1.Active.MACAddress"))
	       						{
	       							Log.i("", "found! Mac="+array2[1]);
	       							String ipCamMac = array2[1].replaceAll(":", "");
	       							// Each camera found this way gets fixed account, port and
	       							// device fields, with a name suffixed by its host number.
	       							CameraListLoadType Camera = new CameraListLoadType();
	       							Camera.ServiceID = "V";
	       							Camera.NetworkIP = ip;
	       							Camera.NetworkPort = "80";
	       							Camera.DeviceAccount = "admin";
	       							Camera.DevicePassword = "";
	       							Camera.MacAddress = ipCamMac;
	       							Camera.DeviceKey = "628";
	       							Camera.DeviceLib = "di_AMTKXCam";
	       							Camera.DeviceName = "CAM-HD-WEP-04-" + String.valueOf(i);
	       							Camera.ConnectType = "I";
	       							Camera.RoleName = "";
	       							Camera.ONVIF = "";
	       							Camera.StreamXML = "";
	       							Common.m_pSDK.m_CameraAddList.add( Camera );
	       							break;
	       						}
	       					}
	       				}
	        		}
	        	}
	        	else
	        	{
					// UPnP path: the SDK lists are cleared and the SDK's interrupt flag is reset
					// before searching. The same flag is raised by the cancel listener, so the
					// order of these steps matters.
					Common.m_pSDK.LoadDeviceList();
					Common.m_pSDK.m_CameraAddList.clear();
					Common.m_pSDK.m_CameraListArray.clear();
					Common.m_pSDK.m_CameraListLoadTypeArray.clear();
					Common.m_pSDK.interrupt_searchcamera = false;
					if (!isInterrupted()) 
					{
						Common.m_pSDK.m_CameraListArray.clear();
						Common.m_pSDK.m_CameraListLoadTypeArray.clear();
						Common.m_pSDK.SearchUPNPCamera();
						if (!isInterrupted()) 
							Common.m_pSDK.LoadDeviceType();
					}
	        	}
				
				for(int j=0 ; j<Common.m_pSDK.m_CameraAddList.size() ; j++)
				{
					CameraListLoadType camera = Common.m_pSDK.m_CameraAddList.get(j);
					Log.i("", "j="+j+", DeviceName="+camera.DeviceName+", NetworkIP="+camera.NetworkIP+", Mac="+camera.MacAddress+", RoleName="+camera.RoleName);
				}
			
				// Sends 0 to refresh and then 2 to finish. When interrupted, neither is sent and
				// the SDK interrupt flag is lowered for the next search.
				if (!isInterrupted())			
					search_camera_handler.sendEmptyMessage(0);		
				
				if(isInterrupted())
				{
					Common.m_pSDK.interrupt_searchcamera = false;
				}
				else
				{
					search_camera_handler.sendEmptyMessage(2);
				}
			}
	    };
	    searchCamera_Thread.start();
    }
	
	/**
	 * Reads the chosen camera's MAC in the background; the URL is built from
	 * m_strCameraIP_selected. It tries an empty admin password first. After a 401 it tries saved
	 * passwords 1 to 5, reversed, so "abc123" is sent as "321cba". It stops at the first 200 or at
	 * any status other than 401.
	 */
	private void acquire_camera_Wifi_Mac(String ip)
	{
		Log.i("", "acquire_camera_Wifi_Mac()");
		Thread t1 = new Thread()
	    {
			public void run()
	        {
				boolean bOK = false;
				String strURL = "http://" + m_strCameraIP_selected + "/asp/config.cgi?action=list&group=Network.Interface.I1,Network.Wireless";
				String strIpcamPassword = "";
				ReturnString returnString = new ReturnString();
				int nResult = http_post(strURL, "admin", strIpcamPassword, returnString);
				if( nResult == HttpStatus.SC_OK )
				{
					bOK = true;
				}
				else if(nResult == HttpStatus.SC_UNAUTHORIZED)
				{
					for(int i=0; i<5; i++)
					{
						Log.i("", "use password...("+(i+1)+")");
						strIpcamPassword = new StringBuilder(get_wifi_password(i+1)).reverse().toString();
						// returnString is reused across attempts. http_post clears it first, so
						// only a 200 leaves a body to parse.
						nResult = http_post(strURL, "admin", strIpcamPassword, returnString);
						if( nResult == HttpStatus.SC_OK )
						{
							bOK = true;
							break;
						}
						else if(nResult != HttpStatus.SC_UNAUTHORIZED)
							break;
					}
				}			   				    
				
				// On failure m_strCameraMac_WiFi keeps its previous value, which add_camera_to_ue
				// will then look for.
				if( bOK == true )
				{
					String[] arrayTmp = returnString.strResponse.split("\n"); 
					for (int i=0; i<arrayTmp.length; i++) 
					{
						String[] array2 = arrayTmp[i].split("=");
						if(array2[0].equals("Network.Interface.I1.Active.MACAddress"))
						{        			
    						Log.i("", "found! Mac="+array2[1]);
    						m_strCameraMac_WiFi = array2[1].replaceAll(":", "");
    						break;
						}
					}
				}
	        }
	    };
	    t1.start();
	}
	
	/**
	 * Configures the chosen camera on a worker thread in three steps. It finds a working admin
	 * password, reads the camera's list of visible access points, and posts the new Wi-Fi
	 * settings. Every return path sends exactly one message to config_camera_handler: 0 for done,
	 * 1 for login refused, 2 for other errors.
	 */
	private void config_camera()
	{
		if (m_progressDialogAddingCam.isShowing()==false)
			m_progressDialogAddingCam.show();
    	
		Log.i("", "config_camera(), m_strWiFiAP_selected="+m_strWiFiAP_selected+"("+m_strWiFiAP_bssid+")"+", m_bWiFiAP_password="+m_bWiFiAP_password+", m_strCameraMac_WiFi="+m_strCameraMac_WiFi);
		
        addCamera_Thread = new Thread()
        {
	        public void run() 
	        {
	        	Message msg = config_camera_handler.obtainMessage();
				
				//check camera login
	    		String strIpcamPassword = "";
	    		Log.i("", "test password...(a)");
				// date.cgi serves as a login probe. Only its status code is used.
				String strURL = "http://" + m_strCameraIP_selected + "/date.cgi";
				int nResult = http_post(strURL, "admin", strIpcamPassword);
				if( nResult == HttpStatus.SC_OK )
				{
				}
				else if(nResult == HttpStatus.SC_UNAUTHORIZED)
				{
					// A 401 is retried only when the access point needs a key and one was typed.
					// Otherwise the step ends with 1.
					if(m_bWiFiAP_password==true && m_strWiFiAP_password.equals("")==false)
					{
						//save data
						save_wifi_data(m_strWiFiAP_selected, m_strWiFiAP_password);
						
						//use wifi password
						Log.i("", "test password...(b)");
						strURL = "http://" + m_strCameraIP_selected + "/date.cgi";
						// The camera is tried with the reversed access point key, the same
						// transform used for the saved keys below.
						strIpcamPassword = new StringBuilder(m_strWiFiAP_password).reverse().toString();
						nResult = http_post(strURL, "admin", strIpcamPassword);
						if( nResult == HttpStatus.SC_OK )
						{
						}
						else if(nResult == HttpStatus.SC_UNAUTHORIZED)
						{
							// Tries the five saved keys in slot order. The loop stops at the first
							// 200 or at any status other than 401, and nResult is checked again
							// after the loop.
							for(int i=0; i<5; i++)
							{
								Log.i("", "test password...("+(i+1)+")");
								strIpcamPassword = new StringBuilder(get_wifi_password(i+1)).reverse().toString();
								nResult = http_post(strURL, "admin", strIpcamPassword);
								if( nResult == HttpStatus.SC_OK )
									break;
								else if(nResult != HttpStatus.SC_UNAUTHORIZED)
									break;
							}
							
							if( nResult == HttpStatus.SC_OK )
							{
							}
							else if(nResult == HttpStatus.SC_UNAUTHORIZED)
							{
		        	        	msg.arg1 = 1;
		        	        	config_camera_handler.sendMessage(msg);
		        	    		return;
							}
							else
							{
								//error
		        	        	msg.arg1 = 2;
		        	        	config_camera_handler.sendMessage(msg);
		        	    		return;
							}
						}			   				    
	        	        else
	        	        {
	    	        		//error
	        	        	msg.arg1 = 2;
	        	        	config_camera_handler.sendMessage(msg);
	        	    		return;
	        	        }
					}
					else
					{
	        	        // Login was refused and there is no typed key to try, so the result is 1.
	        	        msg.arg1 = 1;
	        	    	config_camera_handler.sendMessage(msg);
	        	    	return;
					}
				}			   				    
	        	else
	        	{
	        		//error
	        	    msg.arg1 = 2;
	        	    config_camera_handler.sendMessage(msg);
	        	    return;
	        	}
				
				String strNewPwd;
				boolean bNeedChangePassword = false;
				if(bNeedChangePassword)
				{
					Log.i("", "change ipcam password");
					strNewPwd = new StringBuilder(m_strWiFiAP_password).reverse().toString();
					strURL = "http://" + m_strCameraIP_selected + "/cgi-bin/admin/usrgrp.cgi?action=update&user=admin&pwd="+strNewPwd+"&grp=administrator";
					nResult = http_post(strURL, "admin", strIpcamPassword);
					if( nResult == HttpStatus.SC_OK )
					{
						strIpcamPassword = strNewPwd;
					}
					else
					{
						//error
	        	        msg.arg1 = 2;
	        	        config_camera_handler.sendMessage(msg);
	        	    	return;
					}
				}
				else
				{
					Log.i("", "no need to change ipcam password");
				}
				
				//camera use WiFi, query WiFi
				if(m_strWiFiAP_selected.equals("")==false)
				{
					// Only when an access point was chosen. The ap_info reply is read through
					// m_strHttpResult, which this request overwrites on a 200.
					Log.i("", "query wifi");
					strURL = "http://" + m_strCameraIP_selected + "/asp/test.cgi?action=ap_info";
					m_strHttpResult = "";
					http_post(strURL, "admin", strIpcamPassword);

					// The reply is a block of lines per access point. A match needs the SSID line
					// directly after a line containing "MAC:" plus the chosen BSSID. The later
					// fields are read at fixed offsets from the SSID line, and substring(4) on the
					// line before drops "MAC:".
					String[] lines = m_strHttpResult.split("\\r?\\n"); 
					String strMac = "";
					String strMode = "";
					String strChannel = "";
					String strEncryption = "";
					String strWpaMathod = "";
					String strCipherMode = "";
		    		for (int i=0; i<lines.length; i++) 
		    		{
		        		if(lines[i].contains("SSID:"+m_strWiFiAP_selected) && lines[i-1].contains("MAC:"+m_strWiFiAP_bssid))
		        		{        			
		            		strMac = lines[i-1].substring(4);
		            		strMode = lines[i+1].substring(5);
		            		strChannel = lines[i+2].substring(8);
		            		strEncryption = lines[i+3].substring(11);
		            		strWpaMathod = lines[i+5].substring(10);
		            		strCipherMode = lines[i+6].substring(11);
		            		break;
		        		}    		
		    		}
	        		Log.i("", "strMac="+strMac+", strMode="+strMode+", strChannel="+strChannel+", strEncryption="+strEncryption+", strWpaMathod="+strWpaMathod+", strCipherMode="+strCipherMode);
		    		// No matching block in the camera's list means the camera cannot see the
		    		// chosen access point, so the result is 2.
		    		if(strMac.equals(""))
		    		{
		    			//error
	        	        msg.arg1 = 2;
	        	        config_camera_handler.sendMessage(msg);
	        	    	return;
		    		}
		    		{
		        		// Colons in the BSSID are percent-encoded as %3A for the query. The SSID
		        		// and key go through Uri.encode, so spaces or '&' in them do not break the
		        		// URL.
		        		Log.i("", "strMac="+strMac.replaceAll(":", "%3A"));
		    			
		        		if(strEncryption.equals("WPA"))
		    			{
						}

		        		//set camera WiFi
		    			strURL = "http://" + m_strCameraIP_selected + "/cgi-bin/admin/config.cgi?" +
		    					"Network.InterfaceSelectMode=auto&" +
		    					"Network.Wireless.Mode=managed&" +
		    					"Network.Wireless.ESSID="+Uri.encode(m_strWiFiAP_selected)+"&" +
		    					"Network.Wireless.BSSID="+strMac.replaceAll(":", "%3A")+"&" +
		    					"Network.Wireless.MaxChannel=13&" +
		    					"Network.Wireless.Channel=auto&" +
		    					"Network.Wireless.SecurityMode=wpa-psk&" +
		    					"Network.Wireless.WEP.Authentication=open&" +
		    					"Network.Wireless.WEP.ActiveKey=1&" +
		    					"Network.Wireless.W0.SecurityMode="+strCipherMode+"&" +
		    					"Network.Wireless.W0.Key="+Uri.encode(m_strWiFiAP_password)+"&" +
		    					"Network.Interface.I1.Link.BootProto=dhcp&" +
		    					"Network.Wireless.WEP.Key1=&" +
		    					"Network.Wireless.WEP.Key2=&" +
		    					"Network.Wireless.WEP.Key3=&" +
		    					"Network.Wireless.WEP.Key4=&" +
		    					"Network.Wireless.WEP.GenerationMethod=manual&" +
		    					"Network.Wireless.W0.Method="+strWpaMathod+"&" +
		    					"action=update";
						
						// The status of the update request is not checked. The step reports 0 once
						// the request has been sent.
						m_strHttpResult = "";
						http_post(strURL, "admin", strIpcamPassword);				
		    		}				
				}
				
				//update password in camera list
				if(bNeedChangePassword)
				{
					for(int i = 0 ; i < m_array_Camera_Chosen.size() ; i++)
					{
						if(m_array_Camera_Chosen.get(i) == true)
						{
							CameraListLoadType cameraInfo= Common.m_pSDK.m_CameraAddList.get(i);
							Log.i("", "change password (before), i="+i+", DeviceName="+cameraInfo.DeviceName+", DevicePassword="+cameraInfo.DevicePassword+", NetworkIP="+cameraInfo.NetworkIP+", RoleName="+cameraInfo.RoleName+", selected="+m_array_Camera_Chosen.get(i));
								
							cameraInfo.DevicePassword = strIpcamPassword;
							Common.m_pSDK.m_CameraAddList.set(i, cameraInfo);
							
							CameraListLoadType cameraInfoNew = Common.m_pSDK.m_CameraAddList.get(i);
							Log.i("", "change password (after), i="+i+", DeviceName="+cameraInfoNew.DeviceName+", DevicePassword="+cameraInfoNew.DevicePassword+", NetworkIP="+cameraInfoNew.NetworkIP+", RoleName="+cameraInfoNew.RoleName+", selected="+m_array_Camera_Chosen.get(i));
							break;
						}
					}	
				}
						
				//here is ok
	        	msg.arg1 = 0;
	        	// 0 leaves page 7 showing with Next enabled.
	        	config_camera_handler.sendMessage(msg);
	        	return;
		    }
		};
		addCamera_Thread.start();
    }
	
	/**
	 * Adds the chosen camera through the SDK on a worker thread. When an access point was chosen,
	 * it first looks for the camera again by MAC on its new network, up to 10 rounds with 2-second
	 * pauses. It then resets the camera's video and audio profiles and calls AddCamera with the
	 * choice flags.
	 */
	private void add_camera_to_ue()
	{
		if (m_progressDialogAddingCam.isShowing()==false)
			m_progressDialogAddingCam.show();
    	
		Log.i("", "add_camera_to_ue(), m_strWiFiAP_selected="+m_strWiFiAP_selected+"("+m_strWiFiAP_bssid+")"+", m_bWiFiAP_password="+m_bWiFiAP_password);
		
        addCamera_Thread = new Thread()
        {
	        public void run() 
	        {
	        	Message msg = add_camera_to_ue_handler.obtainMessage();
	        	
	        	// Index of the re-found camera in the rebuilt list. It stays 0 in sweep mode,
	        	// where the list holds only the matching camera.
	        	int match_find = 0;
	        	// Skipped when page 5 was bypassed. The camera's address and the user's original
	        	// choice flags are then used unchanged.
	        	if(m_strWiFiAP_selected.equals("")==false)
	    		{
	        		boolean bOK = false;
	        		// Each round sleeps 2 seconds even after a match, and the bOK test then ends
	        		// the loop. A camera that is never found costs at least 10 × 2 = 20 seconds
	        		// plus the search time.
	        		for(int i = 0; i<10 && bOK==false; i++)
	        		{
	        			if( use_ping_ip == true )
	                	{
	                		// Same sweep as search_camera, but a host counts only if its MAC
	                		// equals m_strCameraMac_WiFi. The match becomes the single list entry.
	                		int start = 3;
	                		Common.m_pSDK.m_CameraAddList.clear();
	                		for(int k = start ; k < 255 ; k++ )
	                		{
	               				Log.d("AddCamera", "i = " + k);
	               				if( isInterrupted() )
	               					break;

	               				String ip = ip_title + String.valueOf(k);
	               				Log.d("AddCamera", "CameraIP = " + ip);
	               				boolean bTest1 = false;
	               				String strURL = "http://" + ip + "/asp/config.cgi?action=list&group=Network.Interface.I1,Network.Wireless";
	               				String strIpcamPassword = "";    				    
	               				ReturnString returnString = new ReturnString();
	               				int nResult = SettingsWizardAddCamera.this.http_post(strURL, "admin", strIpcamPassword, returnString);
	               				if( nResult == HttpStatus.SC_OK )
	               					bTest1 = true;

	               				if( bTest1 == true )
	               				{
	               					//compare the camera mac address with the selected camera
	               					String[] arrayTmp = returnString.strResponse.split("\n"); 
	               					for (int m=0; m<arrayTmp.length; m++) 
	               					{
	               						String[] array2 = arrayTmp[m].split("=");
	               						if(array2[0].equals("Network.Interface.I1.Active.MACAddress"))
	               						{
	               							Log.i("", "found! Mac="+array2[1]);
	               							String ipCamMac = array2[1].replaceAll(":", "");
	               							if(m_strCameraMac_WiFi.equals(ipCamMac))
	               							{
	               								//new camera IP found
	               								CameraListLoadType Camera = new CameraListLoadType();
	               								Camera.ServiceID = "V";
	               								Camera.NetworkIP = ip;
	               								Camera.NetworkPort = "80";
	               								Camera.DeviceAccount = "admin";
	               								Camera.DevicePassword = "";
	               								Camera.MacAddress = ipCamMac;
	               								Camera.DeviceKey = "628";
	               								Camera.DeviceLib = "di_AMTKXCam";
	               								Camera.DeviceName = "CAM-HD-WEP-04-" + String.valueOf(k);
	               								Camera.ConnectType = "I";
	               								Camera.RoleName = "";
	               								Camera.ONVIF = "";
	               								Camera.StreamXML = "";
	               								Common.m_pSDK.m_CameraAddList.add( Camera );
	               								// The port is appended here, so later URLs use
	               								// "ip:80".
	               								m_strCameraIP_selected = Camera.NetworkIP+":"+Camera.NetworkPort;
	               								bOK = true;
	               								break;
	               							}
	               						}
	               					}
	               				}
	               			}
	        			}
	        			else
	        			{
	        				// UPnP round: all SDK lists are cleared and searched again.
	        				Log.i("", "search camera, i="+i);
	        				//search all camera
	        	        	Common.m_pSDK.m_CameraAddList.clear();
	        	        	Common.m_pSDK.m_CameraListArray.clear();
	            			Common.m_pSDK.m_CameraListLoadTypeArray.clear();
	            			Common.m_pSDK.interrupt_searchcamera = false;
	            			Common.m_pSDK.SearchUPNPCamera();
	            			if (!isInterrupted()) 
	            				Common.m_pSDK.LoadDeviceType();
	            			
	            			Log.i("", "m_strCameraMac_WiFi="+m_strCameraMac_WiFi);
	            			
	        	        	if(Common.m_pSDK.m_CameraAddList.size()!=0)
	        	        	{
	        	        		//new camera IP found
	    				    	for(int j=0 ; j<Common.m_pSDK.m_CameraAddList.size() ; j++)
	    				    	{
	    				    		CameraListLoadType camera = Common.m_pSDK.m_CameraAddList.get(j);
	    				    		Log.i("", "j="+j+", DeviceName="+camera.DeviceName+", NetworkIP="+camera.NetworkIP+", Mac="+camera.MacAddress+", RoleName="+camera.RoleName);
	    				    		// An entry with an empty MAC also counts as a match. The first
	    				    		// matching entry in list order wins.
	    				    		if(m_strCameraMac_WiFi.equals(camera.MacAddress) || camera.MacAddress.equals(""))
	    				    		{
	    				    			match_find = j;
	    				    			Log.i("", "old IP address, m_strCameraIP_selected="+m_strCameraIP_selected);
	    				    			m_strCameraIP_selected = camera.NetworkIP+":"+camera.NetworkPort;
	    				    			Log.i("", "new IP address, m_strCameraIP_selected="+m_strCameraIP_selected);
	    				    			bOK = true;
	    								break;
	    				    		}	
	    				    	}				
	        	        	}							
	        			}
	        			
	                	//sleep and retry
	                	try 
	                	{
	                		// Interrupting the thread during this sleep ends it with no message
	                		// sent, which leaves the cancel text on page 8.
	                		Thread.sleep(2000);
	                	} 
	                	catch (InterruptedException e)
	                	{
	                		//cancelled: the cancel text stays and the camera is not added
	                		return;
	                	}
	        		}
	        		
					// The camera did not reappear within 10 rounds, so the result is 2.
					if(bOK==false)
					{
						//IP no changed
						Log.i("", "changed IP = NG");
						
			        	//error
			        	msg.arg1 = 2;
			        	add_camera_to_ue_handler.sendMessage(msg);
			        	return;
					}
					
					//here is ok
					Log.i("", "changed IP = OK");
					
					//new camera IP found
					m_array_Camera_Chosen.clear();
					// Flags are rebuilt to the new list length with only the re-found camera set,
					// so AddCamera adds exactly that entry.
					for(int i = 0 ; i < Common.m_pSDK.m_CameraAddList.size() ; i++)
					{
						m_array_Camera_Chosen.add(false);
					}
					m_array_Camera_Chosen.set(match_find,true);
	    		}
				
				//set camera to default
				setFX4CameraToDefault();
				
				//add camera
				String add_resultString;
				// setFX4CameraToDefault has just sent the profile resets, with their results
				// ignored. AddCamera gets the flags, and its reply is passed to the handler, which
				// looks for "DeviceOID".
				add_resultString = Common.m_pSDK.AddCamera(m_array_Camera_Chosen);

	        	//here is ok
	        	msg.arg1 = 0;
	        	msg.obj = add_resultString;
	        	add_camera_to_ue_handler.sendMessage(msg);
	        	return;
		    }
		};
		addCamera_Thread.start();
    }
	
	 /**
	  * Same request, discarding the body holder. A 200 body still lands in m_strHttpResult.
	  */
	 private int http_post(String url, String userId, String userPassword)
	 {
		 ReturnString returnString = new ReturnString();
		 return http_post(url, userId, userPassword, returnString);
	 }

	 /**
	  * Sends an HTTP GET with a Basic authorization header built in advance, then returns the
	  * status code, or -1 when no status was received (connect failure, timeout, bad URL). The
	  * connect timeout is 400 ms and the read timeout is 5 s, with a new client for each call.
	  * Only a 200 fills the holder and m_strHttpResult.
	  */
	 private int http_post(String url, String userId, String userPassword, ReturnString returnString)
	 {
		Log.i("", "http_post(), strURL=" + url);
		returnString.strResponse = "";
		// Stays -1 if execute throws before a status line arrives.
		int nResult = -1;
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used. 
		int timeoutConnection = 400;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;		
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(url);
		HttpResponse response;
		StatusLine statusLine;
		try {
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userId, userPassword);
			BasicScheme scheme = new BasicScheme();
			// The header is attached before the request is sent, so the camera gets credentials on
			// the first request instead of after a 401 challenge.
			Header authorizationHeader = scheme.authenticate(credentials, request);
			request.addHeader(authorizationHeader);

			response = httpclient.execute(request);
			statusLine = response.getStatusLine();
			nResult = statusLine.getStatusCode();
			if (nResult == HttpStatus.SC_OK) 
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				String responseString = out.toString();
				out.close();
				Log.i("", "http request OK, responseString=" + responseString);
				
				returnString.strResponse = responseString;
				m_strHttpResult = responseString;
			}
			else if(nResult == HttpStatus.SC_UNAUTHORIZED)
			{
				Log.i("", "http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
				// The entity stream is closed to release the connection. The exception that
				// follows only leads into the catch, and nResult already holds the status.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
			else 
			{
				Log.i("", "http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch(Exception e)
		{
			// All failures end here. Callers tell them apart only by the returned code.
			e.printStackTrace();			
	    }
		return nResult;
	}
	
	/**
	 * Fills the access point list for page 5. On most builds it uses the last scan results from
	 * WifiManager, without starting a new scan. On "-ST" builds it shows one entry taken from the
	 * router query in onResume.
	 */
	private void scan_wifi_ap()
	{
	    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> listWifiAP = wifiManager.getScanResults();
    	m_arraylist_WiFi.clear();

    	if( !Common.m_strProductVer.contains("-ST") )
    	{
	    	for(int i=0; i<listWifiAP.size(); i++)
	    	{
	    		Log.i("", listWifiAP.get(i).SSID+
	    				", RSSI level = "+listWifiAP.get(i).level+
	    				", capabilities="+listWifiAP.get(i).capabilities+
	    				", BSSID="+listWifiAP.get(i).BSSID+
	    				", describeContents="+listWifiAP.get(i).describeContents());
	    		boolean bFound = false;
	    		// Keeps the first result for each SSID, ignoring case. For results "Home", "home",
	    		// "Office", only "Home" and "Office" are listed.
	    		for(int j=0; j<i; j++) //skip repeated SSID
	    		{
	    			if(listWifiAP.get(i).SSID.equalsIgnoreCase(listWifiAP.get(j).SSID) == true)
	    			{
	    				bFound = true;
	    				break;
	    			}
	    		}
	    		
	    		// BSSIDs are upper-cased so they compare with the MAC text in the camera's ap_info
	    		// reply.
	    		if (bFound == false)
	    			m_arraylist_WiFi.add(new WiFi_Item(listWifiAP.get(i).SSID, listWifiAP.get(i).BSSID.toUpperCase(), listWifiAP.get(i).capabilities, listWifiAP.get(i).level));
	    	}	
	    	wifiList_Adapter .notifyDataSetChanged();
	    	
	    	//check if UE is using hot spot when no AP is found
	    	if (listWifiAP.size()==0 )
	    	{
	    		// With no scan results, the device may itself be acting as a hotspot. Its
	    		// configuration and state are read through reflection, because these WifiManager
	    		// methods are looked up by name at run time.
	    		try 
	    		{
	    			Method getWifiApConfiguratition = wifiManager.getClass().getMethod("getWifiApConfiguration");
	    			WifiConfiguration mWifiConfiguration = (WifiConfiguration) getWifiApConfiguratition.invoke(wifiManager);
	    			Method getApState = wifiManager.getClass().getMethod("getWifiApState");
	    			int nWifiApEnabled = (Integer)getApState.invoke(wifiManager);
	    			Log.d("HotSpot", "SSID = " + mWifiConfiguration.SSID + ", BSSID = " + mWifiConfiguration.BSSID + ", Key = " + mWifiConfiguration.preSharedKey + ", Mac = " + wifiManager.getConnectionInfo().getMacAddress() + ", isHotSpotEnable = " + nWifiApEnabled);

	    			String wifiMac = ""; 
	    			// The hotspot entry needs the device's own Wi-Fi MAC, read from the interface
	    			// address file. Without it, no entry is added.
	    			if( new File("/sys/class/net/wlan0/address").exists() )
	    			{
	    				try
	    				{
	    					BufferedReader br= new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
	    					String aLine = br.readLine();
	    					if( aLine!= null )
	    						wifiMac = aLine;
	    					if( br != null )
	    						br.close();
						} 
	    				catch (IOException e)
	    				{
							e.printStackTrace();
						}
	    			}

	    			//if hotspot is enable, then add one AP
	    			if( nWifiApEnabled == 13 && !wifiMac.equals("") )
	    			{
	    				//check WiFi authentication
	    				String capabilities = "";
				    	// Marks the hotspot as secured only when a pre-shared key is set. The list
				    	// shows a lock icon for the entry only in that case.
				    	if (mWifiConfiguration.preSharedKey != null)
				    		capabilities = "WPA";
				    	
				    	m_arraylist_WiFi.add( new WiFi_Item(mWifiConfiguration.SSID, wifiMac.toUpperCase(), capabilities, -60) );
				    	wifiList_Adapter.notifyDataSetChanged();
	    			}
	    		} 
	    		catch (NoSuchMethodException e)
	    		{
					e.printStackTrace();
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
	    	}
    	}
    	else
    	{
    		// These fields stay empty strings until the onResume router query has parsed its
    		// reply.
    		m_arraylist_WiFi.add( new WiFi_Item(sharetronic_SSID, sharetronic_Bssid, sharetronic_Security, -60) );
	    	wifiList_Adapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Returns the saved key for slot 1 to 5, or an empty string for an unused slot or any other
	 * index.
	 */
	private String get_wifi_password(int index)
	{
		String strResult = "";
		if(index == 1)
			strResult = m_prefs.getString(PREF_WIFI_AP_PASSWORD_1, "");
		else if(index == 2)
			strResult = m_prefs.getString(PREF_WIFI_AP_PASSWORD_2, "");
		else if(index == 3)
			strResult = m_prefs.getString(PREF_WIFI_AP_PASSWORD_3, "");
		else if(index == 4)
			strResult = m_prefs.getString(PREF_WIFI_AP_PASSWORD_4, "");
		else if(index == 5)
			strResult = m_prefs.getString(PREF_WIFI_AP_PASSWORD_5, "");
		
		return strResult;
	}

	/**
	 * If the SSID already sits in a slot, only its password is updated and the order stays the
	 * same. Otherwise slots shift down and the SSID goes into slot 1. With slots A,B,C,D,E, saving
	 * F gives F,A,B,C,D and E is dropped; saving C updates C in place.
	 */
	private void save_wifi_data(String ssid, String password)
	{
	    //save top 5 wifi password
		boolean bFound = false;
		if(m_prefs.getString(PREF_WIFI_AP_SSID_1, "").equals(ssid))
		{
			//top 1
			m_prefs.edit().putString(PREF_WIFI_AP_PASSWORD_1, password).commit();
			bFound = true;
		}
		else if(m_prefs.getString(PREF_WIFI_AP_SSID_2, "").equals(ssid))
		{
			//top 2
			m_prefs.edit().putString(PREF_WIFI_AP_PASSWORD_2, password).commit();
			bFound = true;
		}
		else if(m_prefs.getString(PREF_WIFI_AP_SSID_3, "").equals(ssid))
		{
			//top 3
			m_prefs.edit().putString(PREF_WIFI_AP_PASSWORD_3, password).commit();
			bFound = true;
		}
		else if(m_prefs.getString(PREF_WIFI_AP_SSID_4, "").equals(ssid))
		{
			//top 4
			m_prefs.edit().putString(PREF_WIFI_AP_PASSWORD_4, password).commit();
			bFound = true;
		}
		else if(m_prefs.getString(PREF_WIFI_AP_SSID_5, "").equals(ssid))
		{
			//top 5
			m_prefs.edit().putString(PREF_WIFI_AP_PASSWORD_5, password).commit();
			bFound = true;
		}
		
		if(bFound==false)
		{
			//insert as top 1
			m_prefs.edit().putString(PREF_WIFI_AP_SSID_5, m_prefs.getString(PREF_WIFI_AP_SSID_4, "")).putString(PREF_WIFI_AP_PASSWORD_5, m_prefs.getString(PREF_WIFI_AP_PASSWORD_4, "")).commit();
			// Slots are copied from the bottom up (4 to 5 before 3 to 4, and so on), so each value
			// is read before it is overwritten.
			m_prefs.edit().putString(PREF_WIFI_AP_SSID_4, m_prefs.getString(PREF_WIFI_AP_SSID_3, "")).putString(PREF_WIFI_AP_PASSWORD_4, m_prefs.getString(PREF_WIFI_AP_PASSWORD_3, "")).commit();
			m_prefs.edit().putString(PREF_WIFI_AP_SSID_3, m_prefs.getString(PREF_WIFI_AP_SSID_2, "")).putString(PREF_WIFI_AP_PASSWORD_3, m_prefs.getString(PREF_WIFI_AP_PASSWORD_2, "")).commit();
			m_prefs.edit().putString(PREF_WIFI_AP_SSID_2, m_prefs.getString(PREF_WIFI_AP_SSID_1, "")).putString(PREF_WIFI_AP_PASSWORD_2, m_prefs.getString(PREF_WIFI_AP_PASSWORD_1, "")).commit();
			m_prefs.edit().putString(PREF_WIFI_AP_SSID_1, ssid).putString(PREF_WIFI_AP_PASSWORD_1, password).commit();
		}
		Log.i("", "wifi-1 = "+m_prefs.getString(PREF_WIFI_AP_SSID_1, ""));
		Log.i("", "wifi-2 = "+m_prefs.getString(PREF_WIFI_AP_SSID_2, ""));
		Log.i("", "wifi-3 = "+m_prefs.getString(PREF_WIFI_AP_SSID_3, ""));
		Log.i("", "wifi-4 = "+m_prefs.getString(PREF_WIFI_AP_SSID_4, ""));
		Log.i("", "wifi-5 = "+m_prefs.getString(PREF_WIFI_AP_SSID_5, ""));
	}
	
	/**
	 * Set in onCreate for "-ST" builds. It selects the HTTP sweep instead of UPnP in search_camera
	 * and add_camera_to_ue.
	 */
	boolean use_ping_ip = false;
	/**
	 * Subnet prefix, ending in a dot, for the HTTP sweep. onResume replaces it with the prefix
	 * reported by the router.
	 */
	private String ip_title = "192.168.125.";
	@Override
	protected void onResume()
    {
		super.onResume();
    	Log.d("Camera", "onResume");
    	
    	// Runs on every resume, so returning to the activity queries the router again.
    	if( Common.m_strProductVer.contains("-ST") )
    	{
    		mm_thread = new Thread( new Runnable()
    		{
				@Override
				public void run()
				{
					// Both requests go to the router with Basic credentials attached in advance:
					// first the status page for the LAN address, then a form POST asking for the
					// Wi-Fi name, security, BSSID and key.
					String strURL = "http://192.168.192.1/boafrm/get_status";
					String strURL_wifi_info = "http://192.168.192.1/boafrm/get_parameter";
					ReturnString returnString = new ReturnString();
					m_strHttpResult = "";
					int nResult = 0;
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					// The default value is zero, that means the timeout is not used. 
					int timeoutConnection = 400;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 5000;		
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpPost request = new HttpPost(strURL);
					HttpResponse response;
					StatusLine statusLine;
					try {
						UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("cmcc", "ROUTER_PASSWORD_PLACEHOLDER");
						BasicScheme scheme = new BasicScheme();
						Header authorizationHeader = scheme.authenticate(credentials, request);
						request.addHeader(authorizationHeader);

						response = httpclient.execute(request);
						statusLine = response.getStatusLine();
						nResult = statusLine.getStatusCode();
						if (nResult == HttpStatus.SC_OK) 
						{
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							response.getEntity().writeTo(out);
							String responseString = out.toString();
							out.close();

							// The LAN prefix is taken from the status reply before the Wi-Fi
							// query. A failed status request leaves the previous prefix in place.
							ip_title = get_IP_domain( responseString );
							
							returnString.strResponse = responseString;
							m_strHttpResult = responseString;
						}
						else if(nResult == HttpStatus.SC_UNAUTHORIZED)
						{
							Log.i("", "http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
							response.getEntity().getContent().close();
							throw new IOException(statusLine.getReasonPhrase());
						}
						else 
						{
							Log.i("", "http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
							response.getEntity().getContent().close();
							throw new IOException(statusLine.getReasonPhrase());
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();			
					}
					
					Log.d("Camera", "nResult = " + nResult + ",m_strHttpResult = " + m_strHttpResult);
					
					// Sent even when the first request failed, reusing the same client.
					request = new HttpPost(strURL_wifi_info);
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);  
					nameValuePair.add(new BasicNameValuePair("data", "[wlan_ssid_name,wlan_ssid_security_mode,wlan_ssid_bssid,wlan_ssid_password]"));    

					try 
					{
						request.setEntity(new UrlEncodedFormEntity(nameValuePair));
						response = httpclient.execute(request);
						statusLine = response.getStatusLine();
						nResult = statusLine.getStatusCode();
						if (nResult == HttpStatus.SC_OK) 
						{
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							response.getEntity().writeTo(out);
							String responseString = out.toString();
							out.close();
							Log.i("", "http request OK, responseString=" + responseString);
							
							// The body is expected as "<body>k=v,k=v,k=v,k=v</body>". The wrapper
							// is cut off by length, and the four values are read in the order
							// requested. Any parse failure lands in the catch and leaves earlier
							// field values in place.
							String []wifi_info = responseString.substring("<body>".length(), responseString.length() - "</body>".length()).split(",");
							
							sharetronic_SSID = wifi_info[0].split("=")[1];
							sharetronic_Security = wifi_info[1].split("=")[1];
							sharetronic_Bssid = wifi_info[2].split("=")[1];
							sharetronic_wifiPassword = wifi_info[3].split("=")[1];
							// The twelve-digit BSSID becomes colon pairs in upper case, so
							// "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6", the form that
							// config_camera matches.
							sharetronic_Bssid = new StringBuilder( sharetronic_Bssid.substring(0, 2).toUpperCase() ).append(":")
																 .append( sharetronic_Bssid.substring(2, 4).toUpperCase() ).append(":")
																 .append( sharetronic_Bssid.substring(4, 6).toUpperCase() ).append(":")
																 .append( sharetronic_Bssid.substring(6, 8).toUpperCase() ).append(":")
																 .append( sharetronic_Bssid.substring(8, 10).toUpperCase() ).append(":")
																 .append( sharetronic_Bssid.substring(10, 12).toUpperCase() ).toString();
							Log.d("Camera", "sharetronic_SSID = " + sharetronic_SSID);
							Log.d("Camera", "sharetronic_Security = " + sharetronic_Security);
							Log.d("Camera", "sharetronic_Bssid = " + sharetronic_Bssid);

							returnString.strResponse = responseString;
							m_strHttpResult = responseString;
						}
						else if(nResult == HttpStatus.SC_UNAUTHORIZED)
						{
							Log.i("", "http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
							response.getEntity().getContent().close();
							throw new IOException(statusLine.getReasonPhrase());
						}
						else 
						{
							Log.i("", "http request not OK, StatusCode="+statusLine.getStatusCode()+", ReasonPhrase="+statusLine.getReasonPhrase());
							response.getEntity().getContent().close();
							throw new IOException(statusLine.getReasonPhrase());
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();			
					}
					
					Log.d("Camera", "nResult = " + nResult + ",m_strHttpResult = " + m_strHttpResult);
				}
			});
    		mm_thread.start();
    	}
    }
	
	/**
	 * Returns the first three octets, with dots, of the value after the last "=" in the reply, so
	 * "a.b.c.d" gives "a.b.c.". When "lan_cfg_ip" is not in the reply, the built-in default prefix
	 * is returned.
	 */
	private String get_IP_domain(String postResult)
	{
		String domain = "192.168.125.";
		if( postResult.contains("lan_cfg_ip") )
		{
			String []token = postResult.split("=");
			String []domain_token = token[token.length - 1].split("\\.");
			domain = "";
			for(int i=0 ; i<3 ; i++)
				domain = new StringBuilder( domain ).append(domain_token[i]).append(".").toString();
		}
		
		return domain;
	}
	
	/**
	 * Runs the system ping binary once with a 1-second wait and returns its whole output. It
	 * returns an empty string if the process cannot be started or read.
	 */
	public String ping(String url)
	{
		String str = "";
		try
		{
			Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -W 1 " + url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int i;
			char []buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			// Reads until read returns -1 at end of stream. A read of 0 characters would also stop
			// the loop.
			while ((i = reader.read(buffer)) > 0)
				output.append(buffer, 0, i);
			reader.close();
			
			str = output.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Sends three configuration updates to the chosen camera with user "admin" and an empty
	 * password: two video stream profiles and one audio setup. The status codes are not checked,
	 * so a failed reset does not stop AddCamera.
	 */
	private void setFX4CameraToDefault()
	{
		//video
		String url_1 = "http://" + m_strCameraIP_selected + "/cgi-bin/admin/config.cgi?Image.I0.Appearance1.Name=Profile1&Image.I0.Appearance1.Format=h264&Image.I0.Appearance1.H264Profile=Baseline&Image.I0.Appearance1.Resolution=640x480&roi=on&Image.I0.RateControl1.TargetBitrate=2048&Image.I0.Appearance1.Compression=90&Image.I0.RateControl1.MaxTargetBitrate=512&Image.I0.RateControl1.Priority=framerate&Image.I0.RateControl1.MinQ=50&Image.I0.RateControl1.ReactionDelay=5000&Image.I0.Stream1.FPS=15&Image.I0.MPEG1.PCount=15&Multicast=on&Network.RTP.R1.VideoAddress=239.198.97.181&Network.RTP.R1.VideoPort=0&Network.RTP.R1.AudioAddress=239.198.97.181&Network.RTP.R1.AudioPort=0&Network.RTP.R1.TTL=1&Multicast_always=on&=&Image.I0.Appearance1.Type=Normal&=&Image.I0.Appearance1.Resolution=640x480&Image.I0.RateControl1.Mode=EVBR&Network.RTP.R1.AlwaysMulticast=no&Network.RTP.R1.ProfileNumber=0&=&action=update&redirect=asp%2Fprofile.asp";
		String url_2 = "http://" + m_strCameraIP_selected + "/cgi-bin/admin/config.cgi?Image.I0.Appearance2.Name=Profile2&Image.I0.Appearance2.Format=h264&Image.I0.Appearance2.H264Profile=Baseline&Image.I0.Appearance2.Resolution=640x480&roi=on&Image.I0.RateControl2.TargetBitrate=1024&Image.I0.Appearance2.Compression=90&Image.I0.RateControl2.MaxTargetBitrate=512&Image.I0.RateControl2.Priority=framerate&Image.I0.RateControl2.MinQ=50&Image.I0.RateControl2.ReactionDelay=5000&Image.I0.Stream2.FPS=15&Image.I0.MPEG2.PCount=15&Multicast=on&Network.RTP.R2.VideoAddress=239.198.97.181&Network.RTP.R2.VideoPort=0&Network.RTP.R2.AudioAddress=239.198.97.181&Network.RTP.R2.AudioPort=0&Network.RTP.R2.TTL=1&Multicast_always=on&=&Image.I0.Appearance2.Type=Normal&=&Image.I0.Appearance2.Resolution=640x480&Image.I0.RateControl2.Mode=EVBR&Network.RTP.R2.AlwaysMulticast=no&Network.RTP.R2.ProfileNumber=0&=&action=update&redirect=asp%2Fprofile.asp";

		//audio
		String url_3 = "http://" + m_strCameraIP_selected + "/cgi-bin/admin/config.cgi?Audio.A0.Enabled=yes&AudioSource.A0.AudioEncoding=AAC&Audio.DuplexMode=full&AudioSource.A0.OutputGain=85&Audio.A0.SpeakerOut=on&AudioSource.A0.InputGain=85&action=update&redirect=asp%2Faudio.asp";
		String strIpcamPassword = "";
		
		http_post(url_1, "admin", strIpcamPassword);
		http_post(url_2, "admin", strIpcamPassword);
		http_post(url_3, "admin", strIpcamPassword);
	}
	
	/**
	 * Written by the onResume worker and read on the UI thread by scan_wifi_ap. They stay empty
	 * strings until the router's Wi-Fi reply has been parsed; the password is only stored here.
	 */
	private String sharetronic_SSID = "";
	private String sharetronic_Security = "";
	private String sharetronic_Bssid = "";
	private String sharetronic_wifiPassword = "";
}
