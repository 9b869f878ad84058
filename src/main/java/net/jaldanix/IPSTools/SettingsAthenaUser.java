/*
 * Edits one user entry of the shared SettingsAthena.g_pSetting configuration, or adds a new one,
 * through a form with a user name, a share path, a password and a three-way role choice. onCreate
 * picks the mode: with intent extras it loads the user at index "ID" into the form and sets
 * m_nType to 0; without extras it fills a default share path for the server OS type and sets
 * m_nType to 1. The save listener validates the fields, then either writes them into the existing
 * user object or calls AddUser, then calls SaveGWConfig. On success it finishes with result code
 * 10; a nonzero save result shows an error dialog and keeps the screen open.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jaldanix.SDK.Common;

public class SettingsAthenaUser extends Activity  {

	private String TAG = "SettingsAthenaUser";
	/**
	 * Copied from the global setting in onCreate; the edit branch of the save writes it into the
	 * user's share path and then immediately replaces it with the form value.
	 */
	public static String m_szSysSharePath = "";
	private EditText m_edtUserName;
	private EditText m_edtSharePath;
	private List<String> m_lstsz_PathHistory_local = null;
	private List<athena_PathItem> m_lstFileItem_Local = new ArrayList<athena_PathItem>();
	private EditText m_edtPassword;
	private RadioGroup m_rdoGroupRole;
	private RadioButton m_rdoDU;
	private RadioButton m_rdoD;
	private RadioButton m_rdoU;
	private Button m_btnSave;
	/**
	 * The list's own entry object, so the save edits it in place before persisting.
	 */
	public athena_Setting.JUserItem m_pCurrUser;
	/**
	 * Index into m_lstUsers, taken from the "ID" extra.
	 */
	public int m_nID;
	public SettingsAthenaUser myself;
	/**
	 * Holds the loaded user's stored share path and is used only to fill the form.
	 */
	public static String m_szFileSharePath;
	public  String m_szClientPath = "/sdcard";
	public  String m_firstszClientPath = "/sdcard";
	/**
	 * 0 means edit and 1 means add. It stays -1 when extras exist but the entry is null, and a
	 * valid save then skips both branches and just finishes with result 10.
	 */
	public int m_nType = -1;
	/**
	 * Shown in place of the stored password; the save re-hashes only when the field text differs
	 * from this placeholder.
	 */
	public String m_szTempPwd = "******";
	private TextView m_listpath_title;
	private ListView m_lv_pathlist;
	private TextView m_lblapp_name;
	private Button  m_btn_path;
	private AlertDialog dialog;

	/**
	 * Stays -1 until the first configuration change, then holds the orientation that gets locked.
	 */
	private int m_nOrientation = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.athena_activity_user_setting);

		setTitle(R.string.app_name);

		m_edtUserName =   (EditText) findViewById(R.id.editText1);
		m_edtSharePath =  (EditText) findViewById(R.id.editText2);
		m_edtPassword =   (EditText) findViewById(R.id.editText3);
		m_rdoGroupRole =   (RadioGroup) findViewById(R.id.radioGroup1);
		m_rdoGroupRole.setOnCheckedChangeListener(rdoListener);
		
		m_rdoDU = (RadioButton) findViewById(R.id.radio0);
		m_rdoD  = (RadioButton) findViewById(R.id.radio2);
		m_rdoU =  (RadioButton) findViewById(R.id.radio1);
		m_btnSave =    (Button) findViewById(R.id.btn_OK);
		m_btnSave.setOnClickListener(listener);
		m_lblapp_name= (TextView) findViewById(R.id.lblapp_name);
		m_lblapp_name.setOnClickListener(listener);
		myself = this;

		m_szSysSharePath = SettingsAthena.g_pSetting.m_szSysSharePath;

		// Extras mean edit mode; the name field is disabled, so saving writes back the loaded
		// name.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{	
			m_edtUserName.setEnabled(false);
			m_nID = bundle.getInt("ID");

			// An ID outside the list makes get throw.
			m_pCurrUser = SettingsAthena.g_pSetting.m_lstUsers.get(m_nID);

			if(m_pCurrUser != null)
			{
				m_szFileSharePath = m_pCurrUser.m_szSharePath;
				Log.i(TAG, "m_szSharePath=" + m_pCurrUser.m_szSharePath);
				m_edtUserName.setText(m_pCurrUser.m_szUserName);
				m_edtPassword.setText(m_szTempPwd);

				Log.i(TAG, "m_szOSType=" + SettingsAthena.g_pSetting.m_szOSType);

				// The OS code chooses how the stored path is shown. Any code other than "W", "L"
				// or "A" leaves the field as the layout set it.
				if(SettingsAthena.g_pSetting.m_szOSType.equals("W"))//Windows
				{
					m_edtSharePath.setText(m_szFileSharePath);	
				}
				else if(SettingsAthena.g_pSetting.m_szOSType.equals("L"))//Linux
				{
					// Show the share path without the server-side prefix
					String szShareRoot = "/home/FileSharePath";
					// Strips the root by length alone, so the stored path must begin with the
					// root. Example: "/home/FileSharePath/docs" has length 24 and the root has
					// length 19, so 5 characters are copied from offset 19, giving "/docs".
					int nRootLength = szShareRoot.length();
					int nPathLength = m_szFileSharePath.length();
					String path = "";
					if(nRootLength == nPathLength)
					{
						path = "";
					}
					else
					{
						char[] ps =  m_szFileSharePath.toCharArray();
						path = String.copyValueOf(ps, szShareRoot.length(), m_szFileSharePath.length()  - szShareRoot.length());
					}

					// A path equal to the root leaves an empty string, which is shown as "/".
					if (path.equals(""))
					{
						m_edtSharePath.setText("/");
					}
					else
					{
						m_edtSharePath.setText(path);
					}
				}
				else if(SettingsAthena.g_pSetting.m_szOSType.equals("A"))
				{
					m_edtSharePath.setText(m_szFileSharePath);
				}

				// Role 0, 1 and 2 map to radio0, radio2 and radio1 respectively; any other role
				// leaves no button checked.
				if(m_pCurrUser.m_nRole == 0)
				{
					m_rdoDU.setChecked(true);
				}
				else if(m_pCurrUser.m_nRole == 1)
				{
					m_rdoD.setChecked(true);
				}
				else if(m_pCurrUser.m_nRole == 2)
				{
					m_rdoU.setChecked(true);
				}
				m_nType = 0;
			}

		}
		else
		{
			// Add mode gets a default share path for the OS type.
			if(SettingsAthena.g_pSetting.m_szOSType.equals("W"))//Windows
			{
				m_edtSharePath.setText("C:\\Athena File Sharing Software\\FileSharePath");	
			}
			else if(SettingsAthena.g_pSetting.m_szOSType.equals("L"))//Linux
			{
				m_edtSharePath.setText("/");
			}
			else if(SettingsAthena.g_pSetting.m_szOSType.equals("A"))
			{
				m_edtSharePath.setText("/");
			}

			m_nType = 1;
		}

	}

	/**
	 * The first change records the current orientation, and every change re-requests it, so the
	 * screen stays in that orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig); 

		/*用户没有切换,记录用户切换的状态*/ 
		if(this.m_nOrientation == -1) 
		{ 
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
				this.m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
			else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
				this.m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
		} 

		/*强制旋转设定过的方向*/ 
		this.setRequestedOrientation(this.m_nOrientation); 
	} 

	/**
	 * A first Back press returns the same result code 10 as a successful save, so the caller
	 * cannot tell the two apart by code.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{ 
			Intent intent = new Intent();  
			myself.setResult(10, intent); 
			myself.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private RadioGroup.OnCheckedChangeListener rdoListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_rdoDU.isChecked())
			{
				
			}
			else if (m_rdoD.isChecked())
			{
				
			}
			else if (m_rdoU.isChecked())
			{
				
			}
		}
	};

	Button.OnClickListener listener = new Button.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Validation order: empty name shows dialog 2, a name that is not alphanumeric shows
			// an info dialog, and an empty path shows dialog 3. Only after all three checks pass
			// is anything written.
			if(v == m_btnSave)
			{
				String szValue = "";
				szValue = m_edtUserName.getText().toString();
				if(szValue.isEmpty())
				{
					bulideDialog(2);
				}
				else
				{
					Log.d(TAG, "isAlphanumeric = "+Common.isAlphanumeric(szValue));
					if(!Common.isAlphanumeric(szValue))
					{
						new AlertDialog.Builder(SettingsAthenaUser.this)
						.setTitle(R.string.cInformation).setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(R.string.lblUserNameContainSpecialCharacter)
						.setPositiveButton(android.R.string.ok, null)
						.show();
					}
					else
					{
						szValue = m_edtSharePath.getText().toString();
						if(szValue.isEmpty())
						{
							bulideDialog(3);
						}
						else 
						{
							if(m_nType == 0)
							{
								if(m_pCurrUser == null)
									return;

								m_pCurrUser.m_szUserName = m_edtUserName.getText().toString();
								m_pCurrUser.m_szSharePath = m_szSysSharePath;

								String path = m_edtSharePath.getText().toString();

								if(SettingsAthena.g_pSetting.m_szOSType.equals("L"))//Linux
								{
									// The Linux root stripped in onCreate is prepended again, so
									// "/" becomes "/home/FileSharePath/" and "/docs" becomes
									// "/home/FileSharePath/docs".
									path = "/home/FileSharePath" + path;
								}

								m_pCurrUser.m_szSharePath = path;

								szValue = m_edtPassword.getText().toString();
								// An unchanged placeholder keeps the existing hash; any other
								// text, including an empty field, is stored as its EncodeMD5
								// result.
								if(szValue.compareTo(m_szTempPwd) != 0)
								{
									m_pCurrUser.m_szPassword = SettingsAthena.g_pSetting.EncodeMD5(szValue);
								}

								if(m_rdoDU.isChecked())
								{
									m_pCurrUser.m_nRole = 0;
								}
								else if(m_rdoD.isChecked())
								{
									m_pCurrUser.m_nRole = 1;
								}
								else if(m_rdoU.isChecked())
								{
									m_pCurrUser.m_nRole = 2;
								}

								// A nonzero return means the save failed; the in-memory edits
								// above remain applied even though dialog 4 shows and the activity
								// stays open.
								if(SettingsAthena.g_pSetting.SaveGWConfig() != 0)
								{
									bulideDialog(4);
									return;
								}


							}
							else if(m_nType == 1)
							{
								// The name is trimmed here, while the emptiness and alphanumeric
								// checks used the untrimmed text.
								szValue = m_edtUserName.getText().toString().trim();
								// A duplicate name shows dialog 5 and adds nothing.
								if(CheckUserName(szValue))
								{
									bulideDialog(5);
									return;
								}								

								String path = m_edtSharePath.getText().toString();

								if(SettingsAthena.g_pSetting.m_szOSType.equals("L"))//Linux
								{
									path = "/home/FileSharePath" + path;
								}

								String pwd = m_edtPassword.getText().toString();

								int nRole = 0;

								Log.i("", m_szSysSharePath);

								if(m_rdoDU.isChecked())
								{
									nRole = 0;
								}
								else if(m_rdoD.isChecked())
								{
									nRole = 1;
								}
								else if(m_rdoU.isChecked())
								{
									nRole = 2;
								}

								// The new user is added in memory first, then persisted; a failed
								// save shows dialog 6 and keeps the screen open.
								SettingsAthena.g_pSetting.AddUser(szValue, path, pwd, nRole);

								if(SettingsAthena.g_pSetting.SaveGWConfig() != 0)
								{
									bulideDialog(6);
									return;
								}

							}

							// Reached after either branch succeeds, or when m_nType is -1.
							Intent intent = new Intent();  
							myself.setResult(10, intent); 
							myself.finish();
						}
					}
				}
			}


		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			// Item id 1 is the About entry handled in onOptionsItemSelected.
			menu.add(0, 1, 0, getString(R.string.lblAbout)).setIcon(android.R.drawable.ic_menu_info_details);
		}catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) {
		case 1:
			bulideDialog(1);
			break;

		default:
			break;
		};

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 11:
		{
			// Request 11 returns the chosen path under "RetutnPath"; the literal text "null" means
			// nothing was chosen and the field is left unchanged.
			String s = data.getExtras().getString("RetutnPath");
			if(!s.equals("null"))
			{
				m_edtSharePath.setText(data.getExtras().getString("RetutnPath"));
			}
			break;
		}

		default:
			break;
		};
	}

	/**
	 * Linear scan of the global user list that skips null entries and returns true on the first
	 * exact, case-sensitive name match.
	 */
	public boolean CheckUserName(String szUserName)
	{
		boolean bRet = false;
		athena_Setting.JUserItem pUser;
		int n = SettingsAthena.g_pSetting.m_lstUsers.size();
		for(int i = 0; i < n; i++)
		{
			pUser = SettingsAthena.g_pSetting.m_lstUsers.get(i);

			if(pUser == null) continue;

			if(szUserName.compareTo(pUser.m_szUserName) == 0)
			{
				bRet = true;
				break;
			}
		}

		return  bRet;
	}

	/**
	 * Shows the dialog for the given id directly and always returns null. Ids 1 to 6 are About,
	 * empty name, empty path, modify failed, user exists and add failed; any other id shows
	 * nothing.
	 */
	protected Dialog bulideDialog(final int id) 
	{
		switch(id) {
		case 1:
		{
			try {
				// Any failure reading the package info is swallowed, and no About dialog appears.
				PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
				int currentVersionNumber = info.versionCode;
				String currentVersionName = info.versionName;

				showAlertDialog(getString(R.string.app_name), getString(R.string.lblVersion)+" "+
						currentVersionName + 
						"\n\n" + getString(R.string.lblCopyRights),R.drawable.ic_launcher);
			}
			catch (Exception e) {}
			break;
		}
		case 2:
		{
			showAlertDialog(getString(R.string.lblWarningTitle),
					getString(R.string.lblUserNameIsNaMseeage),
					android.R.drawable.ic_dialog_alert);
			break;
		}
		case 3:
		{
			showAlertDialog(getString(R.string.lblWarningTitle),
					getString(R.string.lblSharePathIsNaMseeage),
					android.R.drawable.ic_dialog_alert);
			break;
		}
		case 4:
		{
			showAlertDialog(getString(R.string.lblErrorTitle),
					getString(R.string.lblModifyUserFailedMseeage),
					android.R.drawable.ic_dialog_alert);
			break;
		}
		case 5:
		{
			showAlertDialog(getString(R.string.lblWarningTitle),
					getString(R.string.lblUserExistMseeage),
					android.R.drawable.ic_dialog_alert);
			break;
		}
		case 6:
		{
			showAlertDialog(getString(R.string.lblErrorTitle),
					getString(R.string.lblAddUserFailedMseeage),
					android.R.drawable.ic_dialog_alert);
			break;
		}
		}
		return null;
	}

	/**
	 * Builds a dialog with one OK button that only dismisses it.
	 */
	private void showAlertDialog(String Title, String message, int icLauncher) {
		new AlertDialog.Builder(SettingsAthenaUser.this)
		.setTitle(Title).setMessage(message)
		.setIcon(icLauncher)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}

}
