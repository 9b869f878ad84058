/*
 * Logs in to the server at Common.m_pSDK.m_szServerIP through the athena_Setting object and lets
 * the user change one of three groups of settings: the Hermes account and device name, the admin
 * password, or the list of file-sharing users. onStart starts login() on a worker thread, which
 * reports back through tcpHandler, and only a successful login enables the three check boxes and
 * draws the user table. The check box listeners make the groups mutually exclusive and decide
 * whether the commit button can be used. Commit sends an XML UniMSG request through SubmitRequest.
 * The device search calls web services on a background thread and returns to the UI through
 * runOnUiThread. User rows carry view IDs offset from their list index, and the enable/disable
 * helpers and the modify and delete handlers depend on those offsets.
 */
package net.jaldanix.IPSTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldanix.SDK.Common;
import net.jaldanix.WebServices.ErrorMapping;
import net.jaldanix.WebServices.WebServicesApi;
import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingsAthena extends Activity {
	private String TAG = "SettingsAthena";
	private SettingsAthena myself = null;
	/**
	 * Filled on the first configuration change and then reused, so the activity stays locked to
	 * the orientation it had at that point.
	 */
	private int m_nOrientation = -1; // -1:not_set

	/**
	 * Static and replaced by a new instance in every onCreate; its m_lstUsers list is what the
	 * table, enable/disable and delete code all index into.
	 */
	public static net.jaldanix.IPSTools.athena_Setting g_pSetting = null;

	private CheckBox chk_changeHermes = null;
	private TextView lbl_HermesID = null;
	private EditText edit_HermesDeviceName = null;
	private Button btnDeviceSearch = null;
	private CheckBox chk_Admin = null;
	private TextView lbl_curtAdmPwd = null;
	private EditText txt_curtAdmPwd = null;
	private EditText txt_newAdmPwd = null;
	private EditText txt_admPwdConfirm = null;
	private CheckBox chk_FileSharing = null;

	private TextView m_lblapp_name = null;
	private Button btnCommit = null;

	private Button m_btnAdd = null;
	private SharedPreferences m_prefs = null;
	private ProgressDialog m_progressDialogLoading = null;
	/**
	 * Set true only when tcpHandler receives a login success and false on a login failure; onStart
	 * and onResume use it to decide between logging in and refreshing.
	 */
	private boolean m_bLogin = false;
	/**
	 * Set by the progress dialog's cancel listener and cleared when the login thread starts; while
	 * true, a failed login posts no retry prompt.
	 */
	private boolean m_bLoginCanceled = false;

	/**
	 * Index into g_pSetting.m_lstUsers of the user waiting for delete confirmation, or -1 when
	 * none is pending.
	 */
	public int m_nUserID = -1;
	boolean cmdPending = false;
	private TableLayout table = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_athena);
		setTitle(R.string.app_name);
		myself = this;
		// --- SDK
		g_pSetting = new athena_Setting();
		// InitSDK runs before any other call on the new g_pSetting, including the Login done later
		// from onStart.
		g_pSetting.InitSDK();
		m_prefs = PreferenceManager.getDefaultSharedPreferences(this);

		m_lblapp_name = (TextView) findViewById(R.id.lblapp_name);
		m_lblapp_name.setOnClickListener(listener);

		chk_changeHermes = (CheckBox) findViewById(R.id.chk_ChangeDDS);
		// Checking this box selects the Hermes group. Unchecking the other two boxes fires their
		// listeners too, so, for example, checking Hermes while file sharing is on makes the
		// file-sharing listener disable every user button and hide Add before commit is re-enabled
		// here.
		chk_changeHermes
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							edit_HermesDeviceName.setEnabled(true);
							btnDeviceSearch.setEnabled(true);
							chk_Admin.setChecked(false);
							txt_curtAdmPwd.setEnabled(false);
							txt_newAdmPwd.setEnabled(false);
							txt_admPwdConfirm.setEnabled(false);
							chk_FileSharing.setChecked(false);
							disable_file_sharing();
							btnCommit.setEnabled(true);
						} else {
							edit_HermesDeviceName.setEnabled(false);
							btnDeviceSearch.setEnabled(false);
							// Runs after this box is already unchecked, so in practice commit is
							// disabled only when the admin box is also off.
							if (!chk_changeHermes.isChecked()
									&& !chk_Admin.isChecked())
								btnCommit.setEnabled(false);
						}
					}
				});
		lbl_HermesID = (TextView) findViewById(R.id.lbl_DDSID);
		edit_HermesDeviceName = (EditText) findViewById(R.id.txt_DDSName);
		// Input is limited through Common.NameLengthFilter(50); commit separately requires the
		// name to be 3 to 50 bytes long.
		InputFilter[] filters = new InputFilter[] { new Common.NameLengthFilter(
				50) };
		edit_HermesDeviceName.setFilters(filters);

		btnDeviceSearch = (Button) findViewById(R.id.btn_HDDSDevicesSearch);
		btnDeviceSearch.setOnClickListener(btnClickListener);

		chk_Admin = (CheckBox) findViewById(R.id.chk_Admin);
		// Selects the admin password group. Unchecking Hermes here runs the Hermes listener's else
		// branch, which leaves commit enabled because this box already reads as checked when that
		// branch runs.
		chk_Admin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					txt_curtAdmPwd.setEnabled(true);
					txt_newAdmPwd.setEnabled(true);
					txt_admPwdConfirm.setEnabled(true);
					chk_changeHermes.setChecked(false);
					edit_HermesDeviceName.setEnabled(false);
					btnDeviceSearch.setEnabled(false);
					chk_FileSharing.setChecked(false);
					disable_file_sharing();
					btnCommit.setEnabled(true);
				} else {
					txt_newAdmPwd.setEnabled(false);
					txt_admPwdConfirm.setEnabled(false);
					if (!chk_changeHermes.isChecked()
							&& !chk_Admin.isChecked())
						btnCommit.setEnabled(false);
				}
			}
		});
		lbl_curtAdmPwd = (TextView) findViewById(R.id.lbl_curtAdmPwd);
		// The current-password label and field are hidden, but the field still holds the password
		// that login() sends and that commit stores.
		lbl_curtAdmPwd.setVisibility(View.GONE);
		txt_curtAdmPwd = (EditText) findViewById(R.id.txt_curtAdmPwd);
		txt_curtAdmPwd.setVisibility(View.GONE);
		txt_newAdmPwd = (EditText) findViewById(R.id.txt_newAdmPwd);
		txt_admPwdConfirm = (EditText) findViewById(R.id.txt_admPwdConfirm);

		chk_FileSharing = (CheckBox) findViewById(R.id.chk_FileSharing);
		// Selecting file sharing disables commit, because user changes go through the per-row
		// Change and Delete buttons and the Add button instead of the commit button.
		chk_FileSharing
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							chk_changeHermes.setChecked(false);
							edit_HermesDeviceName.setEnabled(false);
							btnDeviceSearch.setEnabled(false);
							chk_Admin.setChecked(false);
							txt_curtAdmPwd.setEnabled(false);
							txt_newAdmPwd.setEnabled(false);
							txt_admPwdConfirm.setEnabled(false);
							enable_file_sharing();
							btnCommit.setEnabled(false);
						} else {
							disable_file_sharing();
							if (!chk_changeHermes.isChecked()
									&& !chk_Admin.isChecked())
								btnCommit.setEnabled(false);
						}
					}
				});
		m_btnAdd = (Button) findViewById(R.id.btnAdd);
		m_btnAdd.setOnClickListener(listener);
		table = (TableLayout) findViewById(R.id.dictTable);

		btnCommit = (Button) findViewById(R.id.btn_OK);
		btnCommit.setOnClickListener(btnClickListener);

		// Every control stays disabled, and Add stays hidden, until tcpHandler handles a
		// successful login.
		chk_changeHermes.setEnabled(false);
		edit_HermesDeviceName.setEnabled(false);
		btnDeviceSearch.setEnabled(false);
		chk_Admin.setEnabled(false);
		txt_curtAdmPwd.setEnabled(false);
		txt_newAdmPwd.setEnabled(false);
		txt_admPwdConfirm.setEnabled(false);
		chk_FileSharing.setEnabled(false);
		m_btnAdd.setVisibility(View.GONE);
		btnCommit.setEnabled(false);

		// A single progress dialog is shared by login and device search; each use replaces its
		// message and its cancel listener before showing it.
		m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogLoading.setMessage(getString(R.string.lblSendindData)
				+ "...");
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
	}

	/**
	 * onStart does its work only while this flag is true.
	 */
	boolean bAthenaIsAvailable = true;

	@Override
	protected void onStart() {
		super.onStart();
		if (bAthenaIsAvailable) {
			m_cs1 = SharedPreferencesCredentialStore.getInstance(m_prefs);
			// The account shown here is the ID that commit later checks against the e-mail
			// pattern.
			lbl_HermesID.setText(m_cs1.getAccount());
			edit_HermesDeviceName.setText(m_cs1.getDevice_Athena());
			// An empty stored Athena password is replaced by a fixed fallback value before login()
			// reads this field.
			if (m_cs1.getPassword_Athena().equals(""))
				txt_curtAdmPwd.setText("12345");
			else
				txt_curtAdmPwd.setText(m_cs1.getPassword_Athena());
			// Login is retried on every onStart until tcpHandler sets m_bLogin. Cancelling the
			// dialog only sets a flag; it does not stop the login thread.
			if (!m_bLogin) {
				login();
				m_progressDialogLoading
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								m_bLoginCanceled = true;
							}
						});
				m_progressDialogLoading.setMessage(getString(R.string.lblLoading)
						+ "...");
				if (!m_progressDialogLoading.isShowing())
					m_progressDialogLoading.show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Once logged in, the user list is reloaded and the per-row buttons are set to match the
		// file-sharing box. The button lookups need a row for each list entry.
		if (m_bLogin) {
			g_pSetting.LoadUsersList();
			if (chk_FileSharing.isChecked())
				enable_file_sharing();
			else
				disable_file_sharing();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	private OnClickListener btnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The device search runs on a worker thread because it makes two web service requests
			// in a row; the button stays disabled until a dialog's OK or cancel re-enables it.
			if (v == btnDeviceSearch) {
				btnDeviceSearch.setEnabled(false);

				m_cs1.getRegisterSuccess();
				final List<String> devList = new ArrayList<String>();

				m_progressDialogLoading.setOnCancelListener(null);
				m_progressDialogLoading.setMessage(getString(R.string.lblLoading) + "...");
				if (!m_progressDialogLoading.isShowing()) {
					m_progressDialogLoading.show();
				}

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// The first request sends the MD5 of the stored account password. Its
						// errorCode decides whether the device list is fetched at all.
						WebServicesApi addAccount = new WebServicesApi(
								SettingsAthena.this, "QueryUserInfo");
						HashMap<String, String> properties = new HashMap<String, String>();
						String szMD5Pwd = Common.m_pSDK.m_pTask
								.TASKEncodeMD5(m_cs1.getPassword());
						properties.put("password", szMD5Pwd);
						properties.put("mail", "2");
						String strResult = addAccount
								.webServiceRequest(properties);
						String errorCode;
						Bundle bunderResult = null;
						bunderResult = addAccount.parseReturnJSON(strResult);
						errorCode = bunderResult.getString("errorCode");
						// Only this error code goes on to the device list query; any other code
						// falls through to the mapped error dialog at the end of run().
						if (errorCode.equals("I00011") == true) {

							WebServicesApi DeviceListt = new WebServicesApi(
									SettingsAthena.this, "HDQueryDeviceList");
							HashMap<String, String> properties2 = new HashMap<String, String>();
							properties2.put(
									"password",
									Common.m_pSDK.m_pTask
											.TASKEncodeMD5(m_cs1.getPassword()));
							String strResult2 = DeviceListt
									.webServiceRequest(properties2);
							bunderResult = DeviceListt
									.parseReturnJSON(strResult2);

							// The parsed result holds memberCount plus one sub-bundle per member,
							// keyed member0, member1 and so on; a count of 3 reads member0 to
							// member2.
							int total_number = bunderResult
									.getInt("memberCount");
							String sDDSID = edit_HermesDeviceName.getText()
									.toString();

							Boolean isDeviceExist = false;
							// Only members whose roleType equals this value are added to the
							// choice list, by roleName.
							int selected_role_type = 9;

							for (int i = 0; i < total_number; i++) {
								int role_type = bunderResult.getBundle(
										"member" + String.valueOf(i)).getInt(
										"roleType");
								String role_name = bunderResult.getBundle(
										"member" + String.valueOf(i)).getString(
										"roleName");
								if (role_type == selected_role_type) {
									devList.add(role_name);
									isDeviceExist = true;
								}
							}

							// show_dialog hands the message to the UI thread and dismisses the
							// progress dialog first, so returning here ends the worker thread
							// without leaving the spinner up.
							if (isDeviceExist == false) {
								show_dialog(android.R.drawable.ic_dialog_info,R.string.cInformation,
										onCancelListener,getString(R.string.lblnoDeviceExist),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,int which) {
												btnDeviceSearch.setEnabled(true);
											}
										});
								return;
							}

							// show list
							final String[] devicelist_tmp = new String[devList
									.size()];
							for (int i = 0; i < devList.size(); i++)
								devicelist_tmp[i] = devList.get(i);

							// Reset to match the preselected item 0, so pressing OK without
							// tapping an entry writes the first device name.
							m_nWhich_device = 0;
							runOnUiThread(new Runnable() {
								public void run() {
									if (m_progressDialogLoading.isShowing()) {
										m_progressDialogLoading.dismiss();
									}
									new AlertDialog.Builder(SettingsAthena.this)
											.setIcon(android.R.drawable.ic_dialog_info)
											.setTitle(R.string.cInformation).setCancelable(false)
											.setPositiveButton(R.string.cOK,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													// Writes whichever index the single-choice listener
													// last stored.
													edit_HermesDeviceName.setText(devicelist_tmp[m_nWhich_device]);
													btnDeviceSearch.setEnabled(true);
												}
											}).setSingleChoiceItems(devicelist_tmp,
											0,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													m_nWhich_device = which;
													edit_HermesDeviceName.setText(devicelist_tmp[which]);
													btnDeviceSearch.setEnabled(true);
												}
											}
											).show();
								}
							});
							return;
						}
						// Any errorCode other than the one accepted above is turned into readable
						// text by ErrorMapping and shown, with OK re-enabling the search button.
						show_dialog(android.R.drawable.ic_dialog_info,R.string.cInformation,
								onCancelListener,ErrorMapping.getErrorCodeString(
										SettingsAthena.this, errorCode),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										btnDeviceSearch.setEnabled(true);
									}
								});
					}
				});
				thread.start();
			} else if (v == btnCommit) {
				// The Hermes commit checks its inputs in this order: both fields non-empty, the ID
				// is a valid e-mail address, the name has no forbidden characters, and the name's
				// byte length is in range. Each failure shows its own dialog and sends nothing.
				if (chk_changeHermes.isChecked()) {
					if (lbl_HermesID.getText().toString().equals("") ||
							edit_HermesDeviceName.getText().toString().equals("")) {
						new AlertDialog.Builder(SettingsAthena.this).setIcon(
								android.R.drawable.ic_dialog_info).setTitle(
								R.string.lblChangeAccountPass).setMessage(
								R.string.lblDataHasBlank).setPositiveButton(
								android.R.string.ok, null).show();
					} else {
						if (!Patterns.EMAIL_ADDRESS.matcher(
								lbl_HermesID.getText().toString()).matches()) {
							new AlertDialog.Builder(SettingsAthena.this).setIcon(
									android.R.drawable.ic_dialog_info).setTitle(
									R.string.lblChangeAccountPass).setMessage(
									R.string.lblEmailInvalid).setPositiveButton(
									android.R.string.ok, null).show();
						} else {
							// The name must not contain < > ' " & \ / : ? * | % or the caret (the
							// repeated ^ inside the negated class are literal). This also keeps
							// XML markup characters out of the name before it is concatenated into
							// szXML.
							String regExpn = "^[^<^>^'^\"^&^\\\\^/^:^?^\\*^|^%]*$";
							CharSequence inputStr = edit_HermesDeviceName.getText();
							Pattern pattern = Pattern.compile(regExpn,
									Pattern.CASE_INSENSITIVE);
							Matcher matcher = pattern.matcher(inputStr);
							if (!matcher.matches()) {
								String message = getString(R.string.lblContainSpecialCharacter);
								new AlertDialog.Builder(SettingsAthena.this)
										.setTitle(R.string.cInformation).setIcon(android.R.drawable.ic_dialog_info)
										.setMessage(message).setPositiveButton(
										android.R.string.ok, null).show();
							} else {
								// The length is counted in bytes of the default charset, not in
								// characters, so a name of two characters that each encode to 3
								// bytes counts as 6 and passes.
								if ((edit_HermesDeviceName.getText().toString()
										.getBytes().length >= 3) &&
										edit_HermesDeviceName.getText().toString()
												.getBytes().length <= 50) {
									// The password goes out as the MD5 of the stored account
									// password, and StaticPort is always sent as 0.
									String szXML = "<UniMSG><Command>SaveHermesSetting</Command><Config>"
											+ "<Hermes>"
											+ "<Enable>Y</Enable>"
											+ "<Account>" + lbl_HermesID.getText().toString() + "</Account>"
											+ "<Password>"
											+ Common.m_pSDK.m_pTask.TASKEncodeMD5(m_cs1.getPassword())
											+ "</Password>"
											+ "<DeviceName>"
											+ edit_HermesDeviceName.getText().toString()
											+ "</DeviceName>"
											+ "<StaticPort>0</StaticPort></Hermes></Config></UniMSG>";
									// SubmitRequest is called on the UI thread here, and its
									// returned string is the whole reply.
									String szRet = g_pSetting.SubmitRequest("SaveHermesSetting", szXML);
									if (m_progressDialogLoading.isShowing())
										m_progressDialogLoading.dismiss();
									// Success here requires the reply to equal the OK message
									// exactly, while the admin branch below only looks for the
									// Result element inside it.
									if (szRet.compareTo("<UniMSG><Result>OK</Result></UniMSG>") == 0) {
										m_cs1.setDevice_Athena(edit_HermesDeviceName.getText().toString());
										// The hidden current-password field is saved as the Athena
										// password alongside the device name, and commit is
										// disabled until another box change enables it again.
										m_cs1.setPassword_Athena(txt_curtAdmPwd.getText().toString());
										btnCommit.setEnabled(false);
									} else {
										showAlertDialog(getString(R.string.lblWarningTitle),
												getString(R.string.lblSaveHermesSettingFailedMessage),
												android.R.drawable.ic_dialog_alert);
									}
									// Hides the soft keyboard from whichever view has focus after
									// the request finishes.
									View view =     getCurrentFocus();
									if (view != null) {
										InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
									}
								} else {
									new AlertDialog.Builder(SettingsAthena.this).setTitle(R.string.cInformation).setIcon(android.R.drawable.ic_dialog_info)
											.setMessage(R.string.lblTextLengthInvalid).setPositiveButton(
											android.R.string.ok, null).show();
								}
							}
						}
					}
				} else if (chk_Admin.isChecked()) {
					{
						// The new and confirm fields must match exactly; two empty fields also
						// match, and the MD5 of the empty string is then sent.
						if (txt_newAdmPwd.getText().toString()
								.equals(txt_admPwdConfirm.getText().toString()) == true) {
							String szPwdMd5 = g_pSetting.EncodeMD5(txt_newAdmPwd.getText().toString());
							String szXML = "<UniMSG><Command>SaveAdminPwd</Command><Config><Admin>"
									+ szPwdMd5
									+ "</Admin></Config></UniMSG>";
							String szRet = g_pSetting.SubmitRequest("SaveAdminPwd", szXML);
							Log.i(TAG, "change admin pwd, result=" + szRet);
							// On success the new password is stored and copied into the hidden
							// field, so the next login() uses it.
							boolean bChanged = szRet.contains("<Result>OK</Result>");
							if (bChanged) {
								m_cs1.setPassword_Athena(txt_newAdmPwd.getText().toString());
								txt_curtAdmPwd.setText(txt_newAdmPwd.getText().toString());
							}
							Toast.makeText(
									getApplicationContext(),
									bChanged ? R.string.lblPasswordChanged : R.string.lblUpdateFailed,
									Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									R.string.lblPasswordNotTheSame,
									Toast.LENGTH_SHORT).show();
						}
					}
					View view = getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow( view.getWindowToken(), 0);
					}
				}
			}
		}
	};

	// re-enables the device search button when a result dialog is cancelled
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			btnDeviceSearch.setEnabled(true);
		}
	};

	/**
	 * Only the Add button is handled here. Clicks on the app name label, which shares this
	 * listener, do nothing. Add opens SettingsAthenaUser with no extras under request code 1.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == m_btnAdd) {
				Intent intent = new Intent(SettingsAthena.this,
						net.jaldanix.IPSTools.SettingsAthenaUser.class);
				startActivityForResult(intent, 1);
			}
		}
	};

	/**
	 * Receives login results from login() and other text messages. arg1 0 means the login
	 * succeeded and 1 means it failed; any other value is judged by the text in obj.
	 */
	@SuppressLint("HandlerLeak")
	public Handler tcpHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;

			int nOpt = msg.arg1;
			Log.i("", "nOpt=" + nOpt);
			String str = (String) msg.obj;
			Log.i("tcpHandler", "str = " + str);
			// The static res keeps the Description text of the last non-empty message, or "Error"
			// when none could be read.
			res = "";
			if (!TextUtils.isEmpty(str))
				res = getDescription(str);
			if (nOpt == 0) { 							// login
				m_bLogin = true;
				chk_changeHermes.setEnabled(true);
				chk_Admin.setEnabled(true);
				chk_FileSharing.setEnabled(true);
				// The table is built before the buttons are enabled, because enable_file_sharing
				// finds each row's buttons by ID. Checking file sharing then runs its listener,
				// which enables the same buttons again.
				ShowUserItemsTable();
				chk_FileSharing.setChecked(true);
				chk_changeHermes.setChecked(false);
				edit_HermesDeviceName.setEnabled(false);
				btnDeviceSearch.setEnabled(false);
				chk_Admin.setChecked(false);
				txt_curtAdmPwd.setEnabled(false);
				txt_newAdmPwd.setEnabled(false);
				txt_admPwdConfirm.setEnabled(false);
				enable_file_sharing();
				btnCommit.setEnabled(false);
				if (m_progressDialogLoading.isShowing())
					m_progressDialogLoading.dismiss();
			} else if (nOpt == 1) { 					// login failed
				// On failure the user is asked for the Athena password; OK stores it, copies it
				// into the hidden field and calls login() again, and Cancel closes the activity.
				m_bLogin = false;
				View v = LayoutInflater.from(SettingsAthena.this).inflate(R.layout.item_athena_password, null);
				final EditText txt_password = (EditText) v.findViewById(R.id.edit_athena_password);
				new AlertDialog.Builder(SettingsAthena.this).setIcon(
						R.drawable.ic_about_selected).setTitle(getString(R.string.cInformation)).
						setMessage(getString(R.string.lblEnterAthenaPassword)).
						setView(v).
						setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								m_cs1.setPassword_Athena(txt_password.getText().toString());
								txt_curtAdmPwd.setText(txt_password.getText().toString());
								login();
								m_progressDialogLoading
										.setOnCancelListener(new OnCancelListener() {
											public void onCancel(DialogInterface dialog) {
												m_bLoginCanceled = true;
											}
										});
								m_progressDialogLoading.setMessage(getString(R.string.lblLoading)
										+ "...");
								if (!m_progressDialogLoading.isShowing()) {
									m_progressDialogLoading.show();
								}
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			} else if (!res.contains("QUERY MRS ID") && !str.contains("Timeout") &&
					!str.contains("OK") && !str.contains("NG")) {
				if (str.contains("Disconnected") && !isFinishing()) {
					new AlertDialog.Builder(SettingsAthena.this).setIcon(
							R.drawable.ic_about_selected).setTitle(getString(R.string.cInformation)).
							setMessage(getString(R.string.lblAthenaDisconnected)).
							setCancelable(false).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}
			}
		}
	};

	SharedPreferencesCredentialStore m_cs1 = null;

	/**
	 * Logs in on a new thread and posts the result to tcpHandler, which updates the views on the
	 * UI thread.
	 */
	private void login() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				m_bLoginCanceled = false;
				// Logs in to the server from Common.m_pSDK at port 8016 as "Admin", using the
				// hidden current-password field.
				int nResult = g_pSetting.Login(Common.m_pSDK.m_szServerIP, 8016, "Admin", txt_curtAdmPwd.getText().toString());
				Log.i(TAG, "Athena login, nResult=" + nResult);
				if (nResult == 0) { // success
					// The config, type and user list are loaded before the success message is
					// posted, so tcpHandler can draw the table from m_lstUsers right away.
					g_pSetting.GetGWConfig();
					g_pSetting.GetGWType();
					g_pSetting.LoadUsersList();
					msg.arg1 = 0;
					msg.obj = "";
					tcpHandler.sendMessage(msg);
				} else if (!m_bLoginCanceled) {
					msg.arg1 = 1;
					msg.obj = "";
					tcpHandler.sendMessage(msg);
				}
			}
		})).start();
	}

	/**
	 * Returns the text between the first opening tag and the first closing tag of that name, or ""
	 * when either tag is missing; for example, "<Result>OK</Result>" with tag "Result" gives "OK".
	 */
	public String GetValueByTag(String szXML, String szTag) {
		String szRet = "";
		String szTag1 = "<" + szTag + ">";
		String szTag2 = "</" + szTag + ">";
		int nPos1, nPos2;
		nPos1 = szXML.indexOf(szTag1);
		nPos2 = szXML.indexOf(szTag2);
		if (nPos1 != -1 && nPos2 != -1)
			szRet = szXML.substring(nPos1 + szTag1.length(), nPos2);
		return szRet;
	}

	/**
	 * Can be called from any thread: it runs on the UI thread, closes the progress dialog, then
	 * shows one OK dialog with the given listeners.
	 */
	private void show_dialog(final int drawableIcon, final int titleString,
 final DialogInterface.OnCancelListener cancelListener,
							 final String message, final DialogInterface.OnClickListener clickListener) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (m_progressDialogLoading.isShowing()) {
					m_progressDialogLoading.dismiss();
				}
				new AlertDialog.Builder(SettingsAthena.this)
						.setIcon(drawableIcon)
						.setTitle(titleString)
						.setOnCancelListener(cancelListener).setMessage(message)
						.setPositiveButton(android.R.string.ok, clickListener)
						.show();
			}
		});
	}

	/**
	 * Index of the device picked in the search result dialog, written by its item listener and
	 * read by its OK button.
	 */
	private int m_nWhich_device = 0;

	/**
	 * Needs a Change button (ID index+2000) and a Delete button (ID index+3000) for every entry in
	 * m_lstUsers, as drawn by ShowUserItemsTable, then shows the Add button.
	 */
	private void enable_file_sharing() {
		int i = 0;
		for (athena_Setting.JUserItem user : g_pSetting.m_lstUsers) {
			final Button btnModify = (Button) findViewById(i + 2000);
			btnModify.setEnabled(true);
			final Button btnDelete = (Button) findViewById(i + 3000);
			btnDelete.setEnabled(true);
			i++;
		}
		m_btnAdd.setVisibility(View.VISIBLE);
	}

	private void disable_file_sharing() {
		int i = 0;
		for (athena_Setting.JUserItem user : g_pSetting.m_lstUsers) {
			final Button btnModify = (Button) findViewById(i + 2000);
			btnModify.setEnabled(false);
			final Button btnDelete = (Button) findViewById(i + 3000);
			btnDelete.setEnabled(false);
			i++;
		}
		m_btnAdd.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (m_nOrientation == -1) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		setRequestedOrientation(m_nOrientation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				setResult(10, intent);
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared static copy of the last description parsed in tcpHandler.
	 */
	public static String res;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu.FIRST opens the about dialog through bulideDialog.
		switch (item.getItemId()) {
			case Menu.FIRST :
				bulideDialog(Menu.FIRST);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the whole table from m_lstUsers. A null list leaves the table as it is, and an
	 * empty list only clears it.
	 */
	public void ShowUserItemsTable() {
		if (g_pSetting.m_lstUsers == null) {
			return;
		}
		Log.i("", "ShowUserItemsTable()-2, m_pSetting.m_lstUsers.size()="
				+ g_pSetting.m_lstUsers.size());
		if (g_pSetting.m_lstUsers.size() == 0) {
			table.removeAllViews();
			return;
		}
		int index = 0;
		table.removeAllViews();
		for (athena_Setting.JUserItem user : g_pSetting.m_lstUsers) {
			TableRow row = new TableRow(this);
			// Each row's IDs come from the list index; the user at index 2 gets row 1002, Change
			// 2002 and Delete 3002.
			row.setId(index + 1000);

			final Button btnModify = new Button(this);
			btnModify.setId(index + 2000);
			btnModify.setText(getString(R.string.lblChange));
			btnModify.setGravity(Gravity.CENTER);
			btnModify.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SettingsAthena.this,SettingsAthenaUser.class);
					Bundle bundle = new Bundle();
					bundle.putString("TYPE", "MODIFY");
					// Subtracting 2000 turns the button ID back into the list index, which
					// SettingsAthenaUser receives as ID with TYPE MODIFY.
					bundle.putInt("ID", v.getId() - 2000);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			});

			final Button btnDelete = new Button(this);
			btnDelete.setId(index + 3000);
			btnDelete.setText(getString(R.string.lblDelete));
			btnDelete.setGravity(Gravity.CENTER);
			btnDelete.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					System.out.println(v.getId());
					// Subtracting 3000 turns the button ID back into the list index. DeleteUser
					// only opens the confirmation dialog, so this reload runs before any removal.
					DeleteUser(v.getId() - 3000);
					g_pSetting.LoadUsersList();
				}
			});

			TextView txtUserName = new TextView(myself);
			txtUserName.setText(user.m_szUserName);
			txtUserName.setTextColor(Color.WHITE);
			txtUserName.setGravity(Gravity.LEFT);

			row.addView(txtUserName);
			row.addView(btnModify);
			row.addView(btnDelete);
			table.addView(row);
			index++;
		}
		Log.i("", "ShowUserItemsTable()-end");
	}

	/**
	 * Stores the index and asks for confirmation. OK removes that user, saves the config and, on a
	 * zero result, reloads and redraws the table; a nonzero result shows the delete-failed dialog.
	 */
	public void DeleteUser(int nID) {
		m_nUserID = nID;
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
		alertbBuilder.setTitle(getString(R.string.lblWarningTitle)).
				setMessage(getString(R.string.lblDeleteWarningMessage));
		alertbBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (m_nUserID != -1) {
							athena_Setting.JUserItem item = g_pSetting.m_lstUsers.get(m_nUserID);
							// The pending index is cleared before removal, so a second
							// confirmation cannot remove a user again.
							m_nUserID = -1;
							if (item != null) {
								g_pSetting.RemoveUser(item);
								int nRet = g_pSetting.SaveGWConfig();
								if (nRet != 0)
									bulideDialog(2);
								else {
									g_pSetting.GetGWConfig();
									g_pSetting.LoadUsersList();
									ShowUserItemsTable();
								}
							}
						}
					}
				});
		alertbBuilder.setNegativeButton(
				getString(R.string.btn_Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertbBuilder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 10) {
			g_pSetting.GetGWConfig();
			g_pSetting.LoadUsersList();
			ShowUserItemsTable();
		}
	}

	protected Dialog bulideDialog(int id) {
		switch (id) {
			case Menu.FIRST : { 		// about
				PackageInfo packageInfo;
				String myVerName;
				try {
					packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					myVerName = packageInfo.versionName;
					showAlertDialog(
							getString(R.string.app_name),
							getString(R.string.lblVersion) + " " + myVerName + "\n\n" +
							getString(R.string.lblCopyRights),
							R.drawable.ic_launcher);
				} catch (Exception e) {
				}
			}
			break;
			case 2 :
				showAlertDialog(getString(R.string.lblErrorTitle),
						getString(R.string.lblDeleteFailedWarningMessage),
						android.R.drawable.ic_dialog_alert);
			break;
		}
		return null;
	}

	private void showAlertDialog(String Title, String message, int icLauncher) {
		new AlertDialog.Builder(this).setTitle(Title).setMessage(message).
				setIcon(icLauncher).
				setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Parses xmlstr with a pull parser and returns the text of the first Description element,
	 * matching the tag name without regard to case. "Error" is returned when the parser cannot be
	 * set up or no such element exists.
	 */
	protected String getDescription(String xmlstr) {
		String result = "Error";
		XmlPullParserFactory fac;
		try {
			fac = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			System.out.println("1 " + e.getMessage());
			return result;
		}
		fac.setNamespaceAware(true);
		XmlPullParser xpp;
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
			// Moves to the root start tag, then steps event by event until a Description start tag
			// or the end of the document.
			xpp.nextTag();
			int evType = xpp.getEventType();
			while (evType != XmlPullParser.END_DOCUMENT) {
				if (evType == XmlPullParser.START_TAG) {
					if (xpp.getName().compareToIgnoreCase("Description") == 0) {
						// The event after the start tag is read as its text content.
						xpp.next(); // go one level down the hierarchy
						result = xpp.getText();
						break;
					}
				}
				evType = xpp.next();
			}
		} catch (Exception e) {
			System.out.println("4 " + e.getMessage());
		}
		return result;
	}
}
