/*
 * Lists the admin account from the shared SDK's user list and lets the user change an account's ID
 * and password, copying any admin password change to a second settings service reached through
 * athena_Setting. onResume loads the SDK list on a worker thread, first initializing and logging
 * in the SDK when SDKInterface.isInit is false, then logs in to the second service with
 * login_athena. Results reach the UI thread through two Handlers: load_handler refreshes the list
 * and hides the spinner, and handler shows update results (what 0) or asks for the second
 * service's password after a failed login. Worker threads and handlers share the athean_login and
 * athean_settings_success flags, and onStop drops the second-service session so the next resume
 * logs in again.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.SDK.UserDetailInfo;
import net.jaldanix.SDK.UserListCallBackFun;
import net.jaldanix.store.SharedPreferencesCredentialStore;

public class SettingsUser extends Activity implements UserListCallBackFun
{
	/**
	 * IDs shown in the list; the adapter holds this same list object, so it is refilled in place
	 * rather than replaced.
	 */
	private ArrayList<String> UserList = new ArrayList<String>();
	private ListView userListView;
	private UserAdapter listAdapter;

	private EditText account_editText;
	private EditText password_editText;
	private EditText passowrd_confirm_editText;
	private LinearLayout pwd_confirm_layout;
	/**
	 * Entry for the row being edited; set in modify_user and read again by the worker thread that
	 * sends the update.
	 */
	private UserDetailInfo 	userDetailInfo;

	private ProgressDialog  m_progressDialogLoading;
	private Context m_context = null;
	private Tracker m_tracker = null;
	private double m_dSampleRate = 100.0d;
	private SharedPreferencesCredentialStore m_cs1 = null;
	private Thread Loading_thread;
	private SharedPreferences prefs;
	/**
	 * Session with the second settings service; created on first use in login_athena, then cleared
	 * and set to null in onStop.
	 */
	private athena_Setting g_pSetting;
	/**
	 * Set by the update thread when the second-service step succeeded or was not needed; handler
	 * requires it together with the SDK reply, then resets it.
	 */
	private boolean athean_settings_success=false;
	/**
	 * True after a successful login_athena; onResume skips the login while it holds, and onStop
	 * resets it.
	 */
	private boolean athean_login=false;
	/**
	 * new_admin_passowrd holds the new password only when the typed account ID is admin, otherwise
	 * empty; handler copies a non-empty value into the SDK's stored password.
	 */
	private String passwrod_athena, new_admin_passowrd="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_user_settings);
        // Registers this activity as the SDK's user-list callback, so OnGetUserList fills UserList
        // from the SDK array.
        Common.m_pSDK.SetUserListCallBack(this);
        m_context = this;
        EasyTracker.getInstance().setContext(m_context);
    	m_tracker = EasyTracker.getTracker();
    	m_tracker.setSampleRate(m_dSampleRate);
    	Intent intent0 = getIntent();
    	Uri uri = intent0.getData();
        // A launch URI with utm_source is recorded whole as the campaign; otherwise only its
        // referrer parameter is recorded.
        if (uri != null)
        {
        	if (uri.getQueryParameter("utm_source") != null)
        	    EasyTracker.getTracker().setCampaign(uri.toString());
        	else if (uri.getQueryParameter("referrer") != null)
        	    EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Credential store holding the second service's password, backed by the default shared
		// preferences.
		m_cs1 = SharedPreferencesCredentialStore.getInstance(prefs);

        userListView = (ListView) findViewById(R.id.list_user);
        listAdapter = new UserAdapter(this, R.layout.item_user, UserList);
        userListView.setAdapter(listAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				modify_user(position);

			}
		});

        // One progress dialog serves both loading and sending; its message is switched before each
        // use.
        m_progressDialogLoading = new ProgressDialog(this);
        m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialogLoading.setMessage(getString(R.string.lblSendindData)+"...");
        m_progressDialogLoading.setCanceledOnTouchOutside(false);
    }
    @Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);	
	}
    @Override
	protected void onPause() {
		super.onPause();	
	}
    @Override
	protected void onStop() {
		// Empties the SDK's shared list so the next load starts from nothing.
		Common.m_pSDK.m_UserListArray.clear();
    	
		super.onStop();	
		EasyTracker.getInstance().activityStop(this);
		if(g_pSetting != null)
			g_pSetting.Clear();
		// Dropping the flag and session makes the next onResume call login_athena again.
		athean_login=false;
		g_pSetting=null;
	}
    @Override
	protected void onDestroy() {
		super.onDestroy();	
	}
    @Override
    protected void onResume() {
        super.onResume();

        //初始化進度畫面
        m_progressDialogLoading.setMessage(getString(R.string.lblLoading)+"...");
        // The spinner stays up until login_athena's result arrives: load_handler hides it on
        // success, and on failure the password prompt's Cancel hides it.
        if(!m_progressDialogLoading.isShowing())m_progressDialogLoading.show();

        Common.m_pSDK.m_UserListArray.clear();
        Loading_thread = new Thread(new Runnable()
		{
			public void run()
			{
				if(!SDKInterface.isInit)
				{
					Common.m_pSDK.InitSDK();
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
				}

				// The loaded entries reach UserList through the OnGetUserList callback, not
				// through a return value.
				Common.m_pSDK.LoadUserList();

				if(!athean_login)
					login_athena();
			}
		});
		Loading_thread.start();

     }
    /**
     * On touch-down it fires the view's click listener directly and consumes the event, so the
     * button acts on press instead of on release.
     */
    private View.OnTouchListener touchViewListener = new View.OnTouchListener()
    {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean result = false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						v.performClick();
						Log.d("SettingTrigger", "OnTouch, view = "+v);
						result = true;
						break;
				}
				return result;
			}
    	
    };
    /**
     * Builds the edit dialog for list row v_nPosition. Input checks run in a listener attached
     * after show(), and the update runs on a worker thread that reports to handler with what 0.
     */
    private void modify_user(int v_nPosition)
    {
    	View alertview = LayoutInflater.from(SettingsUser.this).inflate(R.layout.item_userid_password, null);
		AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(SettingsUser.this);
		settingAlertDialog.setView(alertview);
		settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
		settingAlertDialog.setTitle(R.string.lblChangeAccountPass);
		settingAlertDialog.setCancelable(false);
		// The empty listener only makes the button exist; getButton can return it only after
		// show(), where the real listener replaces this one.
		settingAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		settingAlertDialog.setNegativeButton(android.R.string.cancel, null);
		account_editText = (EditText) alertview.findViewById(R.id.edit_userid);
		password_editText = (EditText) alertview.findViewById(R.id.edit_userpass);
		passowrd_confirm_editText = (EditText) alertview.findViewById(R.id.edit_userpass_confirm);
		pwd_confirm_layout = (LinearLayout) alertview.findViewById(R.id.layout_confirm_Pwd);

		// The list shows only the admin users, so the row is matched to its user by UserID.
		for(Object user : Common.m_pSDK.m_UserListArray)
			if(((UserDetailInfo)user).UserID.equals(UserList.get(v_nPosition)))
				userDetailInfo = (UserDetailInfo)user;
		// If several SDK entries share the row's ID, the loop keeps the last match.
		account_editText.setText(userDetailInfo.UserID);
		// The admin account gets a locked ID field and a confirm field; other accounts can be
		// renamed and need no confirmation.
		if(userDetailInfo.UserID.equalsIgnoreCase("admin")){
			account_editText.setEnabled(false);
			pwd_confirm_layout.setVisibility(View.VISIBLE);
		}
		else{
			account_editText.setEnabled(true);
			pwd_confirm_layout.setVisibility(View.GONE);
		}
		password_editText.setText("");
		passowrd_confirm_editText.setText("");

		final AlertDialog alertDialog = settingAlertDialog.create();
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			// If use alertDialog(.setPositiveButton) setting positive Button, it will close by self when positive clicked.
    			if(account_editText.getText().toString().equals("")){
    				new AlertDialog.Builder(SettingsUser.this).setIcon(android.R.drawable.ic_dialog_info)
    				.setTitle(R.string.cInformation).setMessage(R.string.lblUserIsBlank)
    				.setPositiveButton(android.R.string.ok, null).show();
    			}
    			else if(!Common.isValid(account_editText.getText().toString())){
    				new AlertDialog.Builder(SettingsUser.this)
					.setTitle(R.string.cInformation).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.lblContainSpecialCharacter)
					.setPositiveButton(android.R.string.ok, null).show();
    			}
    			else {
    				// For admin, the mismatch check runs first, so two empty fields pass it and
    				// are then stopped by the blank-password check; other accounts may submit an
    				// empty password.
    				if(userDetailInfo.UserID.equalsIgnoreCase("admin")){
    					if(!password_editText.getText().toString().equals(passowrd_confirm_editText.getText().toString())){
    						new AlertDialog.Builder(SettingsUser.this)
        					.setTitle(R.string.cInformation).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.lbl_wh_4b)
        					.setPositiveButton(android.R.string.ok, null).show();
    						return;
    					}
    					if(password_editText.getText().toString().equals("")){
    						new AlertDialog.Builder(SettingsUser.this)
        					.setTitle(R.string.cInformation).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.lblPwdNoBlank)
        					.setPositiveButton(android.R.string.ok, null).show();
    						return;
    					}
    				}
    				if(!m_progressDialogLoading.isShowing())m_progressDialogLoading.show();
    		    	Thread thread = new Thread(new Runnable(){
    		    		public void run(){

    		    			// Compared without case, so "ADMIN" typed in the field also counts as
    		    			// the admin account.
    		    			if(account_editText.getText().toString().equalsIgnoreCase("admin"))
    		    				new_admin_passowrd = password_editText.getText().toString();
    		    			else new_admin_passowrd="";

    		    			// The raw SDK reply goes to handler, which treats "<unimsg></unimsg>"
    		    			// in any case as success.
    		    			String res = Common.m_pSDK.UpdateUserData(userDetailInfo, account_editText.getText().toString(), password_editText.getText().toString());

    		    			//change password in athena (it follows the admin's password only).
    		    			if(new_admin_passowrd.equals(""))
    		    				athean_settings_success=true;
    		    			else
    		    			{
    		    				// The password is sent as an MD5 digest inside a SaveAdminPwd XML
    		    				// request; only a reply containing <Result>OK</Result> counts, and
    		    				// then the plain password is stored for the next login_athena.
    		    				String szPwdMd5 = g_pSetting.EncodeMD5(password_editText.getText().toString());
    		    				String szXML = "<UniMSG><Command>SaveAdminPwd</Command><Config><Admin>"+szPwdMd5+"</Admin></Config></UniMSG>";
    		    				String szRet = g_pSetting.SubmitRequest("SaveAdminPwd", szXML);
    		    				Log.i("Setting_User", "change admin pwd, result="+szRet);
    		    				if(szRet.contains("<Result>OK</Result>"))
    		    				{
    		    					athean_settings_success=true;
    		    					m_cs1.setPassword_Athena(password_editText.getText().toString());
    		    				}
    		    			}
    		    			
    		    			// Only the SDK reply travels in the message; the second-service
    		    			// outcome is read from the shared flag.
    		    			Message msg = handler.obtainMessage();
    		    			msg.what = 0;
    		    			msg.obj = res;
    		    			handler.sendMessage(msg);
    		    		}
    		    	});					
    		    	thread.start();
    				// The dialog closes right after the thread starts, while the thread still
    				// reads its edit fields.
    				alertDialog.dismiss();
    			}

    		}
    	});
    }
    /**
     * Runs on the UI thread after a list reload or a successful second-service login: redraws the
     * rows, restores the sending message for the next update and hides the spinner.
     */
    private Handler load_handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			listAdapter.notifyDataSetChanged();
			m_progressDialogLoading.setMessage(getString(R.string.lblSendindData)+"...");

			if(m_progressDialogLoading.isShowing())
				m_progressDialogLoading.dismiss();		
		}
    	
    };
    /**
     * what 0 carries an update result; any other value means login_athena failed and the password
     * prompt is shown.
     */
    private Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg)
		{
    		if(msg.what == 0)
    		{
        		String res = (String)msg.obj;
        		String showResule;
        		Log.i("SettingsUser", "Update Result = "+res);
    			
        		// Both parts must succeed. Example: an SDK reply of "<UNIMSG></UNIMSG>" with a
        		// failed SaveAdminPwd request still shows the failure message.
        		if(res.equalsIgnoreCase("<unimsg></unimsg>") && athean_settings_success)
        		{
    				showResule = getString(R.string.lblUpdateSuccess);
    				Common.m_pSDK.m_UserListArray.clear();
    				// Keeps the SDK's stored password in step with the change, so later LoginViaIP
    				// calls use the new one.
    				if(!new_admin_passowrd.equals(""))
    					Common.m_pSDK.m_szUserPwd = new_admin_passowrd;
            		// The list is reloaded on a new thread, and load_handler redraws it when done.
            		Loading_thread = new Thread(new Runnable()
            		{
            			public void run()
            			{
            				Common.m_pSDK.LoadUserList();
            				load_handler.sendEmptyMessage(1);
            			}
            		});
            		Loading_thread.start();
        		}
        		else showResule = getString(R.string.lblUpdateFailed);
        			

        		if(m_progressDialogLoading.isShowing())
        			m_progressDialogLoading.dismiss();
        		
        		//重置密碼結果
				new AlertDialog.Builder(SettingsUser.this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.lblChangeAccountPass).setMessage(showResule)
				.setPositiveButton(android.R.string.ok, null).show();
    			// Reset so the next update starts from false.
    			athean_settings_success=false;
    		}
			else{
				//password_dialog
				View v1 = LayoutInflater.from(SettingsUser.this).inflate(R.layout.item_athena_password, null);
		    	// Prompt for the second service's password: OK saves it and retries login_athena
		    	// on a new thread with the spinner kept up, and Cancel hides the spinner and
		    	// closes the activity.
		    	final EditText txt_password = (EditText)v1.findViewById(R.id.edit_athena_password);

				new AlertDialog.Builder(SettingsUser.this)
				.setIcon(R.drawable.ic_about_selected)
				.setTitle(getString(R.string.cInformation))
				.setMessage(getString(R.string.lblEnterAthenaPassword))
				.setView(v1)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Saved before the retry because login_athena reads the password from
						// m_cs1.
						m_cs1.setPassword_Athena(txt_password.getText().toString());
						
		    	        if(!m_progressDialogLoading.isShowing())
		    	        	m_progressDialogLoading.show();
		    	        
			    	    new Thread(new Runnable(){
			    	    	public void run(){
			    	    		login_athena();
			    	    	}
			    	    }).start();

					}})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if(m_progressDialogLoading.isShowing())
								m_progressDialogLoading.dismiss();
	
		    	            finish();
						}}).show();
			}

		}
    };
    
	/**
	 * Adapter over UserList that keeps one row view per position in PosViewMap instead of reusing
	 * convertView.
	 */
	public class UserAdapter extends BaseAdapter
	{
		/**
		 * Cache of inflated rows by position; emptied in notifyDataSetChanged so the rows are
		 * rebuilt for new data.
		 */
		HashMap< Integer, View> PosViewMap = new HashMap< Integer, View>();
		private Context c_context;
		private final ArrayList<String> al_userlist;
		int ResourceId;
		
		public UserAdapter(Context v_c, int textViewResourceId, ArrayList<String> objects)
		{
			this.c_context = v_c;
			this.al_userlist = objects;
			this.ResourceId = textViewResourceId;
		}
		
		public class UserHolder
		{
			TextView text1;
			Button btnModify;
			int listposition;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final int _pos = position;
			UserHolder holder = null;
			View row;
			// A position's row is inflated once and afterwards taken from the map.
			if(PosViewMap.get(position) == null)
			{
				LayoutInflater inflater = (LayoutInflater) c_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(ResourceId, parent, false);
				
				holder = new UserHolder();
				
				holder.text1 = (TextView) row.findViewById(R.id.text1);
				holder.btnModify = (Button) row.findViewById(R.id.btnModify);
				
				holder.listposition = position;
				PosViewMap.put(position, row);
				row.setTag(holder);
			}
			else
			{
				row = PosViewMap.get(position);
				holder = (UserHolder) row.getTag();
			}

			// Text and listeners are set again on every call, so a cached row always shows current
			// data; the touch listener's performClick runs this click listener, which calls
			// modify_user.
			holder.text1.setText(al_userlist.get(position));
			holder.btnModify.setOnTouchListener(touchViewListener);
			holder.btnModify.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					modify_user(_pos);
				}
			});

			return row;
		}

		@Override
		public int getCount() {
			return this.al_userlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; modify_user reads the row's ID straight from UserList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			// Clearing the cache first makes every getView after a change inflate fresh rows.
			PosViewMap.clear();
			super.notifyDataSetChanged();
		}
	}
	@Override
	public void OnGetUserList() {
		UserList.clear();
    	for(int i=0; i<Common.m_pSDK.m_UserListArray.size(); i++)
    	{
    		UserDetailInfo user = (UserDetailInfo)Common.m_pSDK.m_UserListArray.get(i);
    		if(user.UserID.equalsIgnoreCase("admin")) UserList.add(user.UserID);
			Log.i("MenuList", user.UserID);
    	}	
	}
	/**
	 * Runs on worker threads. Logs in at the SDK's server IP on port 8016 as Admin, using the
	 * stored password or "12345" when none is stored; success loads the service's data and posts
	 * to load_handler, failure posts what 1 to handler.
	 */
	private void login_athena()
	{
		if(g_pSetting==null)
		{
	        g_pSetting = new athena_Setting();
	        g_pSetting.InitSDK();
		}
        
        // login athena
        passwrod_athena = "";
        if(m_cs1.getPassword_Athena().equals(""))
     	   passwrod_athena = "12345";
        else{
     	   passwrod_athena = m_cs1.getPassword_Athena();
        }  
 		
 		int nResult = g_pSetting.Login(Common.m_pSDK.m_szServerIP, 8016, "Admin", passwrod_athena);
 		Log.i("HermesDDS","Athena login, nResult="+nResult);
 		
		if(nResult == 0)	// login OK
		{
			g_pSetting.GetGWConfig();
			g_pSetting.GetGWType();
			g_pSetting.LoadUsersList();
			
			// Stores the password that worked, so after a first success with the default it
			// becomes the stored value.
			m_cs1.setPassword_Athena(passwrod_athena);
			athean_login=true;
			load_handler.sendEmptyMessage(1);
		}
		else {
			athean_login=false;
    		Message msg = handler.obtainMessage();
    		msg.what=1;
    		handler.sendMessage(msg);		
		}	
	}
}
