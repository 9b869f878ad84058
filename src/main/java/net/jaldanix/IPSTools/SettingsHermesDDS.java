/*
 * Settings screen that turns a Hermes DDS account on or off for the connected device, saving the
 * choice both to the SDK through UpdateHermesData and to a gateway configuration through
 * athena_Setting.SubmitRequest. On resume a worker thread loads Hermes info and logs in to the
 * gateway, then the Handler either fills the form (message 0) or asks for the gateway password
 * (message 3). The two search buttons ask the web service for the account's devices of one role
 * type and let the user pick a name. Commit validates the form, runs both saves on a worker thread
 * and reports through message 2, which shows success only when both saves succeeded.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.WebServices.ErrorMapping;
import net.jaldanix.WebServices.WebServicesApi;
import net.jaldanix.store.SharedPreferencesCredentialStore;

public class SettingsHermesDDS extends Activity
{
	private Button btnAccountRegister;
	private Button btnCommit;
	private Button btnDeviceSearch;
	private Button btnSNRegister;
	private Button btnDeviceShare;
    private Button btnFileDeviceSearch;	
	private AlertDialog one_key_reg;
	/**
	 * Index of the entry last picked in the device choice dialog; reset to 0 each time a new list
	 * is about to be shown.
	 */
	private int which_device = 0;
	private String serialnumber = "";
	private String deviceMAC = "";
	/**
	 * Success text built by message 1 from the device0 expiry date and service plan; message 2
	 * shows it once in place of the generic success text and then empties it.
	 */
	private String SN_register_successString="";

	private EditText edit_HermesID;
	private EditText edit_HermesPass;
	private EditText edit_HermesDeviceName;
	private EditText edit_HermesFileDeviceName;
    private CheckBox chk_enableHermes;	
	/**
	 * One spinner shared by the load, search and commit tasks; each task's result path dismisses
	 * it, and callers check isShowing before showing or dismissing so repeated calls do no harm.
	 */
	private ProgressDialog m_progressDialogLoading;
	private SharedPreferences prefs;
	private Context m_context = null;
	private Tracker  m_tracker = null;
	/**
	 * Passed to the analytics tracker in onCreate.
	 */
	private double m_dSampleRate = 100;
	private EditText GC_DDSID;
	private EditText GC_DDSpwd;
	private boolean Debug = true;
	/**
	 * Gateway settings client created in onCreate, nulled by onDestroy, and created again by
	 * login_athena when it finds it null.
	 */
	private athena_Setting g_pSetting;
	/**
	 * Credential store instance kept for the activity's lifetime; it carries the gateway password
	 * and gateway device name between login_athena, message 0, message 3 and the commit XML.
	 */
	private SharedPreferencesCredentialStore m_cs1 = null;
	/**
	 * Cleared at the start of each commit run and set only when the gateway answers with the exact
	 * OK reply; message 2 reads it on the UI thread to decide between success and failure.
	 */
	private boolean athean_settings_success = false;
	/**
	 * True after a successful gateway login; onResume skips login_athena while it is true and
	 * onStop resets it, so coming back to the screen logs in again.
	 */
	private boolean athean_login = false;
	/**
	 * Password used in the most recent gateway login attempt.
	 */
	private String passwrod_athena;
	
	/**
	 * A Handler made with no arguments runs handleMessage on the looper of the thread that builds
	 * it, so worker threads send results here in order to touch views safely.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				// Sent by login_athena after a gateway login succeeds: the checkbox and both
				// search buttons follow the SDK Enabled flag, where only "y" in either case counts
				// as enabled.
				case 0:			
					if(Common.m_pSDK.m_HermesDDSInfo.Enabled.equalsIgnoreCase("y"))
					{
	                    chk_enableHermes.setChecked(true);
	                    btnDeviceSearch.setEnabled(true);
	                    btnFileDeviceSearch.setEnabled(true);
					}
					else
					{
	                    chk_enableHermes.setChecked(false);
	                    btnDeviceSearch.setEnabled(false);
	                    btnFileDeviceSearch.setEnabled(false);
	                 }
					
					edit_HermesID.setText(Common.m_pSDK.m_HermesDDSInfo.RoleID);
					// Password is left empty on purpose; commit and search both refuse an empty
					// password, so the user must type it again before saving.
					edit_HermesPass.setText("");
					edit_HermesDeviceName.setText(Common.m_pSDK.m_HermesDDSInfo.RoleName);
					// Filled from the DeviceName value that login_athena read out of the gateway
					// configuration.
					edit_HermesFileDeviceName.setText(m_cs1.getDevice_Athena());
					// Resets the spinner text so the next commit, which shows the spinner without
					// setting a message, shows the sending text.
					m_progressDialogLoading.setMessage(getString(R.string.lblSendindData)+"...");
				    if(m_progressDialogLoading.isShowing())
				    	m_progressDialogLoading.dismiss();
				    
					if(!chk_enableHermes.isChecked() && !serialnumber.equalsIgnoreCase("")){
						
					}
				break;
			
				// The bundle carries errorCode. On "I00001" the stored account, password and
				// device name are put back into enabled fields, the device0 oid is saved as the
				// device id, and a success text is built; any other code is mapped to a message
				// and shown.
				case 1:
					Bundle bundleValidator = msg.getData();
					String errorCodeValidator = bundleValidator.getString("errorCode");
					SharedPreferencesCredentialStore cs1 = SharedPreferencesCredentialStore.getInstance(prefs);
					
			        if(errorCodeValidator.equals("I00001")) 
			        {
			        	chk_enableHermes.setChecked(true);
	                    edit_HermesID.setEnabled(true);
	                    edit_HermesPass.setEnabled(true);
	                    edit_HermesDeviceName.setEnabled(true);
	                    edit_HermesFileDeviceName.setEnabled(true);
	                    btnDeviceSearch.setEnabled(true);
	                    btnFileDeviceSearch.setEnabled(true);			        	
			        	edit_HermesID.setText(cs1.getAccount());
			        	edit_HermesPass.setText(cs1.getPassword());
			        	edit_HermesDeviceName.setText(cs1.getDevice());
						cs1.setDeviceId(bundleValidator.getBundle("device0").getString("oid"));
						SN_register_successString = getString(R.string.FuncSucceed)+"\n"+getString(R.string.lblExpiryDate)+ bundleValidator.getBundle("device0").getString("endDate")+"\n"+
								getString(R.string.lblServicePlan)+bundleValidator.getBundle("device0").getString("servicePlan");

						new Thread(new Runnable() {											
							public void run() {
            							Common.m_pSDK.SetSN("");
							}
						});
					
		                // performClick runs commitClickListener right away on this thread, so the
		                // refilled fields go through the normal validation, and the result dialog
		                // from message 2 shows SN_register_successString.
		                btnCommit.performClick();				
				  
					}
					else
					{
				    	if(m_progressDialogLoading.isShowing())
				    		m_progressDialogLoading.dismiss();
						new AlertDialog.Builder(SettingsHermesDDS.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.cInformation)
                        .setMessage(ErrorMapping.getErrorCodeString(SettingsHermesDDS.this, errorCodeValidator))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();					
					}		
					break;			
					
				// obj holds the string UpdateHermesData returned. Success needs both that string
				// to equal "<unimsg></unimsg>" ignoring case and athean_settings_success to be
				// true; for example an SDK reply of "<UniMSG></UniMSG>" with a gateway reply other
				// than OK still shows the failure text.
				case 2:
					String res = (String) msg.obj;
					Log.i("SettingsUser", "Update Result = " + res);
					if(m_progressDialogLoading.isShowing())
						m_progressDialogLoading.dismiss();
					
					String showResule;
					if(( res.equalsIgnoreCase( "<unimsg></unimsg>")) && (athean_settings_success))
					{
						showResule = getString(R.string.lblUpdateSuccess);
						if(!SN_register_successString.equalsIgnoreCase(""))
						{
							showResule = SN_register_successString;
							SN_register_successString = "";
						}
						
					}
					else
					{
						showResule = getString(R.string.lblUpdateFailed);
					}
					
					new AlertDialog.Builder(SettingsHermesDDS.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.menu_HermesDDS)
                    .setMessage(showResule)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();	
					break;
					
				// Sent when the gateway login fails. OK stores the typed password and retries
				// login_athena on a new thread, so another failure comes back here and asks again;
				// Cancel dismisses the spinner and closes the screen.
				case 3:
				     View v1 = LayoutInflater.
				              from(SettingsHermesDDS.this).
				              inflate(R.layout.item_athena_password, null);
				     	final EditText txt_password = (EditText)v1.findViewById(R.id.edit_athena_password);	
						new AlertDialog.Builder(SettingsHermesDDS.this)
						.setIcon(R.drawable.ic_about_selected)
						.setTitle(getString(R.string.cInformation))
						.setMessage(getString(R.string.lblEnterAthenaPassword))
						.setView(v1)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							// Stored before the retry because login_athena reads the password from
							// the credential store, not from this dialog.
							m_cs1.setPassword_Athena( txt_password.getText().toString());
							if(!m_progressDialogLoading.isShowing())
								m_progressDialogLoading.show();							
							new Thread(new Runnable() {
								public void run() {
									login_athena();
								}
							}).start();	
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								if(m_progressDialogLoading.isShowing())
									m_progressDialogLoading.dismiss();
								SettingsHermesDDS.this.finish();
							}
						})
						.show();	
				break;
				
			}
		}
	};
	
		/**
		 * Shared by five buttons; only the register button and the two search buttons have
		 * actions.
		 */
		private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btnAccountRegister) {
				SharedPreferencesCredentialStore gc = SharedPreferencesCredentialStore
						.getInstance(prefs);

				
				// Stays disabled while the login activity is open; onResume enables it again.
				btnAccountRegister.setEnabled(false);
				Intent intent = new Intent();
				intent.setClass(SettingsHermesDDS.this, Login_google.class);
				SettingsHermesDDS.this.startActivity(intent);
			} else if (v == btnDeviceSearch || v == btnFileDeviceSearch) {
				
				// A password is required because both web service calls send its MD5 hash.
				if(edit_HermesPass.getText().toString().equals(""))
				{
					new AlertDialog.Builder(SettingsHermesDDS.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.cInformation)
					.setMessage(R.string.lblNoPasswordWarning)
					.setPositiveButton(R.string.cOK, null)
					.show();	
					return;
				}
				
				// Both search buttons stay disabled while the query runs; picking a device,
				// pressing OK on an error dialog, or cancelling that dialog through
				// onCancelListener enables them again.
				btnDeviceSearch.setEnabled(false);
				btnFileDeviceSearch.setEnabled(false);
				final SharedPreferencesCredentialStore cs1 = SharedPreferencesCredentialStore
						.getInstance(prefs);
				final List<String> devList = new ArrayList<String>();

				// The typed account and password go into the credential store first; the worker
				// reads the password back from the store to hash it.
				cs1.setAccount(edit_HermesID.getText().toString());
				cs1.setPassword(edit_HermesPass.getText().toString());
				m_progressDialogLoading.setMessage(getString(R.string.lblLoading)+"...");
				if(!m_progressDialogLoading.isShowing())
					m_progressDialogLoading.show();
				// Role type filter: 2 by default, 7 when MainActivity.modelName equals "univrt" in
				// any case, and 9 for the file device button on any model, for example a file
				// search on a univrt model uses 9.
				int target_role_type = 2;
				if(MainActivity.modelName.equalsIgnoreCase("univrt"))
					target_role_type = 7;
				
				if(v==btnFileDeviceSearch)
					target_role_type = 9;
				
				// Copied into a final local so the Runnable and the dialog listener can capture
				// it.
				final int selected_role_type = target_role_type;
				
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// Checks the account first; only "I00011" goes on to the device list
						// request, "W00004" is shown with the message for "W00101", and any other
						// code is shown with its own message.
						WebServicesApi addAccount = new WebServicesApi(SettingsHermesDDS.this, "QueryUserInfo");
						HashMap<String, String> properties = new HashMap<String, String>();
						String szMD5Pwd = Common.m_pSDK.m_pTask.TASKEncodeMD5(cs1.getPassword());					 
						properties.put("password", szMD5Pwd);
						properties.put("mail","2");

						final String response = addAccount
								.webServiceRequest(properties);
						final Bundle bundleValidator = addAccount.parseReturnJSON(response);
						final String errorCodeValidator = bundleValidator.getString("errorCode");
						if (errorCodeValidator.equals("I00011"))
						{
					
							WebServicesApi DeviceList = new WebServicesApi(SettingsHermesDDS.this, "HDQueryDeviceList");
							HashMap<String, String> properties1 = new HashMap<String, String>();
							properties1.put("password", Common.m_pSDK.m_pTask.TASKEncodeMD5(cs1.getPassword()));
							String strResult = DeviceList.webServiceRequest(properties1);
							final Bundle bundleDeviceList = DeviceList.parseReturnJSON(strResult);
							// The list bundle holds memberCount plus sub-bundles member0 to
							// member(memberCount-1), each with roleType and roleName; if
							// memberCount is absent Bundle.getInt returns 0, the loop is skipped
							// and the no-device message is shown.
							int total_number = bundleDeviceList.getInt("memberCount");
							
							int role_type;
							String role_name="";
							Boolean isDeviceExist = false;
							
							for(int i=0 ; i < total_number; i++){
								
								role_type = bundleDeviceList.getBundle("member" + String.valueOf(i)).getInt("roleType");
								role_name = bundleDeviceList.getBundle("member" + String.valueOf(i)).getString("roleName");
								if(role_type==selected_role_type)	{
									devList.add(role_name);
									isDeviceExist = true;
								}						
							}
							
							if(isDeviceExist){
								// Copied into an array because setSingleChoiceItems takes an array
								// of items.
								final String[] devicelist_tmp = new String[devList.size()];
								for(int j=0; j < devList.size(); j++)
									devicelist_tmp[j] = devList.get(j);													
								which_device = 0;

								runOnUiThread(new Runnable() {
									public void run() {
										   if(m_progressDialogLoading.isShowing())
											   m_progressDialogLoading.dismiss();												
										// Built on the UI thread and not cancelable, so the only
										// way out is picking an entry, which also enables the
										// search buttons again.
										new AlertDialog.Builder(SettingsHermesDDS.this)
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle(R.string.cInformation).setCancelable(false)			
										.setSingleChoiceItems(devicelist_tmp, 0,new DialogInterface.OnClickListener() {
					
													@Override
													public void onClick(DialogInterface dialog, int which){
														which_device = which;
														// A file device search (type 9) fills the file
														// device name field; any other type fills the device
														// name field.
														if(selected_role_type == 9 )
															edit_HermesFileDeviceName.setText(devicelist_tmp[which]);
														else
															edit_HermesDeviceName.setText(devicelist_tmp[which]);	
														btnDeviceSearch.setEnabled(true);
														btnFileDeviceSearch.setEnabled(true);
														dialog.dismiss();																										
													}
												}).show();
										}										
									});
							}
							else
							{				
								// show_dialog moves to the UI thread and dismisses the spinner
								// itself, so a worker thread can call it.
								show_dialog(android.R.drawable.ic_dialog_info, R.string.cInformation, onCancelListener ,getString(R.string.lblnoDeviceExist) ,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										btnDeviceSearch.setEnabled(true);
										btnFileDeviceSearch.setEnabled(true);
									}
								}
								);
					
							}									
							
						}

					
						else{
							if(errorCodeValidator.equals("W00004")){
								final String errcodeString = "W00101";
								show_dialog(android.R.drawable.ic_dialog_info, R.string.cInformation, onCancelListener ,ErrorMapping.getErrorCodeString(SettingsHermesDDS.this, errcodeString) ,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										btnDeviceSearch.setEnabled(true);
										btnFileDeviceSearch.setEnabled(true);
									}
								}
								);
						
							}
							else{					
								final String errcodeString = errorCodeValidator;
								show_dialog(android.R.drawable.ic_dialog_info, R.string.cInformation, onCancelListener ,ErrorMapping.getErrorCodeString(SettingsHermesDDS.this, errcodeString) ,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										btnDeviceSearch.setEnabled(true);
										btnFileDeviceSearch.setEnabled(true);
									}
								}
								);
							}
						
						}	                    
														
					}
				});					
				thread.start();		
				
			} else if (v == btnSNRegister) {
			} else if (v == btnDeviceShare) {
			}
		}
	};
			
	/**
	 * Passed to each show_dialog call so that dismissing an error dialog with Back still enables
	 * the search buttons.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			btnDeviceSearch.setEnabled(true);
			btnFileDeviceSearch.setEnabled(true);
		}
	};				
	
	/**
	 * When Hermes is enabled, the form is checked on the UI thread; then a worker thread runs the
	 * SDK and gateway saves and reports through message 2 or an error dialog.
	 */
	private View.OnClickListener commitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			
			if (chk_enableHermes.isChecked()) {
				// Account, password and device name must not be empty; the file device name is
				// covered by the length check further down.
				if (edit_HermesID.getText().toString().equals("")
						|| edit_HermesPass.getText().toString().equals("")
						|| edit_HermesDeviceName.getText().toString().equals(""))
				{

					new AlertDialog.Builder(SettingsHermesDDS.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.lblChangeAccountPass)
							.setMessage(R.string.lblDataHasBlank)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					return;
				}
				// The account must match Android's EMAIL_ADDRESS pattern.
				if (!Patterns.EMAIL_ADDRESS.matcher(
						edit_HermesID.getText().toString()).matches())
				{

					new AlertDialog.Builder(SettingsHermesDDS.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.lblChangeAccountPass)
							.setMessage(R.string.lblEmailInvalid)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					return;
				}

				// Matches only text that contains none of < > ' " & \ / : ? * | % ^, and empty
				// text also matches; for example "Cam:1" fails because of the colon.
				String regExpn = "^[^<^>^'^\"^&^\\\\^/^:^?^\\*^|^%]*$";
				CharSequence inputStr = edit_HermesDeviceName.getText();
				CharSequence inputStr2 = edit_HermesFileDeviceName.getText();
				Pattern pattern = Pattern.compile(regExpn,
						Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(inputStr);
				Matcher matcher2 = pattern.matcher(inputStr2);

				if (!matcher.matches() || !matcher2.matches()) {
					new AlertDialog.Builder(SettingsHermesDDS.this)
							.setTitle(R.string.cInformation)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(R.string.lblContainSpecialCharacter)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					return;
				}

				// Length is counted in bytes of the default charset (UTF-8 on Android) and must be
				// 3 to 50; "ab" (2 bytes) is rejected, and so are 20 characters that take 3 bytes
				// each (60 bytes).
				if (edit_HermesDeviceName.getText().toString().getBytes().length < 3
						|| edit_HermesDeviceName.getText().toString()
								.getBytes().length > 50) {
					new AlertDialog.Builder(SettingsHermesDDS.this)
							.setTitle(R.string.cInformation)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(R.string.lblTextLengthInvalid)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					return;
				}

				// The same 3 to 50 byte limit applies to the file device name, so an empty file
				// device name is rejected while Hermes is enabled.
				if (edit_HermesFileDeviceName.getText().toString().getBytes().length < 3
						|| edit_HermesFileDeviceName.getText().toString()
								.getBytes().length > 50) {
					new AlertDialog.Builder(SettingsHermesDDS.this)
							.setTitle(R.string.cInformation)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(R.string.lblTextLengthInvalid)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					return;
				}	               
			}
                			
    		// The spinner is shown before the worker starts; message 2 or the error dialog
    		// Runnable dismisses it.
    		if(!m_progressDialogLoading.isShowing())
    			m_progressDialogLoading.show();


		Thread thread = new Thread(new Runnable() {public void run() {
		// Cleared first so success left over from an earlier commit cannot change this result.
		athean_settings_success = false;
		// Disable path: the SDK gets "N" with its current Hermes values, and the gateway gets
		// Enable N, the SDK role id, the MD5 of the SDK password and the gateway device name kept
		// in m_cs1.
		if (!chk_enableHermes.isChecked()) {
			String res = Common.m_pSDK.UpdateHermesData("N",Common.m_pSDK.m_HermesDDSInfo.RoleID,Common.m_pSDK.m_HermesDDSInfo.Pwd,Common.m_pSDK.m_HermesDDSInfo.RoleName,Common.m_pSDK.m_HermesDDSInfo.RoleType);
			
			String szXML = "<UniMSG><Command>SaveHermesSetting</Command>";					
			szXML += 	"<Config><Hermes><Enable>N</Enable><Account>"+ Common.m_pSDK.m_HermesDDSInfo.RoleID +"</Account>"+
			    					 "<Password>"+ Common.m_pSDK.m_pTask.TASKEncodeMD5(Common.m_pSDK.m_HermesDDSInfo.Pwd)+"</Password>" +
			    					 "<DeviceName>"+ m_cs1.getDevice_Athena()+"</DeviceName>";
			szXML += "<StaticPort>0</StaticPort></Hermes></Config></UniMSG>";
			String szRet = g_pSetting.SubmitRequest("SaveHermesSetting",szXML);		
					// compareTo needs an exact, case-sensitive match; any other reply, even one
					// differing only in case or whitespace, leaves the flag false.
					if (szRet.compareTo("<UniMSG><Result>OK</Result></UniMSG>") == 0)
					{
						athean_settings_success = true; 						
					}
				
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = res;
			handler.sendMessage(msg);				
			
		} else {

			// Password is checked again inside the worker; if it is empty a warning is posted to
			// the UI thread and the run ends without sending message 2.
			if (edit_HermesPass.getText().toString().equals(""))
				{
					runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(SettingsHermesDDS.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.cInformation)
							.setMessage(R.string.lblNoPasswordWarning)
							.setPositiveButton(R.string.cOK, null)
							.show();	
						}
					});					
					return;
				}

			final SharedPreferencesCredentialStore cs1 = SharedPreferencesCredentialStore
					.getInstance(prefs);

			// Saved before the account check, so the credential store keeps what was typed even
			// when the check fails.
			cs1.setAccount(edit_HermesID.getText().toString());
			cs1.setPassword(edit_HermesPass.getText().toString());

			WebServicesApi addAccount = new WebServicesApi(SettingsHermesDDS.this, "QueryUserInfo");
			HashMap<String, String> properties = new HashMap<String, String>();
			String szMD5Pwd = Common.m_pSDK.m_pTask.TASKEncodeMD5(cs1.getPassword());					 
			properties.put("password", szMD5Pwd);
			properties.put("mail","2");

			final String response = addAccount
					.webServiceRequest(properties);
			final Bundle bundleValidator = addAccount.parseReturnJSON(response);
			final String errorCodeValidator = bundleValidator.getString("errorCode");
			// Same account check as the search path; only "I00011" goes on to save.
			if (errorCodeValidator.equals("I00011"))
			{
		
				WebServicesApi DeviceList = new WebServicesApi(SettingsHermesDDS.this, "HDQueryDeviceList");
				HashMap<String, String> properties1 = new HashMap<String, String>();
				properties1.put("password", Common.m_pSDK.m_pTask.TASKEncodeMD5(cs1.getPassword()));
				String strResult = DeviceList.webServiceRequest(properties1);
				final Bundle bundleDeviceList = DeviceList.parseReturnJSON(strResult);
				// Role type 2, or 7 for a univrt model; no file-device type (9) is used here.
				int selected_role_type=2;
				if(MainActivity.modelName.equalsIgnoreCase("univrt"))
					 selected_role_type=7;

				final String final_role_type=String.valueOf(selected_role_type);
				
				String szXML = "<UniMSG><Command>SaveHermesSetting</Command>";					
				String res;
				if (chk_enableHermes.isChecked())
				{						
						// The SDK gets the plain password and the device name field, while the
						// gateway XML gets the MD5 hash and the file device name field as its
						// DeviceName.
						res = Common.m_pSDK.UpdateHermesData("Y",edit_HermesID.getText().toString(),edit_HermesPass.getText().toString(),edit_HermesDeviceName.getText().toString(),final_role_type);
						szXML += 	"<Config><Hermes><Enable>Y</Enable><Account>"+ edit_HermesID.getText().toString() +"</Account>"+
					    					 "<Password>"+ Common.m_pSDK.m_pTask.TASKEncodeMD5(edit_HermesPass.getText().toString())+"</Password>" +
					    					 "<DeviceName>"+ edit_HermesFileDeviceName.getText().toString()+"</DeviceName>";					
				}
				else
				{
					res = Common.m_pSDK.UpdateHermesData("N",Common.m_pSDK.m_HermesDDSInfo.RoleID,Common.m_pSDK.m_HermesDDSInfo.Pwd,Common.m_pSDK.m_HermesDDSInfo.RoleName,Common.m_pSDK.m_HermesDDSInfo.RoleType);
					
					szXML += 	"<Config><Hermes><Enable>N</Enable><Account>"+ Common.m_pSDK.m_HermesDDSInfo.RoleID +"</Account>"+
					    					 "<Password>"+ Common.m_pSDK.m_pTask.TASKEncodeMD5(Common.m_pSDK.m_HermesDDSInfo.Pwd)+"</Password>" +
					    					 "<DeviceName>"+ m_cs1.getDevice_Athena()+"</DeviceName>";
				}
				
				szXML += "<StaticPort>0</StaticPort></Hermes></Config></UniMSG>";
				String szRet = g_pSetting.SubmitRequest("SaveHermesSetting",szXML);		
						if (szRet.compareTo("<UniMSG><Result>OK</Result></UniMSG>") == 0)
						{
							athean_settings_success = true; 	
												
						}
					
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = res;
				handler.sendMessage(msg);				
				
			}

			else
			{
				// Error shown on the UI thread, with "W00004" mapped to the "W00101" message as in
				// the search path.
				runOnUiThread(new Runnable() {
					public void run() {
						String errcodeString = errorCodeValidator;
						if(errorCodeValidator.equals("W00004")){
							errcodeString = "W00101";

				    	}
						
						new AlertDialog.Builder(SettingsHermesDDS.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.cInformation)
						.setMessage(ErrorMapping.getErrorCodeString(SettingsHermesDDS.this, errcodeString))
						.setPositiveButton(android.R.string.ok, null)
						.show();
						if(m_progressDialogLoading.isShowing())
							m_progressDialogLoading.dismiss();

					}										
				});					
			}	                    

			
  }   } 	});
    				 
	    thread.start();		
				

		}
	};




    /**
     * Sets up analytics, sending a campaign when the launch URI has utm_source or else a referrer
     * when it has referrer. Creates the gateway client and credential store, binds the views and
     * installs the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_hermes_dds);
		
		m_context     = this;
		EasyTracker.getInstance().setContext(m_context);
		m_tracker = EasyTracker.getTracker();
		m_tracker.setSampleRate(m_dSampleRate);
        Intent intent0 = getIntent();
        // getData returns null when the screen is started without a URI, so both checks below are
        // skipped.
        Uri uri = intent0.getData();
	    
        if (uri != null) {
	        if (uri.getQueryParameter("utm_source") != null) {
	        	EasyTracker.getTracker().setCampaign(uri.toString());
	        }
	        else if (uri.getQueryParameter("referrer") != null) {
	        	EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
	        }
        }

        // Created here so the gateway login started from onResume has a client ready.
        g_pSetting = new athena_Setting();
        g_pSetting.InitSDK();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		
        m_cs1 = SharedPreferencesCredentialStore.getInstance(prefs);
        
        chk_enableHermes = (CheckBox) findViewById(R.id.chk_EnableDDS);
        edit_HermesID =  (EditText) findViewById(R.id.txt_DDSID);
        edit_HermesPass = (EditText) findViewById(R.id.txt_DDSPwd);
        edit_HermesDeviceName = (EditText) findViewById(R.id.txt_DDSName);
        edit_HermesFileDeviceName = (EditText) findViewById(R.id.txt_DDSFileName);
        btnCommit = (Button) findViewById(R.id.btn_OK);
        
        
        // Fields start disabled; the checkbox listener, message 1 and onResume enable them.
        edit_HermesID.setEnabled(false);
        edit_HermesPass.setEnabled(false);
        edit_HermesDeviceName.setEnabled(false);
        edit_HermesFileDeviceName.setEnabled(false);
    	InputFilter[] filters = new InputFilter[1];
    	// The 50-length filter is set on the device name field only; the file device name relies
    	// on the byte check at commit.
    	filters[0] = new Common.NameLengthFilter(50);       	
        edit_HermesDeviceName.setFilters(filters);
        
        // The listener uses the search buttons, which are assigned further down; it only runs on
        // later check changes, by which time both are set.
        chk_enableHermes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
	                edit_HermesID.setEnabled(true);
	                edit_HermesPass.setEnabled(true);
	                edit_HermesDeviceName.setEnabled(true);
	                edit_HermesFileDeviceName.setEnabled(true);	             
	                btnDeviceSearch.setEnabled(true);
	                btnFileDeviceSearch.setEnabled(true);
				}
				else
				{	
	                edit_HermesID.setEnabled(false);
	                edit_HermesPass.setEnabled(false);
	                edit_HermesDeviceName.setEnabled(false);
	                edit_HermesFileDeviceName.setEnabled(false);	                
	                btnDeviceSearch.setEnabled(false);
	                btnFileDeviceSearch.setEnabled(false);
				}
			}
				
		});
        
        btnCommit.setOnClickListener(commitClickListener);
        btnAccountRegister = (Button) findViewById(R.id.RgstrDDS);
        btnDeviceSearch = (Button) findViewById(R.id.btn_HDDSDevicesSearch);
        btnSNRegister = (Button) findViewById(R.id.btn_RegisterSN);
        btnDeviceShare = (Button) findViewById(R.id.btn_ShareDevice);
        btnFileDeviceSearch = (Button) findViewById(R.id.btn_HDDSFileDevicesSearch);
        
        btnAccountRegister.setOnClickListener(btnClickListener); 
        btnDeviceSearch.setOnClickListener(btnClickListener);      
        btnSNRegister.setOnClickListener(btnClickListener);
        btnDeviceShare.setOnClickListener(btnClickListener);
        btnFileDeviceSearch.setOnClickListener(btnClickListener);
        
        // The register button is hidden, but its listener stays attached.
        btnAccountRegister.setVisibility(View.GONE);
		// Must exist before onResume, which shows it right away on the loading path.
		m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogLoading.setMessage(getString(R.string.lblSendindData)+"...");
		m_progressDialogLoading.setCanceledOnTouchOutside(false);

		
	
	}
    
    /**
     * If the credential store reports a finished registration, the flag is cleared and the stored
     * account is put into the form. Otherwise a worker thread loads SDK and gateway data, and the
     * results come back through the Handler.
     */
    @Override
    protected void onResume() {
      super.onResume();
      
      btnAccountRegister.setEnabled(true);

      final SharedPreferencesCredentialStore cs = SharedPreferencesCredentialStore.getInstance(prefs);           
      
      if (cs.getRegisterSuccess()) {
        // Cleared first so one registration is handled only once.
        cs.setRegisterSuccess(false);
        if(one_key_reg != null)
        {
        	// While the one_key_reg dialog is showing, the credentials go into its GC fields and
        	// the main form is left unchanged.
        	if(one_key_reg.isShowing())
        	{
	        	GC_DDSID.setText(cs.getAccount());
	        	GC_DDSpwd.setText(cs.getPassword());
	        	return;
        	}
        	else
        	{
				chk_enableHermes.setChecked(true);
                edit_HermesID.setEnabled(true);
                edit_HermesPass.setEnabled(true);
                edit_HermesDeviceName.setEnabled(true);
                edit_HermesFileDeviceName.setEnabled(true);
                btnDeviceSearch.setEnabled(true);
                btnFileDeviceSearch.setEnabled(true);  
                edit_HermesID.setText(cs.getAccount());
        	  	edit_HermesPass.setText(cs.getPassword());
        	}
        }
        else
        {
            chk_enableHermes.setChecked(true);
            edit_HermesID.setEnabled(true);
            edit_HermesPass.setEnabled(true);
            edit_HermesDeviceName.setEnabled(true);
            edit_HermesFileDeviceName.setEnabled(true);
            btnDeviceSearch.setEnabled(true);
            btnFileDeviceSearch.setEnabled(true); 
            edit_HermesID.setText(cs.getAccount());
      	  	edit_HermesPass.setText(cs.getPassword());
        }
      } 
      else
      {
  		m_progressDialogLoading.setMessage(getString(R.string.lblLoading)+"...");
  		if(!m_progressDialogLoading.isShowing())
  			m_progressDialogLoading.show();
  		Thread thread = new Thread(new Runnable() {  
  			public void run() {
  			    // The SDK is started and logged in with its stored server and user only when
  			    // SDKInterface.isInit is false; Hermes info loads on every resume, and the gateway
  			    // login runs only if athean_login is false.
  			    if(!SDKInterface.isInit){
  			    	Common.m_pSDK.InitSDK();	
  			    	Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP,Common.m_pSDK.m_nServerPort,Common.m_pSDK.m_szUserID,Common.m_pSDK.m_szUserPwd);
  			    }  
  			    	Common.m_pSDK.LoadHermesInfo();
  			  	   if(!athean_login)
  			    	   login_athena();
  			}
  		});					
  		thread.start();		
      }
      
    }
 
    /**
     * Walks the network interfaces in enumeration order and returns the first address that is not
     * loopback, which may be IPv4 or IPv6; returns null when there is none or when the lookup
     * throws, after logging the error.
     */
    public String getLocalIpAddress() {
    	  try {
    	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
    	         en.hasMoreElements(); ) 
    	    {
    	          NetworkInterface intf = en.nextElement();
    	          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
    	              enumIpAddr.hasMoreElements(); ) 
    	          {
    	            InetAddress inetAddress = enumIpAddr.nextElement();
    	            if (!inetAddress.isLoopbackAddress()) 
    	            {
    	              return inetAddress.getHostAddress().toString();
    	            }
    	          }
    	    }
    	  } catch (Exception ex) {
    	    Log.e("IP Address", ex.toString());
    	  }
    	  return null;
    	}    	    
    
	  /**
	   * Can be called from any thread: it posts to the UI thread, dismisses the spinner and shows
	   * an alert whose OK and cancel go to the given listeners.
	   */
	  private void show_dialog(final int drawableIcon, final int titleString,final  DialogInterface.OnCancelListener cancelListener,final String message,final DialogInterface.OnClickListener clickListener) {
			runOnUiThread(new Runnable() {
				
				public void run() {
				   if(m_progressDialogLoading.isShowing())
					   m_progressDialogLoading.dismiss();	
				   new AlertDialog.Builder(SettingsHermesDDS.this)
					.setIcon(drawableIcon)
					.setTitle(titleString).setOnCancelListener(cancelListener)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, clickListener)
					.show();
				}
			});	
		}	  
	    
	  @Override
	  protected void onStart() {
		  super.onStart();
		  EasyTracker.getInstance().activityStart(this);
	  }
	  
	  @Override
	  protected void onStop() {
		  super.onStop();
		  EasyTracker.getInstance().activityStop(this);
		  // Reset so the next onResume logs in to the gateway again.
		  athean_login = false;
	  }	  	  

	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  // Nulled after Clear; login_athena creates a new client if it runs later.
		  g_pSetting.Clear();
		  g_pSetting = null;
	  }

	/**
	 * Blocking call made from worker threads. It logs in to the gateway at the SDK server IP on a
	 * fixed port as "Admin", using the stored gateway password or a built-in default when none is
	 * stored. On result 0 it loads the configuration, stores the password and DeviceName, sets
	 * athean_login and sends message 0; on any other result it clears the stored device name and
	 * sends message 3.
	 */
	private void login_athena()
	{	    
		if(g_pSetting == null)
		{
		    g_pSetting = new athena_Setting();
		    g_pSetting.InitSDK();
		}
		 
		passwrod_athena="";
		
		if(m_cs1.getPassword_Athena().equals(""))
		{
			passwrod_athena = "12345";
		}
		else	
			passwrod_athena = m_cs1.getPassword_Athena();
	    int nResult = g_pSetting.Login(Common.m_pSDK.m_szServerIP,8016,"Admin",passwrod_athena);
	    Log.i("HermesDDS", "Athena login, nResult="+nResult);
		if(nResult == 0)
		{
			g_pSetting.GetGWConfig();
			g_pSetting.GetGWType();
			g_pSetting.LoadUsersList();	
			// The password is saved only after a successful login, so a built-in default that
			// works becomes the stored password.
			m_cs1.setPassword_Athena(passwrod_athena);
			// Read after GetGWConfig, GetGWType and LoadUsersList have returned.
			String szValue = GetValueByTag("DeviceName");
			m_cs1.setDevice_Athena(szValue);
			athean_login = true;
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);			
		}
		else
		{
			m_cs1.setDevice_Athena("");
			athean_login = false;
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);	
		}
	}

    /**
     * Returns the text between the first "<szTag>" and the first "</szTag>" in the gateway
     * settings string, or "" when either tag is missing. For example
     * "<A>1</A><DeviceName>Cam1</DeviceName>" with tag DeviceName gives "Cam1"; a tag with
     * attributes such as "<DeviceName x=1>" is not found.
     */
    public String GetValueByTag(String szTag)
    {
        String szTag1 = "<" + szTag + ">";
        String szTag2 = "</" + szTag + ">";
        int     nPos1, nPos2;
        nPos1 = g_pSetting.m_szGWSetting.indexOf(szTag1);
        nPos2 = g_pSetting.m_szGWSetting.indexOf(szTag2);
        if (nPos1 == -1 || nPos2 == -1)
        {
        	return "";
		}
        return g_pSetting.m_szGWSetting.substring((nPos1 + szTag1.length()), nPos2);        
    }       	

}
