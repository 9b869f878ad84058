/*
 * Lists the alarm triggers held in the SDK's shared alarm list and lets the user add or delete
 * them. Each resume shows a progress dialog and starts refresh_trigger on a worker thread. That
 * thread logs in if needed, loads devices and alarm config, then posts code 99 so alarm_handler
 * can copy the PIR, DI, DO and video name lists that feed the add dialog. The SDK calls
 * OnGetDeviceList, which updates the list view once updateList is set. Add and delete run their
 * SDK calls on worker threads and report back to alarm_handler. Codes 1 and 3 (success) start a
 * new refresh, and codes 0 and 2 show a failure dialog.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.jaldanix.SDK.AlarmTrigger;
import net.jaldanix.SDK.CallBackFun;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;

public class SettingsTrigger extends Activity implements CallBackFun {
	private TriggerList_Adapter alarmList_Adapter;
	private ImageButton btn_add_trigger;
	private TextView m_txtMessage;
	private ListView lst_alarmList;
	private ProgressDialog m_progressDialogLoading;
	/**
	 * Static reference to the running activity, assigned in onCreate; it keeps pointing at this
	 * instance after it is destroyed.
	 */
	public static Context g_context;
	/**
	 * Set back to true after every broadcast this activity handles; nothing shown here sets it to
	 * false.
	 */
	public static boolean g_bAvailableToReceive = true;
	/**
	 * Handed to the SDK in refresh_trigger so that SDK callbacks such as OnGetDeviceList reach
	 * this activity.
	 */
	private CallBackFun callBackFun = this;

	/**
	 * These lists stay empty until alarm_handler processes code 99. Tapping add before the first
	 * refresh finishes therefore shows the "no trigger device" dialog.
	 */
	private ArrayList<String> pir_list = new ArrayList<String>();
	private ArrayList<String> di_list = new ArrayList<String>();
	private ArrayList<String> do_list = new ArrayList<String>();
	private ArrayList<String> video_list = new ArrayList<String>();

	/**
	 * Selections captured by the add dialog's OK button and read by the worker thread that calls
	 * CreateAlarmConfig.
	 */
	SDKInterface.Trigger_Type trigger_Type = null;
	SDKInterface.Action_Type action_Type = null;
	String DO_Status = "";
	String TriggerName = "";
	String TargetName = "";
	String DelayTime = "";

	private final MuseServiceReceiver1 receiver1 = new MuseServiceReceiver1();
	/**
	 * Set just before LoadAlarmConfig and cleared on first use, so that only one OnGetDeviceList
	 * callback after a refresh updates the screen.
	 */
	private boolean updateList = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_trigger);
		g_context = this;
		btn_add_trigger = (ImageButton) findViewById(R.id.btnAddTrigger);
		btn_add_trigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(SettingsTrigger.this);
				View alertview = inflater.inflate(R.layout.item_add_alarm, null);
				
				final ArrayAdapter<String> adpt_trigger_event = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
				final ArrayAdapter<String> adpt_trigger_device = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
				final ArrayAdapter<String> adpt_target_action = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
				final ArrayAdapter<String> adpt_target_device = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
				final ArrayAdapter<String> adpt_switch_status = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
				final ArrayAdapter<String> adpt_delay = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
				
				adpt_trigger_event.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adpt_target_action.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adpt_trigger_device.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adpt_target_device.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adpt_switch_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adpt_delay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				final Spinner spn_trigger_event = (Spinner) alertview.findViewById(R.id.spn_Trigger_event);
				final Spinner spn_trigger_device = (Spinner) alertview.findViewById(R.id.spn_Trigger_device);
				final Spinner spn_target_action = (Spinner) alertview.findViewById(R.id.spn_Target_action);
				final Spinner spn_target_device = (Spinner) alertview.findViewById(R.id.spn_Target_device);
				final Spinner spn_switch_status = (Spinner) alertview.findViewById(R.id.spn_Switch_status);
				final Spinner spn_delay = (Spinner) alertview.findViewById(R.id.spn_Delay_Time);
				
				// With neither DI nor PIR devices there is nothing to trigger from, so only an
				// information dialog is shown.
				if ((di_list.size() <= 0)&&(pir_list.size() <= 0)) {
					new AlertDialog.Builder(SettingsTrigger.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.cInformation)
					.setMessage(R.string.lblNoTriggerDevice)
					.setPositiveButton(android.R.string.ok, null).show();
				} else {
					// DI is added before PIR. When both exist, the event spinner ends up on PIR
					// (the last entry), while the device adapter briefly holds DI names followed
					// by PIR names until the listener below refills it.
					if (di_list.size() > 0) {
						adpt_trigger_event.add("DI");
						adpt_trigger_device.addAll(di_list);
						
						spn_trigger_event.setAdapter(adpt_trigger_event);
						spn_trigger_event.setSelection(0);
					}
					
					if (pir_list.size() > 0) {
						adpt_trigger_event.add("PIR");
						
						adpt_trigger_device.addAll(pir_list);
						
						spn_trigger_event.setAdapter(adpt_trigger_event);
						spn_trigger_event.setSelection(adpt_trigger_event.getCount() - 1);
					}
					
					// Clears the device adapter and refills it from the list that matches the
					// chosen event. The OK handler depends on this, because it turns the selected
					// position back into a name through that same list.
					spn_trigger_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							adpt_trigger_device.clear();
							
							if(spn_trigger_event.getSelectedItem().toString().equals("DI")) {
								adpt_trigger_device.addAll(di_list);
								adpt_trigger_device.notifyDataSetChanged();
							} else if(spn_trigger_event.getSelectedItem().toString().equals("PIR")) {
								adpt_trigger_device.addAll(pir_list);
								adpt_trigger_device.notifyDataSetChanged();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					
					spn_trigger_device.setAdapter(adpt_trigger_device);
					spn_trigger_device.setSelection(0);
					
					
					// The dialog opens only if at least one target type (switch outputs or video
					// channels) exists.
					if ((do_list.size() > 0) || (video_list.size() > 0)) {
						if (do_list.size() > 0) {
							adpt_target_action.add("Switch");
							spn_target_action.setAdapter(adpt_target_action);
							spn_target_action.setSelection(0);

							adpt_target_device.addAll(do_list);
						} 
						
						// Same pattern as the trigger side: when both types exist, Record becomes
						// the initial action and the target adapter holds DO names followed by
						// video names until the action listener refills it.
						if (video_list.size() > 0) {
							adpt_target_action.add("Record");
							spn_target_action.setAdapter(adpt_target_action);
							spn_target_action.setSelection(adpt_target_action.getCount() - 1);

							adpt_target_device.addAll(video_list);
						}
						
						spn_target_device.setAdapter(adpt_target_device);
						spn_target_device.setSelection(0);
						
						// Switch shows DO names and enables the on/off and delay spinners. Record
						// shows video names and disables them, although their values are still
						// sent.
						spn_target_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								adpt_target_device.clear();

								if(spn_target_action.getSelectedItem().toString().equals("Switch")) {
									adpt_target_device.addAll(do_list);
									adpt_target_device.notifyDataSetChanged();
									spn_switch_status.setEnabled(true);
									spn_delay.setEnabled(true);	
								} else if(spn_target_action.getSelectedItem().toString().equals("Record")) {
									adpt_target_device.addAll(video_list);
									adpt_target_device.notifyDataSetChanged();
									spn_switch_status.setEnabled(false);
									spn_delay.setEnabled(false);	
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					
						// The order matters: position 0 is turned into "ON" and position 1 into
						// "OFF" in the OK handler.
						adpt_switch_status.add(getString(R.string.lblturnON));
						adpt_switch_status.add(getString(R.string.lblturnOFF));
						spn_switch_status.setAdapter(adpt_switch_status);
						spn_switch_status.setSelection(0);
						

						// Delay choices are 0 through 10, then 15, 20, 30 and 60, for 15 entries
						// in all. The chosen text is sent as-is.
						for(int i = 0; i < 11; i++){
							adpt_delay.add(String.valueOf(i));
						}
						adpt_delay.add("15");
						adpt_delay.add("20");
						adpt_delay.add("30");
						adpt_delay.add("60");
						spn_delay.setAdapter(adpt_delay);
						spn_delay.setSelection(0);
						
						AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(
								SettingsTrigger.this);
						settingAlertDialog.setView(alertview);
						settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
						settingAlertDialog.setTitle(R.string.lblAddTriger);
						settingAlertDialog.setCancelable(false);
		
						// Reads every spinner on the UI thread before starting the worker, so the
						// worker uses only the copied fields.
						settingAlertDialog.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showProgressDialog(R.string.lblSendindData);
										DelayTime = spn_delay.getSelectedItem().toString();
										// Defaults to DO in case neither action label matches.
										action_Type = SDKInterface.Action_Type.DO;
		
										if (spn_trigger_event.getSelectedItem().toString().equals("DI")) {
											trigger_Type = SDKInterface.Trigger_Type.DI;
											// The name is looked up by position in the event's
											// list, not taken from the spinner text. For example,
											// with event PIR, pir_list ["A","B"] and the second
											// entry selected, the position is 1 and TriggerName is
											// "B".
											TriggerName = di_list.get(spn_trigger_device.getSelectedItemPosition());
										} else if (spn_trigger_event.getSelectedItem().toString().equals("PIR")) {
											trigger_Type = SDKInterface.Trigger_Type.PIR;
											TriggerName = pir_list.get(spn_trigger_device.getSelectedItemPosition());
										}
										
										if (spn_target_action.getSelectedItem().toString().equals("Switch")) {
											action_Type = SDKInterface.Action_Type.DO;
										} else if (spn_target_action.getSelectedItem().toString().equals("Record")) {
											action_Type = SDKInterface.Action_Type.RECORD;
										}
										
										if (spn_switch_status.getSelectedItemPosition() == 0) {
											DO_Status = "ON";
										} else if (spn_switch_status.getSelectedItemPosition() == 1) {
											DO_Status = "OFF";
										}
										
										// Unlike TriggerName, the target name is taken directly
										// from the selected spinner text.
										TargetName = spn_target_device.getSelectedItem().toString();


										// The SDK call runs off the main thread. A reply
										// containing "OID" counts as success (code 3, which
										// refreshes the list); anything else is code 2, which
										// shows the add-failed dialog.
										Thread m_Thread = new Thread(new Runnable() {

											@Override
											public void run() {
												String result = Common.m_pSDK.CreateAlarmConfig(trigger_Type, TriggerName, action_Type, TargetName, DO_Status, DelayTime);

												Message msg = alarm_handler.obtainMessage();
												msg.obj = result;
												if (result.contains("OID")) {
													msg.what = 3;
												} else {
													msg.what = 2;
												}
												alarm_handler.sendMessage(msg);
											}
										});
										m_Thread.start();
									}
								});
		
								settingAlertDialog.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {
											}
										});
								settingAlertDialog.show();
							
						
					} else {
						new AlertDialog.Builder(SettingsTrigger.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.cInformation)
						.setMessage(R.string.lblNoTargetDevice)
						.setPositiveButton(android.R.string.ok, null).show();
					}
				}
			}
		});
		
		
		m_txtMessage = (TextView) findViewById(R.id.txt_message);
		m_txtMessage.setVisibility(View.GONE);
		lst_alarmList = (ListView) findViewById(R.id.list_trigger);
		// The adapter wraps the SDK's shared alarm list itself, so a refresh that refills that
		// list only needs notifyDataSetChanged.
		alarmList_Adapter = new TriggerList_Adapter(this,
				R.layout.item_trigger_list, Common.m_pSDK.m_AlarmList, touchViewListener);
		lst_alarmList.setAdapter(alarmList_Adapter);

		// One progress dialog is reused for both loading and sending; showProgressDialog changes
		// its message only when it is not already visible.
		m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogLoading.setMessage(getString(R.string.lblLoading) + "...");
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("SettingsTrigger", "onResume()");
		// The progress dialog is closed by whichever comes first: alarm_handler handling any
		// message (including 99) or OnGetDeviceList after the refresh.
		showProgressDialog(R.string.lblLoading);
		refresh_trigger();
		// Broadcasts are received only while the activity is resumed; onPause unregisters the
		// receiver to match this call.
		registerReceiver(receiver1, new IntentFilter("eLook iNVR Tools"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("SettingsTrigger", "onDestroy()");
		// Empties the shared alarm list so it does not keep this screen's entries after the
		// activity ends.
		Common.m_pSDK.m_AlarmList.clear();
	}

	public void delete_trigger( int position) {
		// The position indexes the shared alarm list. Entries whose OID is empty cannot be deleted
		// and are ignored without any dialog.
		final AlarmTrigger alarmTrigger = Common.m_pSDK.m_AlarmList.get(position);
		if (!alarmTrigger.OID.equals("")) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.cInformation)
					.setMessage(R.string.lblDeleteAlarmConfirm)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showProgressDialog(R.string.lblSendindData);
									Thread m_thThread = new Thread(
											new Runnable() {
												@Override
												public void run() {
													String result = Common.m_pSDK
															.DeleteAlarmConfig(
																	alarmTrigger.OID,
																	alarmTrigger.TriggerOID);
													Message msg = alarm_handler
															.obtainMessage();
													msg.obj = result;
													// A reply containing "RowAffects" counts as success
													// (code 1, which refreshes the list); anything else
													// is code 0, the delete-failed dialog.
													if (result.contains("RowAffects")) {
														msg.what = 1;
													} else {
														msg.what = 0;
													}

													alarm_handler.sendMessage(msg);
												}
											});
									m_thThread.start();
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	/**
	 * Runs every network load on one background thread and ends by posting code 99 to the handler
	 * on the main thread.
	 */
	private void refresh_trigger() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reinitializes the SDK and logs in again with the stored server address and
				// credentials when it reports not being initialized.
				if (!SDKInterface.isInit) {
					Common.m_pSDK.InitSDK();
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP,
							Common.m_pSDK.m_nServerPort,
							Common.m_pSDK.m_szUserID,
							Common.m_pSDK.m_szUserPwd);
				}
				Common.m_pSDK.SetCallBack(callBackFun);

				// Rebuilds the adapter on the UI thread when it is null, because views can only be
				// touched on that thread.
				if (alarmList_Adapter == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alarmList_Adapter = new TriggerList_Adapter(SettingsTrigger.this,
									R.layout.item_trigger_list, Common.m_pSDK.m_AlarmList, 
									touchViewListener);
									lst_alarmList.setAdapter(alarmList_Adapter);
						}
					});
				}
				// A value of 0 means the supported count has not been loaded yet. The count is
				// parsed from between the MaxVideo tags. For "<MaxVideo>16</MaxVideo>", start =
				// 0+10 = 10 and end = 12, giving 16. If the tags are missing, start = -1+10 = 9
				// and end = -1, so the fallback of 4 is used; an empty reply also gives 4.
				if (Common.m_pSDK.m_nDeviceSupport == 0) {
					String maxVideo = Common.m_pSDK.LoadMaxCount();
					if (maxVideo.equals("")) {
						Common.m_pSDK.m_nDeviceSupport = 4;
					} else {
						int start_position = maxVideo.indexOf("<MaxVideo>")
								+ "<MaxVideo>".length();
						int end_position = maxVideo.indexOf("</MaxVideo>");
						if (start_position < end_position) {
							Common.m_pSDK.m_nDeviceSupport = Integer
									.valueOf(maxVideo.substring(start_position,
											end_position));
						} else {
							Common.m_pSDK.m_nDeviceSupport = 4;
						}
					}
				}
				// Devices and their details load before the flag is set, so only the device-list
				// callback that follows LoadAlarmConfig updates the screen.
				Common.m_pSDK.LoadDeviceList();
				Common.m_pSDK.LoadDeviceDetail();
				updateList = true;
				Common.m_pSDK.LoadAlarmConfig();
				Message msg = alarm_handler.obtainMessage();
				msg.what = 99;
				alarm_handler.sendMessage(msg);
			}
		});
		mThread.start();
	}

	@Override
	public void OnGetDeviceList() {
		// Decides from the alarm list size whether to show the empty-state message or the list,
		// then closes the progress dialog.
		if (updateList) {
			updateList = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Common.m_pSDK.m_AlarmList.size() == 0) {
						m_txtMessage.setVisibility(View.VISIBLE);
						lst_alarmList.setVisibility(View.GONE);
					} else {
						m_txtMessage.setVisibility(View.GONE);
						lst_alarmList.setVisibility(View.VISIBLE);
					}
					Log.d("SettingsTrigger",
							"Alarm List Size = "
									+ Common.m_pSDK.m_AlarmList.size());
					alarmList_Adapter.notifyDataSetChanged();
					closeProgressDialog();
				}
			});
		}
	}

	@Override
	public void OnGetIOList() {

	}

	@Override
	public void OnFocesPlayView(CameraDetailInfo pDevice) {

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. It closes the progress dialog for every code.
	 */
	public Handler alarm_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str_msg = (String) msg.obj;
			String showResule = "";
			closeProgressDialog();
			switch (msg.what) {
				case 0:
					showResule = getString(R.string.lblDeleteAlarmFailed);
					break;
				case 1:
					refresh_trigger();
					break;
				case 2:
					showResule = getString(R.string.lblAddAlarmFailed);
					break;
				case 3:
					refresh_trigger();
					break;
				case 99:
					// Replaces the four name lists with those returned by the SDK; the next add
					// dialog builds its spinners from them.
					pir_list = Common.m_pSDK.getPIRList();
					di_list = Common.m_pSDK.getDIList();
					do_list = Common.m_pSDK.getDOList();
					video_list = Common.m_pSDK.getVideoList();
					break;
				default:
					break;
			}
			
			// Only the two failure codes (0 for delete, 2 for add) show a dialog. The success
			// codes show nothing because the refresh they start updates the list.
			if ((msg.what == 0) || (msg.what == 2)) {
				new AlertDialog.Builder(SettingsTrigger.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.cInformation)
					.setMessage(showResule)
				 	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			}
		}
	};

	/**
	 * Posts to the UI thread so worker threads can call it. If the dialog is already showing, its
	 * message is left unchanged.
	 */
	private void showProgressDialog(final int _msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (m_progressDialogLoading.isShowing() == false) {
					m_progressDialogLoading.setMessage(getString(_msg) + "...");
					m_progressDialogLoading.show();
				}
			}
		});
	}

	private void closeProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (m_progressDialogLoading.isShowing()) {
					m_progressDialogLoading.dismiss();
				}
			}
		});
	}

	private class MuseServiceReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A "delete_trigger" action carries the alarm list position as text in "option". The
			// position is trimmed and parsed, and it is used only when it lies between 0 and the
			// list size minus one. Text that is not a number is logged and skipped.
			String action = intent.getStringExtra("action");
			String option = intent.getStringExtra("option");
			Log.i("", "BroadcastReceiver : str1=" + action + ", str2=" + option);
			if ("delete_trigger".equals(action) && option != null) {
				try {
					int position = Integer.parseInt(option.trim());
					if (position >= 0 && position < Common.m_pSDK.m_AlarmList.size()) {
						delete_trigger(position);
					}
				} catch (NumberFormatException e) {
					Log.w("SettingsTrigger", "Invalid trigger position: " + option);
				}
			}
			g_bAvailableToReceive = true;
		}// onReceive()
	}

	/**
	 * Passed to each list row. A press (ACTION_DOWN) calls performClick and consumes the event;
	 * every other action returns false and is not consumed.
	 */
	private View.OnTouchListener touchViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.performClick();
				Log.d("SettingTrigger", "OnTouch, view = " + v);
				result = true;
				break;
			default:
				result = false;
			}
			return result;
		}
	};
}
