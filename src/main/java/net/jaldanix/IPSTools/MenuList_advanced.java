package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.ProcessingThread;
import net.jaldanix.SDK.SDKInterface;

public class MenuList_advanced extends Activity {

	private String tag = "MenuList";
	private Context m_context = null;
	private Tracker m_tracker = null;
	private double m_dSampleRate = 100;
	
	private GridView m_gridView;
	/**
	 * Parallel arrays: entry i of the text pairs with entry i of the images, and that index is
	 * also the grid position that the click switch maps to a screen.
	 */
	static String[]m_strGridItemText;
	static int[] m_nGridItemImage; 
	private ImageButton m_btnAbout;
	private ProgressDialog m_progressDialogLoading;

	private SharedPreferences m_prefs;
	
	/**
	 * CallBack_Handler reads this thread's TYPE, so it must be assigned before any callback
	 * message arrives.
	 */
	public ProcessThread m_ExecThread = null;
	/**
	 * Holds the running thread type's name, which becomes the key of the result stored in the
	 * callback bundle, e.g. "Login".
	 */
	private String CB_TAG = "";
		
	private AlertDialog wizdlg_welcome = null;
	private AlertDialog wizdlg_hermesAccount = null;
	private AlertDialog wizdlg_addCamera_1 = null;
	private AlertDialog wizdlg_addCamera_2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu_list_advanced);
				
		// query the context
		m_context = this;				
		EasyTracker.getInstance().setContext(m_context);
		m_tracker = EasyTracker.getTracker();
		m_tracker.setSampleRate(m_dSampleRate);
		
		// Install referral code
		Intent intent0 = getIntent(); 
		// A link with utm_source sets the campaign from the whole URI. Otherwise, a referrer
		// parameter is used if present.
		Uri uri_raw = intent0.getData();
		if (uri_raw!=null) {
			if (uri_raw.getQueryParameter("utm_source")!=null) {
				EasyTracker.getTracker().setCampaign(uri_raw.toString());
			}
			else if (uri_raw.getQueryParameter("referrer")!=null) {
				EasyTracker.getTracker().setReferrer(uri_raw.getQueryParameter("referrer"));				
			}
		}
						
		// The order here fixes the click mapping: position 0 opens SettingsDevices and position 1
		// opens SettingsHermesDDS.
		m_strGridItemText = new String[] {
			    getString(R.string.menu_Device),
			    getString(R.string.menu_HermesDDS_old),
			};
		m_nGridItemImage = new int[] {
				R.drawable.icon_setting_advanced_device_512x512,
				R.drawable.icon_setting_hermesdds_advanced_512x512,
			};
		m_gridView = (GridView) findViewById(R.id.gridView1);
		
		final ArrayList<Function_Icon_Item> arrayList_fii = new ArrayList<Function_Icon_Item>();
        // The loop is bounded by the text array, so the image array must be at least as long.
        for(int i = 0; i < m_strGridItemText.length; i++){
            arrayList_fii.add(new Function_Icon_Item(m_strGridItemText[i], m_nGridItemImage[i]));
        }
        
        final Function_Icon_Adapter fia1 = new Function_Icon_Adapter(this, R.layout.item_function_icon, arrayList_fii);
        m_gridView.setAdapter(fia1);
        m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Any position other than 0 or 1 does nothing.
				switch (position){
					case 0: // Devices
						{
							Intent intent = new Intent(MenuList_advanced.this, SettingsDevices.class);
			    			startActivity(intent);	
						}
						break;
					case 1: // HermesDDS
						{
							Intent intent = new Intent(MenuList_advanced.this, SettingsHermesDDS.class);
			    			startActivity(intent);	
						}
						break;
													
				}
				
			}
		});
        
        m_btnAbout = (ImageButton)findViewById(R.id.btn_about);
        m_btnAbout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder AboutDialog = new AlertDialog.Builder(MenuList_advanced.this);
				AboutDialog.setIcon(R.drawable.ic_launcher);
				AboutDialog.setTitle(getString(R.string.app_name));			
				AboutDialog.setMessage(getString(R.string.app_name)+" "+Common.m_strProductVer+"\n\n"+getString(R.string.lblCopyRights));				
				AboutDialog.setNeutralButton(R.string.cOK, null);
				AboutDialog.show();
			}
		});
            
        m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		m_progressDialogLoading.setMessage(getString(R.string.lblLoading)+"...");
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
		m_progressDialogLoading.setCancelable(false);
        
		// In local TV mode the SDK is created later in onResume, so only the preferences that
		// login() needs are loaded here. Otherwise the SDK must already exist; if it does not,
		// MainActivity is brought to the top with the activities above it cleared, and this screen
		// finishes.
		if(Common.g_bLocalTVMode)
		{
			m_prefs = getSharedPreferences(Common.PREF, Activity.MODE_PRIVATE);
		}
		else
		{		
			if (Common.m_pSDK == null)
			{
				Intent intent = new Intent (MenuList_advanced.this, MainActivity.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent); 
				finish();
			}		
		}
        
        Common.set_CPU_ethernet();
        
         
	}
	
	@Override
	protected void onStart() {		 
		super.onStart();	
		// report activity start to Analytics
		EasyTracker.getInstance().activityStart(this); 
	}
		
	@Override
	protected void onStop() {		 
		super.onStop();	
		EasyTracker.getInstance().activityStop(this);
	}
	
	
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume()");
		
		
		if(Common.g_bLocalTVMode)
		{
			if(Common.m_pSDK == null)
			{
				Common.m_pSDK = (SDKInterface) getApplicationContext();
				Common.m_pSDK.InitSDK();
			}
						
			// A result of 0 means success; any other value, including the -1 and -2 that login()
			// itself produces, leads to the password prompt.
			int nLoginResult = login();
			if (nLoginResult == 0)
	        {
				Common.m_pSDK.m_nDeviceSupport=4;
	        }
			else
			{
				// The typed password is committed to preferences before retrying, because login()
				// reads the password back from there rather than taking it as an argument.
				final EditText txtPwd = new EditText(this);

				new AlertDialog.Builder (this)
					.setMessage("Enter Password :")
					.setView(txtPwd)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								m_prefs.edit().putString(Common.PREF_USERPWD,txtPwd.getText().toString()).commit();
								int nResult = login();
								if(nResult == 0)
								{
									Common.m_pSDK.m_nDeviceSupport=4;
								}
								else
								{
									// A second failure only posts a notification and a log line;
									// the screen stays open, and the next onResume tries again.
									showNotificationIcon(getString(R.string.app_name), getString(R.string.sLoginFailed), 2);
									Log.e(tag, "login failed, bye-bye");
								}									
							}
						})
					.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Log.e(tag, "login canceled, bye-bye");
						}
					}).show();
				
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// In local TV mode the SDK is released and the shared reference cleared, then the whole
		// process is killed, so nothing in the app outlives this activity.
		if (Common.g_bLocalTVMode){
			Common.m_pSDK.ClearSDK();
			Common.m_pSDK = null;
			int nPid = android.os.Process.myPid();
	        android.os.Process.killProcess(nPid); 
			super.onDestroy();
		}
	}

	/**
	 * Logs in as "admin" with the password from preferences, which defaults to an empty string
	 * when none is stored. The MD5 form is kept in Common, but LoginViaIP receives the plain
	 * password. Returns the SDK result, -1 on NumberFormatException or -2 on UnknownHostException.
	 * Requires m_prefs and Common.m_pSDK to be set, which only the local TV mode path guarantees.
	 */
	private int login() 
    {    	
    	int nLoginResult = 0;
    	
    	Common.strUserID = "admin";//default = admin
		Common.strUserPwd = m_prefs.getString(Common.PREF_USERPWD, "");
		Common.strUserMD5Pwd = Common.m_pSDK.EncodeMD5(Common.strUserPwd);
		
		try
		{
			Log.i(tag, "user="+Common.strUserID);

			// Start Login
			nLoginResult = Common.m_pSDK.LoginViaIP(InetAddress.getByName("127.0.0.1").getHostAddress(), 8000,  Common.strUserID, Common.strUserPwd);
        
			Log.i(tag, "login result = " + nLoginResult);
		
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			nLoginResult = -1;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			nLoginResult = -2;
		}    
        
        return nLoginResult;
    }
	
	
	/**
	 * Always posts under notification id 1, so a new call replaces the previous notification.
	 * FLAG_AUTO_CANCEL removes the notification when the user taps it.
	 */
	public void showNotificationIcon(String v_strTitle, String v_strMessage, int v_nOption) 
	{	
		NotificationManager nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		Notification n =
				new Notification.Builder(getApplicationContext())
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(v_strTitle)
			    .setContentText(v_strMessage)
			    .build();		
		
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		
		nm.notify(1, n);		
	}
	
	/**
	 * Blocks the calling thread and checks Common's state for TYPE once per second until it
	 * reports FAIL, TIMEOUT or FINISH. An interrupt is only printed and polling continues, so the
	 * loop has no other exit and must not run on the UI thread.
	 */
	private ProcessingThread.ENUM_THREADSTATE Return_OperationResult(ProcessingThread.ENUM_THREADTYPE TYPE)
	{
		while(true)
		{
			try
			{
				switch(Common.Get_ProcessingState(TYPE))
				{
					case FAIL:
						return ProcessingThread.ENUM_THREADSTATE.FAIL;
					case TIMEOUT:
						return ProcessingThread.ENUM_THREADSTATE.TIMEOUT;						
					case FINISH:
						return ProcessingThread.ENUM_THREADSTATE.FINISH;						
					default:
						ProcessThread.sleep(1000);
						break;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The handler is created while the activity is being constructed, so it is bound to the main
	 * thread and may safely touch the dialog. Only the Login type is handled: it reads the SDK
	 * login status and dismisses the loading dialog if it is showing.
	 */
	public Handler CallBack_Handler = new Handler()
	{
		public void handleMessage (Message msg) 
		{
			switch(m_ExecThread.TYPE)
			{
				case Login:
				{
					SDKInterface.ENUM_LOGINSTATUS retStatus = Common.m_pSDK.Get_LoginStatus();
					
					SDKInterface.ENUM_LOGINSTATUS stateBundle = SDKInterface.ENUM_LOGINSTATUS.SUCCESS;
					
					if(m_progressDialogLoading.isShowing())
					{
						m_progressDialogLoading.dismiss();
					}						
					
				}
				break;
				
			}
		}
		
	};
	
	/**
	 * Callers construct the thread with a handler, call SetType and SetState(RUNNING), then call
	 * start. If the state is not RUNNING, run() sends an empty bundle.
	 */
	private class ProcessThread extends Thread
	{
		Handler mHandler;
		ProcessingThread.ENUM_THREADSTATE STATE;
		ProcessingThread.ENUM_THREADTYPE TYPE;
		
		ProcessThread(Handler h)
		{
			mHandler=h;
		}
		
		public void SetState (ProcessingThread.ENUM_THREADSTATE _state)
		{
			STATE = _state;
		}
		
		public void SetType (ProcessingThread.ENUM_THREADTYPE _type)
		{
			TYPE = _type;
		}
				
		public void run()
		{			
			Bundle b = new Bundle();
			Message msg = mHandler.obtainMessage();
			
			if(STATE == ProcessingThread.ENUM_THREADSTATE.RUNNING)
			{	
				CB_TAG = TYPE.name();
				switch(TYPE)
				{
					case Login:
				    {
				    	Common.m_pSDK.Do_Login();				    	
				    	// Waits for the final state. FINISH is reported as the name of SUCCESS,
				    	// and anything else keeps its own name, e.g. TIMEOUT is stored as
				    	// "TIMEOUT" under the key "Login".
				    	STATE = Return_OperationResult(TYPE);						
						// FAIL and TIMEOUT carry the same names in both enums.
						b.putString(CB_TAG, STATE == ProcessingThread.ENUM_THREADSTATE.FINISH ? SDKInterface.ENUM_EXECSTATUS.SUCCESS.name() : STATE.name());
				    }
				    break;
				    
				} 
			}
			
			// The message is sent even when nothing ran, so the handler must cope with an empty
			// bundle.
			msg.setData(b);
			CallBack_Handler.sendMessage(msg);
		}
	
	}
	
	
}
