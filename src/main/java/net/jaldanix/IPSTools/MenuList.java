/*
 * Shows the main function menu as an icon grid and sends each tap to the matching settings, live
 * view or playback screen. onCreate builds the grid, the analytics tracker and the loading dialog.
 * In local TV mode, onResume creates the shared SDK object if needed and logs in to the local
 * server through xlogin, asking for a password when that fails. In other modes, a missing SDK
 * sends the user back to MainActivity. The back key, a failed or cancelled login, and onDestroy in
 * local TV mode all end the process. A worker ProcessThread can run an SDK login, poll its state
 * through Return_OperationResult and report to CallBack_Handler on the main thread, which closes
 * the loading dialog.
 */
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
import android.view.KeyEvent;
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
import net.jaldanix.elookplayer.Playback_new;

public class MenuList extends Activity {

	/**
	 * Log tag used by every log call in this activity except the one in CallBack_Handler.
	 */
	private String tag = "MenuList";

	/**
	 * These two arrays are parallel: entry i of the text array and entry i of the image array make
	 * grid cell i, so both must keep the same length and order, and the click listener's ID
	 * mapping assumes this order of eight items.
	 */
	private String m_strGridItemText[];
	private int m_nGridItemImage[];

	private GridView m_gridView;

	private Context m_context = null;

	private SharedPreferences m_prefs;

