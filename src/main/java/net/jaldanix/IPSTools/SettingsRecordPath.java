/*
 * Lets the user pick a folder on the server's storage as the recording path and set how many GiB
 * to allocate there, then saves both through the shared SDK object. onResume loads the saved paths
 * on a worker thread, takes the one with the smallest OID and reads its free space; if no free
 * space comes back, resetDefaultPath makes the user choose a driver. A popup folder browser walks
 * directories: path_split holds the driver root followed by each folder name, txt_RecentLocation
 * holds the joined path, and UpdateDirInfo queries the SDK off the UI thread. Worker threads
 * report back through m_handle by message code, and only the handler refills the folder list.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.RecordPathDetailInfo;
import net.jaldanix.SDK.SDKInterface;

public class SettingsRecordPath extends Activity {
	
	private TextView txt_availableSpace;
	private TextView txt_recordPath;
	private EditText edit_allocateSpace;
	private Button btn_folderBrowser;
	private Button btn_OK;
	
	private PopupWindow folderPopupWindow;
	private RelativeLayout m_layoutStorageSize;
	private TextView txt_RecentLocation;
	private ListView list_folder;
	private Button btn_confirmFolder;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> driverAdapter;
	private Button btn_addFolder;
	
	private InputMethodManager imm;
	
	/**
	 * Written by the loader thread in onResume and copied into the views by handler message 0.
	 */
	private String recordPath = "";
	private String allocateSpace = "";
	/**
	 * Free space of the shown location in whole GiB, set by messages 0 and 3; the OK button
	 * compares the allocation against it.
	 */
	private int space_available = 0;
	/**
	 * OID of the record path being edited, passed back unchanged to UpdateRecordPath.
	 */
	private String Path_OID = "";
	
	/**
	 * Components of the browsed path: index 0 is the driver root and each later entry is one
	 * folder name. Going up removes the last entry and rebuilds the path from what is left.
	 */
	private ArrayList<String> path_split = new ArrayList<String>();
	private Thread loadPathThread;
	
	private ProgressDialog m_progressDialogLoading;
	
	/**
	 * True until the first UpdateDirInfo or resetDefaultPath refreshes the driver list. It is
	 * cleared after that, so later browsing reuses the same list.
	 */
	private boolean UpdateDriver = true;
	/**
	 * Set only when a driver is picked, so the next UpdateDirInfo also queries free space once and
	 * then clears it.
	 */
	private boolean UpdateSpace = false;
	
	private Context m_context = null;
	private Tracker m_tracker = null;
	private double m_dSampleRate = 100.0;
	private String versionName = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_path);
        
		m_context = this;
		EasyTracker.getInstance().setContext(m_context);
		m_tracker = EasyTracker.getTracker();
		m_tracker.setSampleRate(m_dSampleRate);
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			// utm_source takes priority: the whole URI becomes the campaign, and referrer is read
			// only when utm_source is absent.
			if (uri.getQueryParameter("utm_source") != null)
				EasyTracker.getTracker().setCampaign(uri.toString());
			else if (uri.getQueryParameter("referrer") != null)
				EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
		}
        
        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // progress
        m_progressDialogLoading = new ProgressDialog(this);
        m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialogLoading.setMessage(this.getString(R.string.lblLoading)+"...");
        m_progressDialogLoading.setCanceledOnTouchOutside(false);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View popView = layoutInflater.inflate(R.layout.item_folderselector, null);
		folderPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		folderPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		folderPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The browse button is disabled while the popup is open and comes back on any
				// dismissal.
				btn_folderBrowser.setEnabled(true);
			}
		});
		
		txt_RecentLocation = (TextView) popView.findViewById(R.id.txt_RecentPath);
		list_folder = (ListView) popView.findViewById(R.id.list_Dir);
		btn_confirmFolder = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirmFolder.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// Only the path is copied. space_available keeps the value from the last load or
            	// driver pick.
            	txt_recordPath.setText(txt_RecentLocation.getText().toString());
            	folderPopupWindow.dismiss();
            }
        });
		
		btn_addFolder = (Button) popView.findViewById(R.id.btn_AddFolder);
		btn_addFolder.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		LayoutInflater layoutInflater = getLayoutInflater();
        		View addfolderView = layoutInflater.inflate(R.layout.item_addnewfolder, null);
        		final EditText edit_foldername = (EditText) addfolderView.findViewById(R.id.edit_newFolderName);
        		new AlertDialog.Builder(SettingsRecordPath.this)
    			.setIcon(android.R.drawable.ic_dialog_info)
    			.setTitle(R.string.lblAddFolder)
    			.setView(addfolderView)
    			.setNegativeButton(android.R.string.cancel, null)
    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Thread thread = new Thread(new Runnable(){
							public void run() {
								// Rejects names containing < > ' " & \ / : ? * | % and also the
								// caret, since each ^ after the first is literal inside the class.
								// Because of the * an empty name still matches.
								String regExpn = "^[^<^>^'^\"^&^\\\\^/^:^?^\\*^|^%]*$";
								CharSequence inputStr = edit_foldername.getText();
								Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
								Matcher matcher = pattern.matcher(inputStr);
								if (!matcher.matches()) {
									m_handle.sendEmptyMessage(4);
								} else {
									// The spinner shows before the blocking AddFolder call, and
									// message 4 or 6 follows it.
									m_handle.sendEmptyMessage(5);
									
									//add new folder
									String addFolderPath = "";
									// A location containing ':' is joined with a backslash, any
									// other with a forward slash, the same rule the list click
									// uses.
									if (txt_RecentLocation.getText().toString().contains(":")) {
										addFolderPath = txt_RecentLocation.getText().toString()+"\\"+edit_foldername.getText().toString();
									} else {
										addFolderPath = txt_RecentLocation.getText().toString()+"/"+edit_foldername.getText().toString();
									}
									if (Common.m_pSDK.AddFolder(addFolderPath).contains("Success")) {
										// The new folder is pushed first, so path_split already
										// matches the location that message 6 then browses into.
										path_split.add(edit_foldername.getText().toString());
										Message msg = m_handle.obtainMessage();
										msg.obj = addFolderPath;
										msg.what = 6;
										m_handle.sendMessage(msg);
									} else {
										m_handle.sendEmptyMessage(4);
									}
								}
							}
						});
						thread.start();
						// Hides the keyboard raised by the name field as soon as OK is pressed,
						// while the worker is still running.
						imm.hideSoftInputFromWindow(edit_foldername.getWindowToken(), 0);
					}
        		})
        		.show();
            }
        });
		
		// The adapter keeps its own copy of the SDK's m_DirList. Worker threads refill m_DirList, and
		// message 2 then copies it into the adapter on the UI thread.
		adapter = new ArrayAdapter<String>(this, R.layout.item_folder, R.id.txt_folderName, new ArrayList<String>());
		list_folder.setAdapter(adapter);
		// The adapter is built over the SDK's driver list itself, so the chooser shows that list
		// as the worker threads last refreshed it.
		driverAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Common.m_pSDK.m_DriverList);
		list_folder.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// Position 0 is always the ".." entry, because UpdateDirInfo puts it first in the
            	// directory list.
            	if (0 == position) {
            		if (path_split.size() > 1) {
            			// Going up: drop the last folder and rejoin the rest. For ["/mnt/sdcard",
            			// "rec", "cam1"] this gives "/mnt/sdcard/rec".
            			path_split.remove(path_split.size()-1);
            			String newPath = path_split.get(0);
            			String seperate_Ch = "";
            			if (path_split.get(0).contains(":")) {
            				seperate_Ch = "\\";
            			} else {
            				seperate_Ch = "/";
            			}
            			for (int i=1; i<path_split.size(); i++) {
            				Log.d("RecordPath","before new Path = "+newPath);
            				// For a root containing ':' the first folder is appended with no
            				// separator, matching how the click handler appends a folder while
            				// only the root is in path_split.
            				if (newPath.contains(":") && i==1) {
            					newPath += path_split.get(i);
            					Log.d("RecordPath","after new Path = "+newPath);
            				} else {
            					newPath += seperate_Ch+path_split.get(i);
            				}
            			}
        				txt_RecentLocation.setText(newPath);
            			UpdateDirInfo();
            		} else {
	            		// Already at the root, so ".." opens the driver chooser instead. A pick
	            		// resets path_split to that driver and also requests a free-space update.
	            		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SettingsRecordPath.this);
	            		alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
	            		alertBuilder.setTitle(R.string.lblChooseDriver);
	            		alertBuilder.setSingleChoiceItems(driverAdapter, -1, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	txt_RecentLocation.setText(Common.m_pSDK.m_DriverList.get(which));
	                        	path_split.clear();
	            				path_split.add(Common.m_pSDK.m_DriverList.get(which));
	                			dialog.dismiss();
	                			UpdateSpace = true;
	        					UpdateDirInfo();
	                        }
	                    });
	            		alertBuilder.show();
            		}
            		
            	} else {
            		
            		if (txt_RecentLocation.getText().toString().contains(":")) {
            			// With only the root in path_split, nothing is inserted between the root
            			// and the folder name.
            			if (path_split.size() == 1) {
            				txt_RecentLocation.setText(txt_RecentLocation.getText().toString()+adapter.getItem(position));
            			} else {
                			txt_RecentLocation.setText(txt_RecentLocation.getText().toString()+"\\"+adapter.getItem(position));
            			}
            		} else {
            			txt_RecentLocation.setText(txt_RecentLocation.getText().toString()+"/"+adapter.getItem(position));
            		}
        			// The name is pushed after the text is built, so path_split and
        			// txt_RecentLocation stay in step before the new listing.
        			path_split.add(adapter.getItem(position));
        			UpdateDirInfo();
            	}
            }
        });
        
		txt_availableSpace = (TextView) findViewById(R.id.txt_availableSpace);
		txt_recordPath = (TextView) findViewById(R.id.txt_RecordPath);
		edit_allocateSpace = (EditText) findViewById(R.id.edit_allocateSpace);
		btn_folderBrowser = (Button) findViewById(R.id.btn_folderBrowser);
		btn_folderBrowser.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
				// pop up folder browser
            	folderPopupWindow.showAsDropDown(txt_recordPath);
            	btn_folderBrowser.setEnabled(false);
            	txt_RecentLocation.setText(txt_recordPath.getText().toString());
				UpdateDirInfo();
            }
        });
		
		btn_OK = (Button) findViewById(R.id.btn_OK);
		btn_OK.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// The allocation is in whole GiB, the same unit as space_available. Empty, zero
            	// and more than the free space are each refused before any request.
            	// The field takes digits only; Double.valueOf reads any number of them.
            	if (edit_allocateSpace.getText().toString().equals("")) {
    				new AlertDialog.Builder(SettingsRecordPath.this).setIcon(android.R.drawable.ic_dialog_info)
    						.setTitle(R.string.cInformation)
    						.setMessage(R.string.lblAllocateMustPostive)
    						.setPositiveButton(android.R.string.ok, null)
    						.show();
            	} else if (Double.valueOf(edit_allocateSpace.getText().toString()) == 0) {
    				new AlertDialog.Builder(SettingsRecordPath.this).setIcon(android.R.drawable.ic_dialog_info)
    						.setTitle(R.string.cInformation)
    						.setMessage(R.string.lblAllocateMustPostive)
    						.setPositiveButton(android.R.string.ok, null)
    						.show();
            	} else if (Double.valueOf(edit_allocateSpace.getText().toString()) > space_available) {
    				new AlertDialog.Builder(SettingsRecordPath.this).setIcon(android.R.drawable.ic_dialog_info)
    						.setTitle(R.string.cInformation)
    						.setMessage(R.string.lblAllocateTooMuch)
    						.setPositiveButton(android.R.string.ok, null)
    						.show();
            	} else {
					// The spinner stays up until message 1 reports the outcome.
					m_progressDialogLoading.setMessage(SettingsRecordPath.this.getString(R.string.lblSendindData)+"...");
					if (m_progressDialogLoading.isShowing() == false) {
						m_progressDialogLoading.show();
					}
            		Thread UpdateThread = new Thread(new Runnable() {
    					public void run() {
    						// The last argument is always "0". The path and allocation are read
    						// from the views when the worker runs.
    						String result = Common.m_pSDK.UpdateRecordPath(Path_OID, txt_recordPath.getText().toString(), edit_allocateSpace.getText().toString(), "0");
    						Message msg = m_handle.obtainMessage();
    						msg.what = 1;
    						
    						// Success needs both a "RowAffects" reply to the update and a notify
    						// reply equal to an empty unimsg element, case ignored. Anything else
    						// reports failure.
    						if (!result.contains("RowAffects")) {
    							msg.obj = SettingsRecordPath.this.getString(R.string.lblChangePathFailed);
    						} else {
    							if (Common.m_pSDK.NotifyUpdateRecordPath().equalsIgnoreCase("<unimsg></unimsg>")) {
        							msg.obj = SettingsRecordPath.this.getString(R.string.lblChangePathSuccess);
    							} else {
        							msg.obj = SettingsRecordPath.this.getString(R.string.lblChangePathFailed);
    							}
    						}
    						m_handle.sendMessage(msg);
        					
    					}
    				});
    				UpdateThread.start();
    			}
			}
		});
		
		try {
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		m_layoutStorageSize = (RelativeLayout)findViewById(R.id.layoutStorageSize);
    }
    
    /**
     * Worker threads reach the views only through this handler. Codes: 0 load result, 1 save
     * result, 2 folder list, 3 free space, 4 add-folder failure, 5 show spinner, 6 folder created,
     * 7 driver choice after reset.
     */
    private Handler m_handle = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					txt_recordPath.setText(recordPath);
					edit_allocateSpace.setText(allocateSpace);
					Log.d("RecordPath","LoadPathMessage = "+msg.obj);
					// "--" means onResume found no closing free-space tag. The fields are still
					// filled, and the reset path takes over with the spinner still showing.
					if (!((String)msg.obj).equalsIgnoreCase("--")) {
						// Bytes become whole GiB by three integer divisions. For example
						// "5368709120" gives 5, and anything under 1 GiB gives 0.
						space_available = (int)(Long.valueOf((String)msg.obj)/1024/1024/1024);
						txt_availableSpace.setText(String.valueOf(space_available)+"  ");
						
						if (m_progressDialogLoading.isShowing() == true) {
							m_progressDialogLoading.dismiss();
						}
						Common.storage_available = true;
					} else {
						txt_availableSpace.setText((String)msg.obj+"  ");
						resetDefaultPath();
					}
					break;
				case 1:
					if (m_progressDialogLoading.isShowing() == true) {
						m_progressDialogLoading.dismiss();
					}
					String showResult = (String)msg.obj;
					new AlertDialog.Builder(SettingsRecordPath.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.menu_RecordPath)
					.setMessage(showResult)
					.setPositiveButton(android.R.string.ok, null)
					.show();
					// Set after a success or a failure alike.
					Common.storage_available = true;
					break;
				case 2:
					adapter.clear();
					// The payload is the worker's own copy of m_DirList, so the adapter never
					// shares the SDK list.
					adapter.addAll((ArrayList<String>)msg.obj);
					if (m_progressDialogLoading.isShowing() == true) {
						m_progressDialogLoading.dismiss();
					}
					break;
				case 3:
					space_available = (int)(Long.valueOf((String)msg.obj)/1024/1024/1024);
					txt_availableSpace.setText(String.valueOf(space_available)+"  ");
					break;
				case 4:
					if (m_progressDialogLoading.isShowing() == true) {
						m_progressDialogLoading.dismiss();
					}
					new AlertDialog.Builder(SettingsRecordPath.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.lblAddFolder)
					.setMessage(R.string.lblAddFolderFailed)
					.setPositiveButton(android.R.string.ok, null)
					.show();
					break;
				case 5:
					m_progressDialogLoading.setMessage(SettingsRecordPath.this.getString(R.string.lblLoading)+"...");
					if (m_progressDialogLoading.isShowing() == false) {
						m_progressDialogLoading.show();
					}
					break;
				case 6:
					// Browses into the folder just created. path_split already holds its name.
					String addFolderPath = (String)msg.obj;
					txt_RecentLocation.setText(addFolderPath);
					UpdateDirInfo();
					break;
				case 7:
            		// With no driver at all, the only button closes the activity. The dialog
            		// cannot be cancelled, so nothing else is possible.
            		if (Common.m_pSDK.m_DriverList.size() == 0) {
	            		new AlertDialog.Builder(SettingsRecordPath.this)
	        			.setIcon(android.R.drawable.ic_dialog_info)
	        			.setTitle(R.string.menu_RecordPath)
	        			.setMessage(R.string.lblNeedSDCard)
	        			.setCancelable(false)
	        			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        				@Override
		        			public void onClick(DialogInterface dialog, int which) {
	        					finish();
	        				}
	        			})
	        			.show();
            		} else {
			    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SettingsRecordPath.this);
			    		alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
			    		alertBuilder.setTitle(R.string.lblChooseDriver);
			    		alertBuilder.setCancelable(false);
			    		alertBuilder.setSingleChoiceItems(driverAdapter, -1, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	txt_RecentLocation.setText(Common.m_pSDK.m_DriverList.get(which));
			                	// Unlike the browser's chooser, this choice also becomes the
			                	// record path, and drivers are not reloaded again.
			                	txt_recordPath.setText(Common.m_pSDK.m_DriverList.get(which));
			                	path_split.clear();
			    				path_split.add(Common.m_pSDK.m_DriverList.get(which));
			        			dialog.dismiss();
			    				UpdateDriver = false;
			    				UpdateSpace = true;
			    				UpdateDirInfo();
			                }
			            });
			    		alertBuilder.show();
            		}
            		// Dismissed on both branches, which ends the spinner left showing by the "--"
            		// case of message 0.
            		if (m_progressDialogLoading.isShowing() == true) {
						m_progressDialogLoading.dismiss();
					}
					break;
			}

		}
	};
	
	/**
	 * Lists the folders of txt_RecentLocation on a worker thread, refreshing drivers first or free
	 * space last when the flags ask. It ends with message 2, and message 3 comes before it when
	 * free space was read.
	 */
	private void UpdateDirInfo() {

		m_progressDialogLoading.setMessage(SettingsRecordPath.this.getString(R.string.lblLoading)+"...");
		if (m_progressDialogLoading.isShowing() == false) {
			m_progressDialogLoading.show();
		}
		Thread getDir = new Thread(new Runnable() {
			public void run() {
				if (UpdateDriver) {
					Common.m_pSDK.m_DriverList.clear();
					Common.m_pSDK.GetDrivers();
					UpdateDriver = false;
					path_split.clear();
					
					for (int i=0; i<Common.m_pSDK.m_DriverList.size(); i++) {
						// On builds whose version name contains "-STV", "/mnt/sdcard" is left out.
						// The i-- revisits the index that the removal shifted down.
						if (versionName.contains("-STV") && Common.m_pSDK.m_DriverList.get(i).equals("/mnt/sdcard")) {
							Common.m_pSDK.m_DriverList.remove(i);
							i--;
						}
						else {
							// The first driver found anywhere in the location becomes the root,
							// and the rest is split into folders with empty pieces skipped.
							// "/mnt/sdcard/rec/cam1" gives ["/mnt/sdcard", "rec", "cam1"].
							if (txt_RecentLocation.getText().toString().contains(Common.m_pSDK.m_DriverList.get(i))) {
								path_split.add(Common.m_pSDK.m_DriverList.get(i));
								String[] items;
								String substring = txt_RecentLocation.getText().toString().substring(Common.m_pSDK.m_DriverList.get(i).length());
								if (Common.m_pSDK.m_DriverList.get(i).contains(":"))
									 items = substring.split("\\\\");
								else
									 items = substring.split("/");
								
							    for (int j=0;j<items.length;j++) {
							    	if (items[j] != null && !items[j].equals("")) {
							    		path_split.add(items[j]);
							    	}
							    }
							    // Only one driver is used to rebuild path_split.
							    break;
							}
						}
					}
				}
				
				ArrayList<String> dirList;
				// One query at a time fills m_DirList; the list shown gets a copy.
				synchronized (Common.m_pSDK.m_DirList) {
					Common.m_pSDK.m_DirList.clear();
					// ".." is always entry 0, which the list click handler relies on.
					Common.m_pSDK.m_DirList.add("..");
					// Spaces in the path are sent as the numeric character reference &#32;.
					Common.m_pSDK.DirectoryInfo(txt_RecentLocation.getText().toString().replace(" ","&#32;"));
					dirList = new ArrayList<String>(Common.m_pSDK.m_DirList);
				}
				
				if (UpdateSpace) {
					String availabelSpace = Common.m_pSDK.AvailableFreeSpace(txt_RecentLocation.getText().toString());
					// When the closing tag is missing, Space stays "0". A reply such as
					// <AvailableFreeSpace>1073741824</AvailableFreeSpace> yields "1073741824",
					// which shows as 1 GiB.
					int start_index = availabelSpace.indexOf("<AvailableFreeSpace>")+"<AvailableFreeSpace>".length();
					int end_index = availabelSpace.indexOf("</AvailableFreeSpace>");
					String Space = "0";
					if (start_index != -1 && end_index != -1) {
						Space = availabelSpace.substring(start_index, end_index);
					}
					Message msg = m_handle.obtainMessage();
					msg.obj = Space;
					msg.what = 3;
					m_handle.sendMessage(msg);
					UpdateSpace = false;
				}
				// Sent after any message 3, so the free space is updated before the list replaces
				// the spinner.
				m_handle.sendMessage(m_handle.obtainMessage(2, dirList));
			}
		});
		getDir.start();
	}
	
	private void UpdateAvailableSpace() {
		
	}
    
    @Override
	protected void onResume() {
		super.onResume();

		m_progressDialogLoading.setMessage(SettingsRecordPath.this.getString(R.string.lblLoading)+"...");
		if (m_progressDialogLoading.isShowing() == false) {
			m_progressDialogLoading.show();
		}
		// Logs in first if the SDK is not yet initialised, then reloads the saved record paths
		// before choosing one.
		loadPathThread = new Thread(new Runnable() {
			public void run() {
				
				if (SDKInterface.isInit == false) {
					Common.m_pSDK.InitSDK();
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
				}
				Common.m_pSDK.m_RecordPathList.clear();
				Common.m_pSDK.LoadRecordPath();
				
				//pick the record path with smallest OID
				int min = 0;
				// Keeps the index of the smallest numeric OID. For OIDs "7", "3", "5", min ends at
				// 1. An empty list leaves recordPath as it was.
				for (int i=1; i<Common.m_pSDK.m_RecordPathList.size(); i++) {					
					RecordPathDetailInfo firstPath = Common.m_pSDK.m_RecordPathList.get(min);
					RecordPathDetailInfo comparePath = Common.m_pSDK.m_RecordPathList.get(i);
					if (Integer.valueOf(comparePath.OID).intValue() < Integer.valueOf(firstPath.OID).intValue()) {
						min = i;
					}
				}
				if (Common.m_pSDK.m_RecordPathList.size() > 0) {
					RecordPathDetailInfo Path = Common.m_pSDK.m_RecordPathList.get(min);
					Path_OID = Path.OID;
					recordPath = Path.RecordPath;
					allocateSpace = Path.AllocateSize;
				}
				String availabelSpace = Common.m_pSDK.AvailableFreeSpace(recordPath);
				int start_index = availabelSpace.indexOf("<AvailableFreeSpace>")+"<AvailableFreeSpace>".length();
				int end_index = availabelSpace.indexOf("</AvailableFreeSpace>");
				// "--" here, unlike "0" in UpdateDirInfo, so message 0 can tell an unreadable
				// reply apart and reset the path.
				String Space = "--";
				if (start_index != -1 && end_index != -1) {
					Space = availabelSpace.substring(start_index, end_index);
				}
				Message msg = m_handle.obtainMessage();
				msg.obj = Space;
				msg.what = 0;
				m_handle.sendMessage(msg);
			}
		});
		loadPathThread.start();
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// Reports activity start and stop to the analytics tracker to pair with onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Used when the saved path gave no free space: refreshes the drivers if they have not been
	 * loaded yet, lists the current location, and sends message 7 so the user must choose a
	 * driver.
	 */
	private void resetDefaultPath() {
		m_progressDialogLoading.setMessage(SettingsRecordPath.this.getString(R.string.lblLoading)+"...");
		if (m_progressDialogLoading.isShowing() == false) {
			m_progressDialogLoading.show();
		}
			
		Thread getDir = new Thread(new Runnable() {
			public void run() {
				if (UpdateDriver) {
					Common.m_pSDK.m_DriverList.clear();
					Common.m_pSDK.GetDrivers();
					UpdateDriver = false;
					path_split.clear();
					for (int i=0; i<Common.m_pSDK.m_DriverList.size(); i++) {
						if (versionName.contains("-STV") && Common.m_pSDK.m_DriverList.get(i).equals("/mnt/sdcard")) {
							Common.m_pSDK.m_DriverList.remove(i);
							i--;
						}
					}
				}
				// This listing is not copied into the adapter, because message 7 leads to a driver
				// pick that lists again through UpdateDirInfo.
				Common.m_pSDK.m_DirList.clear();
				Common.m_pSDK.m_DirList.add("..");
				Common.m_pSDK.DirectoryInfo(txt_RecentLocation.getText().toString().replace(" ","&#32;"));
				m_handle.sendEmptyMessage(7);
			}
		});
		getDir.start();
	}
}
