/*
 * Runs a paged setup wizard that links the app to a Hermes account and then saves that account
 * into the gateway settings. The account is either registered through an e-mailed verification
 * code or signed in as an existing one. Button clicks change page and call changeLayout, which
 * shows the pane for that page. Steps that need the web service show a spinner, start a worker
 * thread and return; the worker posts a result code to handler, which picks the next page and
 * option on the UI thread. Account, password, register code and device id pass between steps
 * through SharedPreferencesCredentialStore, not through method arguments. A failed gateway login
 * goes to tcpHandler, which asks for the gateway password and retries.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.HashMap;

import net.jaldanix.WebServices.WebServicesApi;
import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingsWizardHermesDDS extends Activity {
	private String TAG = "IO_Wizard";
	
	//SDK
	private athena_Setting g_pSetting;
	
	/**
	 * Current page: 0 welcome, 1 description, 2 e-mail entry, 3 verification code, 4 new password,
	 * 5 existing-account password, 7 result; changeLayout has no pane for 6. Written by the click
	 * listener and by handler, read by changeLayout.
	 */
	private int page = 0;
	private ScrollView wiz_s_welcome;
	private ScrollView wiz_s_h1;
	private ScrollView wiz_s_h2;
	private ScrollView wiz_s_h3;
	private ScrollView wiz_s_h4;
	private ScrollView wiz_s_h5;
	private ScrollView wiz_s_complete;	
	/**
	 * Shown on pages 2 to 5 and hidden on the result page.
	 */
	private LinearLayout GuideCentline2;
	
	private TextView lblCheckEmailFailed;
	private TextView lblVerificationCode;
	private TextView lblVerificationFailed;
	private TextView lblPasswordNotMatch;
	/**
	 * Result-page texts, set by changeLayout from its option argument.
	 */
	private TextView wiz_h7_1,wiz_h7_2;

	private EditText txtMail;
	private EditText txtVerificationCode;
	private EditText txtHermesPassword1;
	private EditText txtHermesPassword2;	
	private EditText txtMail1;
	private EditText txtHermesPassword;

	// * Buttons
	private Button btn_previous;	
	private Button btn_next;
	private Button btn_other;
	private Button btn_hasAccount;	
	private Button btn_noAccount;	

	/**
	 * Account and password read by the getRegisterCode and RegisterHermesDDS workers, so both must
	 * be set from the page-4 or page-5 fields before getRegisterCode is called.
	 */
	private String HermesID;
	private String HermesPass;

	/**
	 * Spinner shown by every method that starts a worker and dismissed by handler when a result
	 * arrives.
	 */
	private ProgressDialog m_progressDialogWorking;
	/**
	 * Worker references kept so cancelling the spinner can interrupt them; each new start replaces
	 * the previous reference.
	 */
	private Thread working_Thread;
	private Thread checkExistThread;
	private Thread registerCodeThread;

	private HashMap<String, String> PlanMap = new HashMap<>();

	private SharedPreferences prefs;
	/**
	 * Store read by login_athena and tcpHandler for the account, password and gateway password;
	 * the workers each fetch a store through getInstance(prefs) instead.
	 */
	private SharedPreferencesCredentialStore m_cs1 = null;;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_wizard_hermesdds);

		Bundle bundle = getIntent().getExtras();

		// A launch extra "page" equal to "1" opens the description pane first; any other value
		// keeps the welcome pane.
		if(bundle!=null){
			String textDP = bundle.getString("page");
			if (textDP.equals("1")) {
				page=1;
			}

		}

		// Get our reference to the user's stored credentials
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.m_cs1 = SharedPreferencesCredentialStore.getInstance(this.prefs);
		
		wiz_s_welcome = (ScrollView)findViewById(R.id.wiz_s_welcome);
		wiz_s_h1 = (ScrollView)findViewById(R.id.wiz_s_h1);
		wiz_s_h2 = (ScrollView)findViewById(R.id.wiz_s_h2);
		wiz_s_h3 = (ScrollView)findViewById(R.id.wiz_s_h3);
		wiz_s_h4 = (ScrollView)findViewById(R.id.wiz_s_h4);
		wiz_s_h5 = (ScrollView)findViewById(R.id.wiz_s_h5);
		wiz_s_complete = (ScrollView)findViewById(R.id.wiz_s_complete);	
		GuideCentline2 = (LinearLayout)findViewById(R.id.GuideCentline2);
		lblCheckEmailFailed = (TextView)findViewById(R.id.lblCheckEmailFailed);
		lblVerificationCode = (TextView) findViewById(R.id.lblVerificationCode);
		lblVerificationFailed = (TextView) findViewById(R.id.lblVerificationFailed);
		// Both error labels start hidden; changeLayout shows them only when it gets a non-zero
		// option for their page.
		lblVerificationFailed.setVisibility(View.GONE);
		lblPasswordNotMatch = (TextView)findViewById(R.id.lblPasswordNotMatch);
		lblPasswordNotMatch.setVisibility(View.GONE);	
		
		wiz_h7_1 = (TextView)findViewById(R.id.wiz_h7_1);
		wiz_h7_2 = (TextView)findViewById(R.id.wiz_h7_2);		
		
		txtMail = (EditText)findViewById(R.id.txtMail);
		txtVerificationCode = (EditText)findViewById(R.id.txtVerificationCode);
		txtHermesPassword1 = (EditText)findViewById(R.id.txtHermesPassword1);
		txtHermesPassword2 = (EditText)findViewById(R.id.txtHermesPassword2);
		txtHermesPassword = (EditText)findViewById(R.id.txtHermesPassword);
		
		// Any key in the e-mail field hides the format error while the user corrects it; returning
		// false still lets the key reach the field.
		txtMail.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				lblCheckEmailFailed.setVisibility(View.GONE);
				return false;
			}
		});
		txtMail1 = (EditText)findViewById(R.id.txtMail1);
		
		btn_previous = (Button)findViewById(R.id.btn_Previous);
		btn_previous.setOnClickListener(bntClickListener);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(bntClickListener);
		btn_other = (Button)findViewById(R.id.btn_Other);
		btn_other.setOnClickListener(bntClickListener);
		
		this.m_progressDialogWorking = new ProgressDialog(this);
		this.m_progressDialogWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.m_progressDialogWorking.setMessage(getString(R.string.lblLoading) + "...");
		// The spinner cannot be dismissed by touching outside it, so a back-press cancel is the
		// only way the listener below runs.
		this.m_progressDialogWorking.setCanceledOnTouchOutside(false);
		this.m_progressDialogWorking.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel interrupts the gateway worker if it is alive, and the existence-check
				// worker only when a gateway worker has been created; registerCodeThread and
				// activeThread are not touched.
				if (SettingsWizardHermesDDS.this.working_Thread != null){
					if (SettingsWizardHermesDDS.this.working_Thread.isAlive())
						SettingsWizardHermesDDS.this.working_Thread.interrupt();
					if (SettingsWizardHermesDDS.this.checkExistThread != null) {
						if (SettingsWizardHermesDDS.this.checkExistThread.isAlive()) {
							SettingsWizardHermesDDS.this.checkExistThread.interrupt();
						}
					}
				}
			}
		});
		
		btn_hasAccount = (Button) findViewById(R.id.btn_hasHermesAccount);
		btn_hasAccount.setOnClickListener(bntClickListener);
		btn_noAccount = (Button) findViewById(R.id.btn_noHermesAccount);
		btn_noAccount.setOnClickListener(bntClickListener);
		
		// First render; on pages 0 and 1 the option is not read.
		changeLayout(page ,-1);
	}
	
	//* go to previous page or next page when clicking the buttons
	private View.OnClickListener bntClickListener = new View.OnClickListener(){
			public void onClick(View v){					
				int nOption = 0; //-1:nothing, 0:ok, 1:failed 
				// Pages 3, 4 and 5 return to e-mail entry; other pages step back one, skipping
				// page 1, so page 2 goes 2 → 1 → 0.
				if(v == btn_previous){	
					if (page==4)
						page = 2;
					else if (page==5)
						page = 2;
					else if (page==3)
						page = 2;
					else {	
						page--;					
						if(page==1) page=0;
					}
					changeLayout(page ,nOption);					
				}else if (v == btn_next){
					lblCheckEmailFailed.setVisibility(View.GONE);					
					// Welcome and description both lead to e-mail entry.
					if(page==0)
						page=2;
					else if (page==1)
						page=2;
			
					else if (page==2) {

						// A valid address starts the existence check and returns without
						// redrawing; handler later shows page 4 for a new account, page 5 for an
						// existing one, or the failure result.
						if(checkEmailFormat(txtMail.getText().toString())) {
							// check if hermes account existed; the result page is shown by the handler
							is_hermes_account_existed(txtMail.getText().toString());
							return;
						}
						else {
							lblCheckEmailFailed.setVisibility(View.VISIBLE);
							return;
						}
						

					}
					else if (page==3) {
						// check the verification code; the result page is shown by the handler
						boolean bVerified = check_hermes_account_verification(txtVerificationCode.getText().toString());
						if(bVerified) {
							page=7;
							return;
						}
						else{ 
							// A wrong code redraws page 3 with the failure label.
							page = 3;
							nOption = 1;
						}
					}
	
					else if (page==4) {

						Log.i("",  "checking whether txtHermesPassword1 and txtHermesPassword2 match");

						// On a match, the page-2 address and the typed password are staged and the
						// page is redrawn as page 4 with option 0 until handler moves on, normally
						// to the code page. A mismatch redraws page 4 with the mismatch label.
						if(txtHermesPassword1.getText().toString().equals(txtHermesPassword2.getText().toString())) {
							HermesID = txtMail.getText().toString();
							HermesPass = txtHermesPassword1.getText().toString();

							getRegisterCode();
						}
						else  {
							page = 4;
							nOption = 1;
						}
					}

					else if (page==5) {
						// check if account exist & verify password
						HermesID = txtMail1.getText().toString();
						HermesPass = txtHermesPassword.getText().toString();
						
						getRegisterCode();
					}
					
					else if (page==7) {
						// changeLayout below still runs once more after finish is requested.
						finish();
					}
					
					
					else						
						page++;
					
					changeLayout(page ,nOption);					
					
				}else if (v == btn_other){					
					//* go to the last page when click the bypass button
					if(page == 2 || page == 3 || page == 4 || page == 5){
						page = 7;
						nOption = 1;
						changeLayout(page ,nOption);
					}
				}
				else if (v == btn_hasAccount){
					page=5;
					changeLayout(page ,0);
				}
				else if (v == btn_noAccount){
					page=2;
					changeLayout(page ,nOption);
				}
				
		}										
	};
	
	//* get the results of the Hermes account threads
	private Handler handler = new Handler(){
		// Receives worker results and the gateway dialog's Cancel on the UI thread. It always
		// dismisses the spinner and then defaults to the result page with failure text, unless a
		// case below picks another page or option.
		public void handleMessage(Message msg){
			if (m_progressDialogWorking.isShowing())
				m_progressDialogWorking.dismiss();
			
			int nOption = 2;

			page = 7;
			
			switch ( msg.what ) {
				// A register code was received: show code entry with the failure label hidden.
				case 1001:
					page=3;   //display enter verification code
					nOption=0;
					break;

				case -1:
					nOption = 2;
					break;

				// Codes 1 (RegisterHermesDDS) and 2 (activeAccount) carry the reply from
				// UpdateHermesData. Only a case-insensitive match of an empty unimsg element shows
				// the success text; any other reply shows the failure text.
				case 1:
					if(((String)msg.obj).equalsIgnoreCase("<unimsg></unimsg>")) {
						nOption = 0;
					}else{
						nOption = 2;
					}
					break;

				case 2:
					if(((String)msg.obj).equalsIgnoreCase("<unimsg></unimsg>")) {
						nOption = 0;
					}else{
						nOption = 2;
					}
					break;


				// The account does not exist, so a new password is requested.
				case 997:
					page=4;   //display enter password
					nOption=0;
					break;

				// The account exists: its address is copied into the sign-in field and locked, so
				// sign-in uses the address that was checked.
				case 998:
					txtMail1.setText(txtMail.getText().toString());
					txtMail1.setEnabled(false);
					page=5;
					nOption = 0;
					break;

				case 999:
					nOption=2;//failed
					break;

				// Keeps the defaults: result page with failure text.
				case 1002:
					break;

				case 1003:
					page=3;
					nOption=0;
					break;

					
				default:					
					nOption = 2;
					break;
			}			
			
			changeLayout(page ,nOption);
			
		}
	};
	
	@Override
	public void onStop(){
		Log.i(TAG, "onStop()");		
		super.onStop();
	}
	

	@Override
	public void onResume(){
		super.onResume();
		Log.i(TAG, "onResume()");
	}
	
	
	/**
	 * Hides every pane and restores the default button texts first, so each call starts from the
	 * same state; then it shows the pane and buttons for _page. _option is read only on pages 3, 4
	 * and 7. A page with no case leaves every pane hidden.
	 */
	private void changeLayout(int _page, int _option){
		wiz_s_welcome.setVisibility(View.GONE);
		wiz_s_h1.setVisibility(View.GONE);
		wiz_s_h2.setVisibility(View.GONE);
		wiz_s_h3.setVisibility(View.GONE);
		wiz_s_h4.setVisibility(View.GONE);
		wiz_s_h5.setVisibility(View.GONE);
		wiz_s_complete.setVisibility(View.GONE);
			
		//* default button text
		btn_previous.setText(R.string.lblDialogPrevious);
		btn_other.setText(R.string.lblDialogBypass);
		btn_next.setText(R.string.lblDialogNext);
		
		switch(_page){
			//* Welcome
			case 0:
							
				wiz_s_welcome.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);
				// Previous is shown but disabled on the first page.
				btn_previous.setEnabled(false);
				btn_other.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setEnabled(true);
				
				break;
				
			//* Description 1
			case 1:
				
				wiz_s_h1.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);				
				btn_previous.setEnabled(true);
				btn_other.setVisibility(View.GONE);
				// On the description page Next is invisible, leaving Previous as the only way out.
				btn_next.setVisibility(View.INVISIBLE);
				btn_next.setEnabled(true);
				
				break;
						
			//* Enter e-mail
			case 2:
				
				wiz_s_h2.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);
				btn_previous.setEnabled(true);
				btn_other.setVisibility(View.VISIBLE);
				btn_other.setEnabled(true);
				GuideCentline2.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setEnabled(true);
				
				break;

			//* Enter verification code
			case 3:
				
				wiz_s_h3.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);
				btn_previous.setEnabled(true);
				btn_other.setVisibility(View.VISIBLE);
				btn_other.setEnabled(true);
				GuideCentline2.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setEnabled(true);
				
				if (_option==0) {
					lblVerificationFailed.setVisibility(View.GONE);					
				} else 
					lblVerificationFailed.setVisibility(View.VISIBLE);

				// The code prompt puts the typed address into the lbl_wh_3 format string.
				String tmp = String.format(getString(R.string.lbl_wh_3), txtMail.getText());				
				lblVerificationCode.setText(tmp);
				break;

			//* Enter new password
			case 4:
				wiz_s_h4.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);
				btn_previous.setEnabled(true);
				btn_other.setVisibility(View.VISIBLE);
				btn_other.setEnabled(true);
				GuideCentline2.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setEnabled(true);
				
				if (_option==0) {
					lblPasswordNotMatch.setVisibility(View.GONE);					
				} else 
					lblPasswordNotMatch.setVisibility(View.VISIBLE);
				
				break;
				
			//* Enter password of an existing account
			case 5:
				wiz_s_h5.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);
				btn_previous.setEnabled(true);
				btn_other.setVisibility(View.VISIBLE);
				btn_other.setEnabled(true);
				GuideCentline2.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setEnabled(true);
				
				break;
							
			//* Succeed or not
			case 7:

				wiz_s_complete.setVisibility(View.VISIBLE);
				btn_previous.setVisibility(View.VISIBLE);
				btn_previous.setEnabled(false);
				btn_other.setVisibility(View.GONE);
				
				GuideCentline2.setVisibility(View.GONE);
	
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setText(R.string.lblDialogFinish);
				btn_next.setEnabled(true);
				
				// Option 0 shows the success text, 1 the bypass text and 2 the failure text. Any
				// other value keeps the previous text.
				if( _option ==0){
					wiz_h7_1.setText(R.string.lbl_wh_7b);
					wiz_h7_2.setText("");
				}
				else if( _option ==1){
					wiz_h7_1.setText(R.string.lbl_wh_7c);
					wiz_h7_2.setText("");
				}				
				else if( _option ==2){
					wiz_h7_1.setText(R.string.lbl_wh_7d);
					// The failure text gets an extra gateway-settings note while
					// athean_settings_success is false.
					if (athean_settings_success==false) wiz_h7_1.setText(getString(R.string.lbl_wh_7d)+getString(R.string.lblAthenaSettinsFailed));
					wiz_h7_2.setText("");
				}				
				
				break;
		}
		
		
		
	}
	/**
	 * Shows the spinner, then on a worker stores the trimmed address and a fixed password in the
	 * credential store and calls HDInviteFriendList with no properties. errorCode W00004 posts
	 * 997, I00005 or W00002 posts 998, and anything else posts 999 to handler. The return value is
	 * computed at once, true only for an empty address, and does not reflect the check.
	 */
	private boolean is_hermes_account_existed(String email) {
		if (!m_progressDialogWorking.isShowing()) m_progressDialogWorking.show();
		// InviteFriendList
		checkExistThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferencesCredentialStore m_cs = SharedPreferencesCredentialStore.getInstance(prefs);
				m_cs.setAccount(email.trim());
				m_cs.setPassword("PLACEHOLDER_PASSWORD");

				WebServicesApi r_pFl = new WebServicesApi(SettingsWizardHermesDDS.this, "HDInviteFriendList");
				String str = r_pFl.webServiceRequest(null);
				Bundle bundle_ws = r_pFl.parseReturnJSON(str);

				String errorCode = bundle_ws.getString("errorCode");
				Log.d("HermesDDS Checker", "errorCode = " + errorCode);
				Message msg = handler.obtainMessage();

				if (errorCode.equals("W00004")) {
					// Hermes Account Not Exist: enter a new password
					msg.what = 997;
				} else if (errorCode.equals("I00005") || errorCode.equals("W00002")) {
					// Hermes Account Exist: enter its password
					msg.what = 998;
				} else {
					// Failed
					msg.what = 999;
				}
				handler.sendMessage(msg);
			}
		});
		checkExistThread.start();
		return email.equals("");
	}
	
	/**
	 * Compares the typed code with the stored register code, case-sensitively, and starts
	 * activeAccount on a match. The result is returned at once, before activation has finished.
	 */
	private boolean check_hermes_account_verification(String code){
		SharedPreferencesCredentialStore m_cs = SharedPreferencesCredentialStore.getInstance(prefs);
		boolean bResult = code.equals(m_cs.getRegisterCode());
		if (code.equals(m_cs.getRegisterCode()))
			activeAccount();

		return bResult;
	}
	
	/**
	 * Returns true exactly when password is non-empty; mail and verificationCode are not read.
	 */
	private boolean add_hermes_account(String mail, String verificationCode, String password){
		return !password.equals("");
	}
	
	/**
	 * Returns true exactly when password is non-empty; mail is not read.
	 */
	private boolean verify_hermes_account(String mail, String password){
		return !password.equals("");
	}
	
	/**
	 * Activates a newly registered account, registers two devices, updates the SDK and saves the
	 * gateway setting, all on a worker. It posts code 2 with the update reply when the gateway
	 * accepted the setting, and -1 otherwise.
	 */
	private void activeAccount() {
		if (!m_progressDialogWorking.isShowing()) m_progressDialogWorking.show();
		activeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferencesCredentialStore m_cs = SharedPreferencesCredentialStore.getInstance(prefs);
				HashMap<String, String> properties = new HashMap<>();
				// Activation sends the MD5 of the stored password together with the stored
				// register code.
				properties.put("password", net.jaldanix.SDK.Common.m_pSDK.m_pTask.TASKEncodeMD5(m_cs.getPassword()));
				properties.put("code", m_cs.getRegisterCode());

				WebServicesApi r_pAC = new WebServicesApi(SettingsWizardHermesDDS.this, "HDMemberRegisterCodeUp");
				String strRet = r_pAC.webServiceRequest(properties);
				Bundle bundle_ws = r_pAC.parseReturnJSON(strRet);
				String errorCode = bundle_ws.getString("errorCode");
				Log.d("HermesDDS Active", "errorCode = " + errorCode);
				Message msg = handler.obtainMessage();

				// I000103 is the only activation reply treated as success. The first device
				// registration then supplies the device id kept in the store. Its errorCode,
				// I000052 or W00006, gates both the SDK update and the gateway save.
				if (errorCode.equals("I000103")) {
					// Add Device
					WebServicesApi ws1 = new WebServicesApi(SettingsWizardHermesDDS.this, "HDDeviceAction");
					HashMap<String, String> properties1 = new HashMap<>();
					properties1.put("model_id", "5630637c10a6f8881b00002b");
					strRet = ws1.webServiceRequest(properties1);
					Bundle bundle_ws1 = ws1.parseReturnJSON(strRet);
					String strErrorCode = bundle_ws1.getString("errorCode");
					String m_strInternalDeviceID = bundle_ws1.getString("oid");
					m_cs.setDeviceId(m_strInternalDeviceID);

					String res = "";
					if (strErrorCode.equals("I000052")
							|| strErrorCode.equals("W00006")) {
						//  update hermes setting...
						if (!net.jaldanix.SDK.SDKInterface.isInit) {
							net.jaldanix.SDK.Common.m_pSDK.InitSDK();
							// login SDK first
							net.jaldanix.SDK.Common.m_pSDK.LoginViaIP(net.jaldanix.SDK.Common.m_pSDK.m_szServerIP,
									net.jaldanix.SDK.Common.m_pSDK.m_nServerPort,
									net.jaldanix.SDK.Common.m_pSDK.m_szUserID,
									net.jaldanix.SDK.Common.m_pSDK.m_szUserPwd);
						}

						res = net.jaldanix.SDK.Common.m_pSDK.UpdateHermesData(
								"Y"
								, m_cs.getAccount()
								, m_cs.getPassword()
								, m_cs.getDevice()
								, "2");
					}

					// Add Device

					athean_settings_success = false;

					// Second device registration: its reply is parsed but not examined, so the
					// outcome depends only on the first registration's code.
					ws1 = new WebServicesApi(SettingsWizardHermesDDS.this, "HDDeviceAction");
					properties1 = new HashMap<>();
					properties1.put("model_id", "56306d2110a6f8781b0001be");
					properties1.put("devicename", "AFSS_1");
					strRet = ws1.webServiceRequest(properties1);
					ws1.parseReturnJSON(strRet);
					if (strErrorCode.equals("I000052")
							|| strErrorCode.equals("W00006")) {
						//  update hermes setting...
						g_pSetting = new athena_Setting();
						g_pSetting.InitSDK();
						// login_athena runs synchronously on this worker. When its login fails it
						// only posts to tcpHandler, so the flag is still false here and -1 is sent
						// before the user answers the password dialog.
						login_athena();
					}

					if (athean_settings_success) {
						msg.obj = res;
						msg.what = 2;
					} else {
						msg.what = -1;
					}

				} else {
					// Failed
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		});
		activeThread.start();
	}
	
	//get registration code for hermes account
	private void getRegisterCode(){
		if (!m_progressDialogWorking.isShowing()) m_progressDialogWorking.show();
		registerCodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferencesCredentialStore m_cs = SharedPreferencesCredentialStore.getInstance(prefs);
				m_cs.setAccount(HermesID.trim());
				m_cs.setPassword(HermesPass.trim());
				m_cs.setMD5Password(net.jaldanix.SDK.Common.m_pSDK.m_pTask.TASKEncodeMD5(m_cs.getPassword()));
				m_cs.setNickName(HermesID.split("@")[0]);
				m_cs.setDeviceName("UE_1");

				WebServicesApi r_pFl = new WebServicesApi(SettingsWizardHermesDDS.this, "HDInviteFriendList");
				String str = r_pFl.webServiceRequest(null);
				Bundle bundle_ws = r_pFl.parseReturnJSON(str);

				String errorCode = bundle_ws.getString("errorCode");
				Log.d("HermesDDS Checker", "errorCode = " + errorCode);
				Message msg = handler.obtainMessage();

				// Unknown account: the member is created with the MD5 password, and the returned
				// regCode is stored even when null. Code 1001 is posted when a regCode came back,
				// otherwise 999.
				if (errorCode.equals("W00004")) {
					// Hermes Account does not exist: register it

					HashMap<String, String> properties = new HashMap<>();
					properties.put("password", net.jaldanix.SDK.Common.m_pSDK.m_pTask.TASKEncodeMD5(HermesPass.trim()));
					WebServicesApi r_pAC = new WebServicesApi(SettingsWizardHermesDDS.this, "HDMemberAction");
					String strRet = r_pAC.webServiceRequest(properties);
					bundle_ws = r_pAC.parseReturnJSON(strRet);
					errorCode = bundle_ws.getString("errorCode");
					String regCode = bundle_ws.getString("regCode");
					m_cs.setRegisterCode(regCode);
					Log.d("register account", errorCode);
					Log.d("register code", regCode == null ? "none" : "received");
					msg.what = regCode != null ? 1001 : 999; //register code OK, or failed
				} else if (errorCode.equals("W00002")) {
					// Account reported by W00002: QueryUserInfo with the MD5 password and mail set
					// to "1" also yields a regCode, handled the same way as registration.
					WebServicesApi r_pAC = new WebServicesApi(SettingsWizardHermesDDS.this, "QueryUserInfo");
					HashMap<String, String> properties = new HashMap<>();
					String szMD5Pwd = net.jaldanix.SDK.Common.m_pSDK.m_pTask.TASKEncodeMD5(HermesPass.trim());
					properties.put("password", szMD5Pwd);
					properties.put("mail", "1");
					String strRet = r_pAC.webServiceRequest(properties);
					bundle_ws = r_pAC.parseReturnJSON(strRet);
					errorCode = bundle_ws.getString("errorCode");

					String regCode = bundle_ws.getString("regCode");
					m_cs.setRegisterCode(regCode);
					Log.d("register account", errorCode);
					Log.d("register code", regCode == null ? "none" : "received");
					msg.what = regCode != null ? 1001 : 999; //register code OK, or failed
				} else if (errorCode.equals("I00005")) {
					// I00005 hands over to RegisterHermesDDS, which posts its own result, so this
					// worker returns without posting.
					RegisterHermesDDS();
					return;
				} else {
					// Failed
					msg.what = 999;
				}
				handler.sendMessage(msg);
			}
		});
		registerCodeThread.start();
	}
	
	/**
	 * Activation worker, started by activeAccount; the spinner's cancel does not interrupt it.
	 */
	private Thread activeThread;
	
	/**
	 * Gateway password last tried by login_athena; login_athena or tcpHandler saves it to the
	 * store once the gateway accepts the setting.
	 */
	private String passwrod_athena;
	/**
	 * Set true only after the gateway replies OK to SaveHermesSetting. Both worker flows and the
	 * result page read it.
	 */
	private boolean athean_settings_success = false;

	/**
	 * Finishes the I00005 case, where no activation code is needed. It runs the same device
	 * registration, SDK update and gateway save as activeAccount, posting code 1 instead of 2, or
	 * -1 when the gateway step did not succeed.
	 */
	private void RegisterHermesDDS() {
		if (!m_progressDialogWorking.isShowing()) m_progressDialogWorking.show();

		working_Thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferencesCredentialStore m_cs = SharedPreferencesCredentialStore.getInstance(prefs);
				// Unlike getRegisterCode, no MD5 copy of the password is written here.
				m_cs.setAccount(HermesID.trim());
				m_cs.setPassword(HermesPass.trim());
				m_cs.setNickName(HermesID.split("@")[0]);
				m_cs.setDeviceName("UE_1");

				Message msg = handler.obtainMessage();

					// Add Device
					WebServicesApi ws1 = new WebServicesApi(SettingsWizardHermesDDS.this, "HDDeviceAction");
					HashMap<String, String> properties1 = new HashMap<>();
					properties1.put("model_id", "5630637c10a6f8881b00002b");

					String strRet = ws1.webServiceRequest(properties1);
					Bundle bundle_ws1 = ws1.parseReturnJSON(strRet);
			        String strErrorCode = bundle_ws1.getString("errorCode");
			        String m_strInternalDeviceID = bundle_ws1.getString("oid");
					m_cs.setDeviceId(m_strInternalDeviceID);

			        String res = "";
			        if(strErrorCode.equals("I000052")
			           || strErrorCode.equals("W00006")){
						//  update hermes setting...
					if (!net.jaldanix.SDK.SDKInterface.isInit) {
						net.jaldanix.SDK.Common.m_pSDK.InitSDK();
						// login SDK first
						net.jaldanix.SDK.Common.m_pSDK.LoginViaIP(net.jaldanix.SDK.Common.m_pSDK.m_szServerIP,
								net.jaldanix.SDK.Common.m_pSDK.m_nServerPort,
								net.jaldanix.SDK.Common.m_pSDK.m_szUserID,
								net.jaldanix.SDK.Common.m_pSDK.m_szUserPwd);
					}
					res = net.jaldanix.SDK.Common.m_pSDK.UpdateHermesData(
							"Y"
							,m_cs.getAccount()
							,m_cs.getPassword()
							,m_cs.getDevice()
							,"2");
			          }
			          
			          // Add Device


			          	athean_settings_success = false;
			      	
			          	  ws1 = new WebServicesApi(SettingsWizardHermesDDS.this, "HDDeviceAction");
				          properties1 = new HashMap<>();
				          properties1.put("model_id", "56306d2110a6f8781b0001be");
				          properties1.put("devicename", "AFSS_1");
				          
					      strRet = ws1.webServiceRequest(properties1);
					      ws1.parseReturnJSON(strRet);				          
			          
			          if(strErrorCode.equals("I000052")
				          || strErrorCode.equals("W00006")){		
			        	  			//  update hermes setting...
			        			  g_pSetting = new athena_Setting();
			        			  g_pSetting.InitSDK();
						          
						          login_athena();				        	 				        	
						}
			          
			          if (athean_settings_success) {

						  msg.obj = res;
						  msg.what = 1;
					  } else
						  msg.what = -1;

				handler.sendMessage(msg);
			}
		});
		working_Thread.start();
	}
	
	
	private boolean checkEmailFormat(String _email){
		 return android.util.Patterns.EMAIL_ADDRESS.matcher(_email).matches();
	}

	
	/**
	 * Logs in to the gateway with the stored gateway password, or a fixed default when none is
	 * stored. On success it loads the gateway data and submits the Hermes setting built from
	 * m_cs1. Any other login result posts arg1 1 to tcpHandler.
	 */
	private void login_athena(){
		int nResult;
		passwrod_athena="";

		if(m_cs1.getPassword_Athena().equals("")==true)  // Athena password not set: use the default
			passwrod_athena="12345";
		else passwrod_athena=m_cs1.getPassword_Athena();
		
		// Connects to the SDK's server IP on a fixed port as Admin; 0 is the only result treated
		// as success.
		nResult = g_pSetting.Login(net.jaldanix.SDK.Common.m_pSDK.m_szServerIP, 8016, "Admin", passwrod_athena);

		Log.i(TAG, "Athena login, nResult=" + nResult);
		if(nResult==0){			
			// The config, type and user list are loaded before the setting is submitted.
			g_pSetting.GetGWConfig();
			g_pSetting.GetGWType();
			g_pSetting.LoadUsersList();
		
			String szXML = "<UniMSG><Command>SaveHermesSetting</Command><Config><Hermes><Enable>Y</Enable><Account>"+m_cs1.getAccount()+"</Account><Password>"+ net.jaldanix.SDK.Common.m_pSDK.m_pTask.TASKEncodeMD5(m_cs1.getPassword()) +"</Password><DeviceName>AFSS_1</DeviceName><StaticPort>0</StaticPort></Hermes></Config></UniMSG>";			
			String szRet = g_pSetting.SubmitRequest("SaveHermesSetting", szXML);
			// The setting counts as saved only when the reply equals the OK document exactly,
			// character for character.
			if (szRet.compareTo("<UniMSG><Result>OK</Result></UniMSG>") == 0){
				// save password
				m_cs1.setDevice_Athena("AFSS_1");
				m_cs1.setPassword_Athena(passwrod_athena);
				athean_settings_success = true;
			}
		}
		else {
			// wrong GW password: tcpHandler asks for it and calls login_athena again
			Message msg = tcpHandler.obtainMessage();
			// Any non-zero login result takes this path, and arg1 1 selects the dialog branch of
			// tcpHandler.
			msg.arg1 = 1;
			tcpHandler.sendMessage(msg);
		}
		
	}	

	/**
	 * Returns the text right after the first start tag named Description in any letter case; for
	 * <R><Description>Busy</Description></R> it returns Busy. It returns "Error" when creating the
	 * factory or parser fails, the input cannot be set, parsing throws, or no such tag exists.
	 */
	protected String getDescription(String xmlstr)
    {
    	String result = "Error";   		
    	XmlPullParserFactory fac = null;
		try {
			fac = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			System.out.println("1 " + e.getMessage());
			return result;
		}				
		fac.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = fac.newPullParser();
		} catch (XmlPullParserException e) {
			System.out.println("2 " + e.getMessage());
			return result;
		}
		try {
			xpp.setInput(new StringReader(xmlstr));
		} catch (XmlPullParserException e) {
			System.out.println("3 " + e.getMessage());
			return result;
		}
		try {
		// nextTag moves to the root start tag, so the root is checked first; non-whitespace text
		// before it throws and yields "Error".
		xpp.nextTag();
		int evType = xpp.getEventType();
	  	
		while (evType != XmlPullParser.END_DOCUMENT)
    	{
			if (evType == XmlPullParser.START_TAG)
			{
				if (xpp.getName().compareToIgnoreCase("Description") == 0){
					xpp.next();
					result = xpp.getText();
					break;
					
					}
			}
			evType = xpp.next();
    	}
		} catch (Exception e){
			System.out.println("4 " + e.getMessage());
			return result;
		}
		return result;
    }

	
	
	//* handle the results of the gateway communication
	public Handler tcpHandler = new Handler(){
		  public void handleMessage(Message msg){
			  if(isFinishing())
					return;

			  int nOpt=msg.arg1;
			  Log.i("","nOpt="+nOpt);

			  final String strMsg = (String)(msg.obj);
			  Log.i("tcpHandler","str = "+strMsg);

			  if (!TextUtils.isEmpty(strMsg)) {
				  getDescription(strMsg);
			  }


			  if(nOpt==0){  //get an OK

				  // This branch needs g_pSetting already created by a worker flow. It sends the
				  // same setting as login_athena and, on an exact OK reply, stores the device name
				  // and the last-tried password.
				  String szXML = "<UniMSG><Command>SaveHermesSetting</Command><Config><Hermes><Enable>Y</Enable><Account>"+m_cs1.getAccount()+"</Account><Password>"+ net.jaldanix.SDK.Common.m_pSDK.m_pTask.TASKEncodeMD5(m_cs1.getPassword())+"</Password><DeviceName>AFSS_1</DeviceName><StaticPort>0</StaticPort></Hermes></Config></UniMSG>";
				  String szRet = g_pSetting.SubmitRequest("SaveHermesSetting", szXML);

				  if (szRet.compareTo("<UniMSG><Result>OK</Result></UniMSG>") == 0){
					  m_cs1.setDevice_Athena("AFSS_1");
					  m_cs1.setPassword_Athena(passwrod_athena);
					  athean_settings_success=true;
				  }


			  }
			  else if(nOpt==1){  //wrong GW password
				  // OK stores the typed text as the gateway password and reruns login_athena here
				  // on the UI thread; another failed login brings this dialog back. Cancel posts
				  // -1 so handler shows the failure result.
				  LayoutInflater factory = LayoutInflater.from(SettingsWizardHermesDDS.this);
				  final View textEntryView = factory.inflate(R.layout.item_athena_password, null);
				  final EditText txt_password = (EditText) textEntryView.findViewById(R.id.edit_athena_password);
				  new AlertDialog.Builder(SettingsWizardHermesDDS.this)
						  .setIcon(R.drawable.ic_about_selected)
						  .setTitle(getString(R.string.cInformation))
						  .setMessage(getString(R.string.lblEnterAthenaPassword))
						  .setView(textEntryView)
						  .setPositiveButton("OK", new DialogInterface.OnClickListener(){
							  @Override
							  public void onClick(DialogInterface dialog, int which) {

								  m_cs1.setPassword_Athena(txt_password.getText().toString());
								  login_athena();
							  }
						  })
						  .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
							  @Override
							  public void onClick(DialogInterface dialog, int which) {


								  Message msg = handler.obtainMessage();
								  msg.what =-1;

								  handler.sendMessage(msg);

							  }
						  })
						  .show();
			  }
			  else if (strMsg != null && strMsg.contains("Disconnected")) {    //when athena is disconnected
				  // The alert cannot be dismissed without its OK button, and OK closes the wizard.
				  if (!isFinishing())
					  new AlertDialog.Builder(SettingsWizardHermesDDS.this)
							  .setIcon(R.drawable.ic_about_selected)
							  .setTitle(getString(R.string.cInformation))
							  .setMessage(getString(R.string.lblAthenaDisconnected))
							  .setCancelable(false)
							  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface dialog, int which) {
									  finish();
								  }
							  })
							  .show();
			  }
		  }

	  };

}