	private ImageButton m_btnAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu_list);

		m_context = this;

		// --- add google analytics
		EasyTracker.getInstance().setContext(m_context);
		m_tracker = EasyTracker.getTracker();
		// m_dSampleRate is a field initializer, so it already holds 100.0 here even though it is
		// declared further down.
		m_tracker.setSampleRate(m_dSampleRate); //100%

		Intent launchIntent = getIntent();
		Uri uri = launchIntent.getData();
		// A utm_source parameter makes the whole launch URI the campaign; the referrer parameter
		// is used only when utm_source is absent.
		if (uri != null) {
			if (uri.getQueryParameter("utm_source") != null) {
				EasyTracker.getTracker().setCampaign(uri.toString());

			} else if (uri.getQueryParameter("referrer") != null) {
				EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
			}
		}

		m_strGridItemText = new String[] { getString(R.string.menu_Camera), getString(R.string.menu_HermesDDS),
				getString(R.string.menu_RecordPath), getString(R.string.menu_UserSettings),
				getString(R.string.menu_Athena), getString(R.string.menu_Video), getString(R.string.menu_VideoPlayback),
				getString(R.string.menu_Advanced) };

		m_nGridItemImage = new int[] { R.drawable.icon_setting_wizard_camera_512x512,
				R.drawable.icon_setting_hermesdds_512x512, R.drawable.icon_setting_recordpath_512x512,
				R.drawable.icon_setting_user_512x512, R.drawable.icon_setting_athena_512x512,
				R.drawable.icon_live_view_512x512, R.drawable.icon_playback_512x512,
				R.drawable.icon_setting_advanced_512x512 };

		m_gridView = (GridView) findViewById(R.id.gridView1);

		// The image array is indexed with the text array's bound, so it must be at least as long
		// as the text array.
		ArrayList<Function_Icon_Item> arrayList_fii = new ArrayList<Function_Icon_Item>();
		for (int i = 0; i < m_strGridItemText.length; i++) {
			arrayList_fii.add(new Function_Icon_Item(m_strGridItemText[i], m_nGridItemImage[i]));
		}

		Function_Icon_Adapter fia1 = new Function_Icon_Adapter(this, R.layout.item_function_icon, arrayList_fii);
		m_gridView.setAdapter(fia1);

		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Map the grid position to a function ID, skipping the IDs not shown in the grid
				int nFunctionID = position + 1;
				// The bumps cascade: position 3 gives 4, then 5, 6 and 7, which is User Settings;
				// positions 0 to 7 land on 1, 3, 5, 7, 9, 10, 11 and 12, in the order of the eight
				// grid labels.
				if (nFunctionID > 1) {
					nFunctionID++;
				}

				if (nFunctionID > 3) {
					nFunctionID++;
				}

				if (nFunctionID > 5) {
					nFunctionID++;
				}

				if (nFunctionID > 7) {
					nFunctionID++;
				}

				switch (nFunctionID) {
					case 0:
						// - Add Devices Wizard
						Intent addCameraIntent = new Intent(MenuList.this, SettingsWizard.class);
						startActivity(addCameraIntent);
						break;
					case 1:
						// - Camera
						Intent Devices = new Intent(MenuList.this, SettingsDevices.class);
						startActivity(Devices);
						break;
					case 2:
						// - Set Alarm I/O
						Intent alarmIOIntent = new Intent(MenuList.this, SettingsWizardAddIO.class);
						startActivity(alarmIOIntent);
						break;
					case 3:
						// - Hermes DDS Account
						Intent hermesIntent = new Intent(MenuList.this, SettingsWizardHermesDDS.class);
						startActivity(hermesIntent);
						break;
					case 4:
						// - Add YouTube
						Intent addYouTube = new Intent(MenuList.this, Settings_YouTube.class);
						startActivity(addYouTube);
						break;
					case 5:
						// - Recording Method
						Intent SetPathIntent = new Intent(MenuList.this, SettingsRecordPath.class);
						startActivity(SetPathIntent);
						break;
					case 6:
						// - Triggers
						Intent trgIntent = new Intent(MenuList.this, SettingsTrigger.class);
						startActivity(trgIntent);
						break;
					case 7:
						// - User Settings
						Intent uiIntent = new Intent(MenuList.this, SettingsUser.class);
						startActivity(uiIntent);
						break;
					case 8:
						// - Muse
						Intent museIntent = new Intent(MenuList.this, SettingsMuse.class);
						startActivity(museIntent);
						break;
					case 9:
						// - Athena
						Intent athenaIntent = new Intent(MenuList.this, SettingsAthena.class);
						startActivity(athenaIntent);
						break;
					case 10:
						// - Video
						Intent videoIntent = new Intent(MenuList.this, viewer.class);
						startActivity(videoIntent);
						break;
					case 11:
						// - Playback
						Intent PlaybackIntent = new Intent(MenuList.this, Playback_new.class);
						PlaybackIntent.putExtra("OID", 888);
						startActivity(PlaybackIntent);
						break;
					case 12:
						// - Advanced
						Intent advancedIntent = new Intent(MenuList.this, SettingsHermesDDS.class);
						startActivity(advancedIntent);
						break;

				}
			}
		});

		m_btnAbout = (ImageButton) findViewById(R.id.btn_about);
		m_btnAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(MenuList.this).setTitle(R.string.app_name)
						.setIcon(R.drawable.ic_launcher)
						.setMessage(getString(R.string.app_name) + " " + Common.m_strProductVer + "\n\n" + getString(R.string.lblCopyRights))
						.setNeutralButton(R.string.cOK, null).show();
			}
		});

		// - Prepare Loading Progress Dialog
		m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogLoading.setMessage(getString(R.string.lblLoading) + "...");
		// The user cannot dismiss this dialog, so it closes only when CallBack_Handler dismisses
		// it.
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
		m_progressDialogLoading.setCancelable(false);
		
		// m_prefs is loaded only in local TV mode, which is also the only path that calls xlogin,
		// and xlogin reads the password from it.
		if (Common.g_bLocalTVMode) {

			m_prefs = this.getSharedPreferences(Common.PREF, Context.MODE_PRIVATE);

		} else {

			//---Go to login Activity
			if (Common.m_pSDK == null) {
				// With no SDK session, the activity returns to MainActivity, clearing activities
				// above it, and finishes itself.
				Intent ReLoginIntent = new Intent(this, MainActivity.class);
				ReLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ReLoginIntent);
				finish();
			}
		}
		
		Common.set_CPU_ethernet(); //Set CPU to ethernet

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees only the time this activity is
		// visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume()");

		// Since we don't call login in background,
		// We need to call login every time when user use this AP
		if (Common.g_bLocalTVMode) {

			if (Common.m_pSDK == null) {

				// The application object itself serves as the SDK; it is initialised once and kept
				// in Common across resumes until ClearSDK and a null reset.
				Common.m_pSDK = (SDKInterface) getApplicationContext();
				Common.m_pSDK.InitSDK();

			}

			int nLoginResult = xlogin();
			// Only 0 counts as success; any other result, including the -1 and -2 that xlogin
			// returns on exceptions, leads to the password prompt.
			if (nLoginResult == 0) {
				Common.m_pSDK.m_nDeviceSupport = 4;

			} else {

				final EditText txtPwd = new EditText(this);
				new AlertDialog.Builder(this).setMessage("Enter Password :").setView(txtPwd)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								// - Set Password
								m_prefs.edit().putString(Common.PREF_USERPWD, txtPwd.getText().toString()).commit();

								// The typed password was committed first because xlogin reads only
								// from prefs; it also stays saved for later resumes.
								int nResult = xlogin();
								if (nResult == 0) {
									Common.m_pSDK.m_nDeviceSupport = 4;

								} else {
									showNotificationIcon(getString(R.string.app_name), getString(R.string.sLoginFailed), 2);
									Log.e(tag, "login failed, bye-bye");
									bye_bye();
								}
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								Log.e(tag, "login canceled, bye-bye");
								bye_bye();
							}
						}).show();

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In local TV mode, destruction releases the SDK, clears the shared reference and then
		// kills the app's own process.
		if (Common.g_bLocalTVMode) {
			Common.m_pSDK.ClearSDK();
			Common.m_pSDK = null;

			int nPid = android.os.Process.myPid();
			android.os.Process.killProcess(nPid);
			
			super.onDestroy();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through bye_bye, which kills the process; every key, back included,
		// returns false.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Log.d(tag, "KeyDown BACK");
				bye_bye();
				break;
		}

		return false;
	}

	/**
	 * Logs in as admin to the loopback address on port 8000 with the stored password, which is an
	 * empty string when none is saved, and records the ID, password and its MD5 in Common. Returns
	 * the SDK's result, or -1 and -2 when a NumberFormatException or an UnknownHostException is
	 * caught.
	 */
	private int xlogin() {
		int nLoginResult = 0;

		// Log in to the local server with the stored password
		Common.strUserID = "admin";
		Common.strUserPwd = m_prefs.getString(Common.PREF_USERPWD, "");
		Common.strUserMD5Pwd = Common.m_pSDK.EncodeMD5(Common.strUserPwd);

		try {
			Log.i(tag, "user=" + Common.strUserID);
			nLoginResult = Common.m_pSDK.LoginViaIP(InetAddress.getByName("127.0.0.1").getHostAddress(), 8000,
					Common.strUserID, Common.strUserPwd);
			Log.i(tag, "login result = " + nLoginResult);

		} catch (NumberFormatException e) {
			e.printStackTrace();
			nLoginResult = -1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			nLoginResult = -2;
		}

		return nLoginResult;
	}

	private void bye_bye() {

		if (Common.m_pSDK != null) {
			// - Release Access
			Common.m_pSDK.ClearSDK();

			Log.v(tag, "Release UniTask");

		}
		// The one-second sleep runs on the calling thread, which for every caller here is the main
		// thread; if it is interrupted, finish is skipped but the process is still killed below.
		System.gc();
		// - Sleep 1 s to wait for UniTask Leave SDK...
		try {
			Thread.sleep(1000);
			finish();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int nPid = android.os.Process.myPid();
		android.os.Process.killProcess(nPid);
	}

	/**
	 * Posts a notification that clears itself when tapped; the fixed ID 1 means a later call
	 * replaces the earlier notification instead of adding another.
	 */
	public void showNotificationIcon(String v_strTitle, String v_strMessage, int v_nOption) {
		//- Get Notification Manager Service
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification.Builder(getApplicationContext())
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(v_strTitle)
		.setContentText(v_strMessage).build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		nm.notify(1, n);
	}

	/**
	 * Blocks its thread and checks Common.Get_ProcessingState once a second until it reports
	 * TIMEOUT, FAIL or FINISH. An interrupt is only logged and polling goes on, so calling this on
	 * the main thread would freeze the UI; ProcessThread.run is its caller.
	 */
	private ProcessingThread.ENUM_THREADSTATE Return_OperationResult(ProcessingThread.ENUM_THREADTYPE TYPE) {
		while (true) {
			try {
				// Poll until the operation ends
				switch (Common.Get_ProcessingState(TYPE)) {
					case TIMEOUT:
						return ProcessingThread.ENUM_THREADSTATE.TIMEOUT;
	
					case FAIL:
						return ProcessingThread.ENUM_THREADSTATE.FAIL;
	
					case FINISH:
						return ProcessingThread.ENUM_THREADSTATE.FINISH;
	
					default:
						// ProcessThread.sleep is the static Thread.sleep, so it pauses whichever
						// thread is polling.
						ProcessThread.sleep(1000);
						break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	//============================//
	//## Google Analysis
	private Tracker m_tracker = null;
	/**
	 * Sample rate as a percentage, passed to the tracker in onCreate.
	 */
	private double m_dSampleRate = 100.0;
	
	//============================//
	//## Processing Thread
	private ProgressDialog m_progressDialogLoading;

	/**
	 * CallBack_Handler reads m_ExecThread.TYPE, so this must refer to the sending thread before
	 * its message arrives.
	 */
	public ProcessThread m_ExecThread = null;

	/**
	 * Runs one SDK operation, chosen by SetType, only when SetState gave RUNNING; it sends one
	 * message to CallBack_Handler at the end either way. Both setters must be called before start.
	 */
	private class ProcessThread extends Thread {
		Handler mHandler;

		ProcessingThread.ENUM_THREADSTATE STATE;
		ProcessingThread.ENUM_THREADTYPE TYPE;

		ProcessThread (Handler h) {
			mHandler = h;
		}

		public void SetState (ProcessingThread.ENUM_THREADSTATE State) {
			this.STATE = State;
		}
		public void SetType (ProcessingThread.ENUM_THREADTYPE Type) {
			this.TYPE = Type;
		}

		@Override
		public void run() {
			Bundle b = new Bundle();
			Message msg = mHandler.obtainMessage();

			//-- Thread Start
			if (STATE == ProcessingThread.ENUM_THREADSTATE.RUNNING) {
				// The type's enum name becomes the bundle key and is kept in the shared CB_TAG
				// field.
				CB_TAG = TYPE.name();
				switch (TYPE) {
					case Login:{
						Common.m_pSDK.Do_Login();
						// The worker waits here until polling reports an end state.
						STATE = Return_OperationResult(TYPE);
						
						b.putString(CB_TAG, SDKInterface.ENUM_EXECSTATUS.SUCCESS.name());

					} break;

					default:
					break;
				}
			}

			// The message is sent even when nothing ran, with an empty bundle; sendMessage makes
			// CallBack_Handler the target even though the message was obtained from mHandler.
			msg.setData(b);
			CallBack_Handler.sendMessage(msg);
		}
	}

	private String CB_TAG = "";
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on
	 * that thread, where the dialog may be touched.
	 */
	public Handler CallBack_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (m_ExecThread.TYPE) {
				case Login:
					// The status check only adds a log line; the loading dialog is dismissed
					// whatever the login outcome.
					if (Common.m_pSDK.Get_LoginStatus() == SDKInterface.ENUM_LOGINSTATUS.SUCCESS)
						Log.d("", "!!! This is IPS !!!");
					if (m_progressDialogLoading.isShowing()) {
						m_progressDialogLoading.dismiss();
					}
				break;

				default:
				break;
			}
		}
	};


	//============================//
	//## Wizard - Dialogs
	private AlertDialog wizdlg_welcome = null;
	private AlertDialog wizdlg_hermesAccount = null;
	private AlertDialog wizdlg_addCamera_1 = null;
	private AlertDialog wizdlg_addCamera_2 = null;

}
