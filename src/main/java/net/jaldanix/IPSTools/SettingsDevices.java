/*
 * Lists the server's cameras and IO devices and lets the user rename, reconfigure or delete them,
 * sharing all device state through Common.m_pSDK. onResume starts a worker that logs in if needed,
 * settles the slot count, checks recording storage, then loads details, alarms and the device list
 * with updateDeviceInfo set. The registered list callback, OnGetDeviceList, then pads the shared
 * device array to the slot count and builds one row per entry in layout_test. It also fills each
 * camera's codec and resolution choices from its detail XML. Delete and modify run SDK calls on
 * worker threads and post replies to handler, while the relink button chains a Relink job and a
 * QueryCamera job through ProcessThread and CallBack_Handler.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.jaldanix.SDK.AlarmTrigger;
import net.jaldanix.SDK.CallBackFun;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.CameraNode_Info;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.DeviceDetailInfo;
import net.jaldanix.SDK.ProcessingThread.ENUM_THREADSTATE;
import net.jaldanix.SDK.ProcessingThread.ENUM_THREADTYPE;
import net.jaldanix.SDK.RecordPathDetailInfo;
import net.jaldanix.SDK.SDKInterface;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Registers itself with the SDK as the CallBackFun; of the three callbacks only OnGetDeviceList
 * does any work here.
 */
public class SettingsDevices extends Activity implements CallBackFun{
	/**
	 * Set in onCreate; handler checks isFinishing on it before showing a result dialog.
	 */
	public static Activity act_SettingsDevice = null;
	private ListView camera_ListView;
	private CallBackFun callBackFun;
	private Thread LoadDevive_thread;
	private ProgressDialog m_progressDialogLoading;
	/**
	 * Number of real entries before blank slots are added in OnGetDeviceList; passed on as the
	 * "VedioNumber" extra to the search and add screens.
	 */
	private int camera_number;
	/**
	 * Created once, on the UI thread, over the shared m_DeviceDetailArray; handler calls
	 * notifyDataSetChanged on it for every message, while OnGetDeviceList hides its list view and
	 * builds the visible rows into layout_test.
	 */
	private Camera_Adapter camera_Adapter;
	private ImageButton btn_search;
	private ImageButton btn_Add_Device;
	
	private Button btn_relink;
	private LinearLayout layout_relink;
	private TextView txt_relink_describe;
	
	//create use for easy get camea list
	private LinearLayout layout_test;
	private View[] cameraViews;
	private TextView[] cameraName;
	private TextView[] cameraIP;
	private Button[] deleteButtons;
	private Button[] modifyButtons;
	private Button[] addButtons;
	
	private Context m_context = null;
	private Tracker m_tracker = null;
	/**
	 * Given to the tracker as a percentage, so 100.0 keeps every hit.
	 */
	private double m_dSampleRate = 100.0d;
	/**
	 * The latest relink job; CallBack_Handler reads its TYPE and STATE, so Active_Thread assigns
	 * it before starting the thread.
	 */
	public ProcessThread m_ExecThread = null;
	/**
	 * Holds the running job's type name and serves as the bundle key for its result state.
	 */
	private String CB_TAG = "";
	
	/**
	 * One instance is handed to every camera's parser, and each camera's encodeList and
	 * ResolutionList are read back from it right after that camera's parse.
	 */
	private DecodeResolution decodeResolution = new DecodeResolution();
	private List<DecodeResolution> cameraDetailResolutions = new ArrayList<DecodeResolution>();
	/**
	 * Set just before LoadDeviceList and cleared by OnGetDeviceList, so only list callbacks that
	 * follow a load from this screen rebuild the rows.
	 */
	private boolean updateDeviceInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_devices);
		
		m_context = this;
		
		// The tracker is fetched only after the context is set on the EasyTracker instance.
		EasyTracker.getInstance().setContext(m_context);
        m_tracker = EasyTracker.getTracker();
		
		// sampling rate which will be used to probability these events are sent to the server
		m_tracker.setSampleRate(m_dSampleRate);
		
		// campaign is used to track where a user comes from.
		Intent intent0 = getIntent();
		Uri data = intent0.getData();
		if(data!=null)
		{
			// A link with utm_source sets the campaign from the whole URI; a referrer parameter is used
			// only when utm_source is absent.
			if(data.getQueryParameter("utm_source") != null)
			{
				EasyTracker.getTracker().setCampaign(data.toString());
			}
			else if(data.getQueryParameter("referrer")!=null)
			{
				EasyTracker.getTracker().setReferrer(data.getQueryParameter("referrer"));
			}
		}
		
		act_SettingsDevice = this;
		// Kept so the worker in refreshCameraList can register this activity with the SDK.
		callBackFun = this;
		camera_ListView = (ListView) findViewById(R.id.list_device);
		// Touch-down on the list performs a click at once; see touchViewListener.
		camera_ListView.setOnTouchListener(touchViewListener);
		btn_search = (ImageButton)findViewById(R.id.butSearch);
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsDevices.this, CameraListActivity.class);
				// Passes the count of real devices, not the padded slot count.
				intent.putExtra("VedioNumber", camera_number);
				SettingsDevices.this.startActivity(intent);
			}
		});
		btn_Add_Device = (ImageButton) findViewById(R.id.btnAddDevice);
		btn_Add_Device.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsDevices.this, AddDevice.class);
				intent.putExtra("VedioNumber", camera_number);
				SettingsDevices.this.startActivity(intent);
			}
		});
		// The add button is wired but hidden from the start.
		btn_Add_Device.setVisibility(View.GONE);
		// One progress dialog serves loading, update, delete and relink; each path shows it only
		// if it is not already showing, and the handlers dismiss it.
		m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		m_progressDialogLoading.setMessage(getString(R.string.lblLoading)+"...");
		// loading dialog is not cancelled by clicking outside
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
		
		btn_relink = (Button)findViewById(R.id.btn_relink);
		btn_relink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown here and dismissed by CallBack_Handler when either job fails or when the
				// follow-up QueryCamera job completes.
				m_progressDialogLoading.show();
				Active_Thread(ENUM_THREADTYPE.Relink);
			}
		});
		layout_relink = (LinearLayout)findViewById(R.id.layout_relink);
		txt_relink_describe = (TextView)findViewById(R.id.txt_describe_relink);
		
		// Container that OnGetDeviceList empties and refills with one inflated row per device
		// entry.
		layout_test = (LinearLayout)findViewById(R.id.layout_test);
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, such as after the search or add screens, so the
		// relink panel and the list are rebuilt each time.
		check_Relink();
		refreshCameraList();
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Shows the loading dialog and reloads everything on a worker. The dialog is closed when
	 * OnGetDeviceList finishes and sends its empty message to handler.
	 */
	private void refreshCameraList()
	{
		
		// Relink may already have shown the dialog.
		if(!m_progressDialogLoading.isShowing()){
			m_progressDialogLoading.show();
		}
		
		LoadDevive_thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Initialisation and login run only while SDKInterface.isInit is false, using the
				// server address and credentials stored on the SDK object.
				if(!SDKInterface.isInit){
					Common.m_pSDK.InitSDK();
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
				}
				// set call back function
				Common.m_pSDK.SetCallBack(callBackFun);
				
				// setAdapter touches views, so the adapter is built on the UI thread, and only the
				// first time.
				if(camera_Adapter == null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							camera_Adapter = new Camera_Adapter(SettingsDevices.this,R.layout.item_camera,Common.m_pSDK.m_DeviceDetailArray, touchViewListener);
							camera_ListView.setAdapter(camera_Adapter);
						}
					});
				}
				// Polls once a second until interrupt_searchcamera is cleared; while it stays set,
				// nothing below runs and the loading dialog stays up.
				while(Common.m_pSDK.interrupt_searchcamera)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A slot count of 0 means it is not yet known, so it is fetched only once per SDK
				// object.
				if(Common.m_pSDK.m_nDeviceSupport == 0)
				{
					String maxVideo = Common.m_pSDK.LoadMaxCount();
					
					if(!maxVideo.equals("")){
						int start_position = -1;
						int end_position = -1;
						// indexOf plus the tag length, 10, points past the opening tag:
						// "<MaxVideo>8</MaxVideo>" gives start 10 and end 11, so the count is 8. A
						// missing tag gives start 9 and end -1, and an empty value gives start 10
						// and end 10; both fall back to 4. Non-numeric text makes Integer.valueOf
						// throw on this worker.
						start_position =  maxVideo.indexOf("<MaxVideo>") + "<MaxVideo>".length();
						end_position =  maxVideo.indexOf("</MaxVideo>");
						if(start_position < end_position)
							Common.m_pSDK.m_nDeviceSupport = Integer.valueOf(maxVideo.substring(start_position, end_position));
						else
							Common.m_pSDK.m_nDeviceSupport = 4;
					}else
					{
						Common.m_pSDK.m_nDeviceSupport = 4;
					}
					
				}
				//check storage can be used or not and keep in Common.storage_available
				Common.m_pSDK.m_RecordPathList.clear();
				Common.m_pSDK.LoadRecordPath();
				// Picks the path whose OID is numerically smallest: OIDs "7", "3", "5" leave min
				// at index 1. A non-numeric OID makes Integer.valueOf throw.
				int min = 0;
				for(int i = 1 ; i < Common.m_pSDK.m_RecordPathList.size() ; i++)
				{
					RecordPathDetailInfo _min_OID = Common.m_pSDK.m_RecordPathList.get(min);
					RecordPathDetailInfo _compare_OID = Common.m_pSDK.m_RecordPathList.get(i);

					int old = Integer.valueOf(_compare_OID.OID).intValue();
					int min_temp = Integer.valueOf(_min_OID.OID).intValue();
					if(old < min_temp)
						min = i;
				}
				String availabelSpace = "";
				// With no record paths, availabelSpace stays "" and storage is marked unavailable
				// below.
				if(Common.m_pSDK.m_RecordPathList.size() > 0)
				{
					RecordPathDetailInfo Path = Common.m_pSDK.m_RecordPathList.get(min);
					String RecordPath = Path.RecordPath;
					availabelSpace = Common.m_pSDK.AvailableFreeSpace(RecordPath);
				}
						

				// Adding the tag length, 20, means start_index is 19 rather than -1 when the
				// opening tag is missing, so storage_available depends on whether the closing tag
				// is found. For an empty reply end_index is -1 and the result is false.
				int start_index = availabelSpace.indexOf("<AvailableFreeSpace>") + "<AvailableFreeSpace>".length();
				int end_index = availabelSpace.indexOf("</AvailableFreeSpace>");
			 	if(start_index  != -1 && end_index != -1)
			 	{
			 		Common.storage_available = true;
			 	}
			 	else
			 		Common.storage_available = false;
				// updateDeviceInfo must be true before LoadDeviceList, or OnGetDeviceList ignores
				// the resulting callback.
				Common.m_pSDK.LoadDeviceDetail();

				Common.m_pSDK.LoadAlarmConfig();
				updateDeviceInfo = true;
				Common.m_pSDK.LoadDeviceList();				

			}
		});
		// Cleared on the UI thread before the worker starts, so rows from the previous load are
		// not carried into the new one.
		Common.m_pSDK.m_DeviceDetailArray.clear();
		LoadDevive_thread.start();
	}
	
	/**
	 * The relink panel is shown only when Common.used_streaming is set. The plain description
	 * becomes a clickable link text only when the first node's HLS value is non-empty.
	 */
	private void check_Relink()
	{
		if(Common.used_streaming)
		{
			layout_relink.setVisibility(View.VISIBLE);
			// for describe
			txt_relink_describe.setText(getString(R.string.lbl_describe_relink));
			ArrayList<CameraNode_Info> node_Infos = Common.m_pSDK.Get_DeviceArrayList();
			if(node_Infos.size() != 0)
			{
				if(!node_Infos.get(0).HLS.equalsIgnoreCase(""))
				{
					// Built from the server IP with port 8888 and rendered as an HTML anchor;
					// LinkMovementMethod makes it tappable.
					String dynamicUrl = "http://"+Common.m_pSDK.m_szServerIP+":8888";
					String linkedText = getString(R.string.lbl_describe_relink) + " " + getString(R.string.lbl_describe_relink2)+
							" "+String.format("<a href=\"%s\">%s</a> ", dynamicUrl,dynamicUrl);
					txt_relink_describe.setText(Html.fromHtml(linkedText));  
					txt_relink_describe.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}
		else
		{
			layout_relink.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Rebuilds the rows only when updateDeviceInfo is set, clearing the flag first. Pads the
	 * shared array, posts the row building to the UI thread, then parses each camera's detail XML
	 * on the calling thread. The posted rows run later, but their dialogs read the parsed fields
	 * only when clicked.
	 */
	@Override
	public void OnGetDeviceList() {
		if(updateDeviceInfo)
		{	
			updateDeviceInfo = false;
			// Hides the list view and removes the old rows before new ones are added.
			runOnUiThread(new Runnable() {
						
				@Override
				public void run() {
					camera_ListView.setVisibility(View.GONE);
					layout_test.removeAllViews();
				}
			});
			// Counted before padding, so it holds only entries the server returned.
			camera_number = Common.m_pSDK.m_DeviceDetailArray.size();
			// Pads with empty CameraDetailInfo entries up to the supported count: 2 cameras with
			// support 4 add blanks at indices 2 and 3. If there are already more entries than
			// supported, none are added.
			while(Common.m_pSDK.m_DeviceDetailArray.size() < Common.m_pSDK.m_nDeviceSupport)
			{
				Common.m_pSDK.m_DeviceDetailArray.add(new CameraDetailInfo());
			}
			// IO devices are appended after the padding, so in this path they follow the camera
			// slots.
			for(int i =0;i < Common.m_pSDK.m_IO_DeviceList.size() ; i++)
				Common.m_pSDK.m_DeviceDetailArray.add(Common.m_pSDK.m_IO_DeviceList.get(i));
			
			// Row views must be created on the UI thread; one row is inflated per array entry,
			// padding and IO devices included.
			runOnUiThread(new Runnable() {
						
				@Override
				public void run() {
					for(int i=0;i<Common.m_pSDK.m_DeviceDetailArray.size();i++)
					{
						View customView = LayoutInflater.from(SettingsDevices.this).inflate(R.layout.item_camera, layout_test, false);
						final TextView cameraNameTextView = (TextView)customView.findViewById(R.id.camera_name);
						final TextView cameraIPTextView = (TextView)customView.findViewById(R.id.camera_ip);
						final Button btnDelete = (Button)customView.findViewById(R.id.btnDelete);
						final Button btnModify = (Button)customView.findViewById(R.id.btnModify);
						final Button btnAddDevice = (Button)customView.findViewById(R.id.btnAddRTSP);
						btnAddDevice.setVisibility(View.GONE);
						final CameraDetailInfo detailInfo = Common.m_pSDK.m_DeviceDetailArray.get(i);
						btnDelete.setOnTouchListener(touchViewListener);
						btnModify.setOnTouchListener(touchViewListener);
						// An entry with an empty name and an empty IP is a blank slot. Only slot 0
						// shows the no-camera advice, and blank slots get no buttons.
						if(detailInfo.DeviceName.equals("") && detailInfo.NetworkIP.equals(""))
						{
							// Set camera slot to null and not displays current actual number of camera
							if(i == 0)
							{
								cameraNameTextView.setText(R.string.lblNoCamera);
								cameraIPTextView.setText(R.string.lblNoCamera2_advice);
							}
							else{
								cameraNameTextView.setText("");
								cameraIPTextView.setText("");
							}
							btnDelete.setVisibility(View.GONE);
							btnModify.setVisibility(View.GONE);
							btnAddDevice.setVisibility(View.GONE);
						}
						else
						{
							// "Recording" is appended unless SchdRecordMethod is "0" or DeviceKey
							// is "601".
							if(detailInfo.SchdRecordMethod.equals("0") || detailInfo.DeviceKey.equals("601")){
								cameraNameTextView.setText(detailInfo.DeviceName);
							}else{
								cameraNameTextView.setText(detailInfo.DeviceName+" "+getString(R.string.lblRecoding));
							}
							cameraIPTextView.setText(detailInfo.NetworkIP);
							btnDelete.setVisibility(View.VISIBLE);
							// Entries with DeviceKey "601" can be deleted but not modified.
							if(detailInfo.DeviceKey.equals("601")){
								btnModify.setVisibility(View.GONE);
							}else{
								btnModify.setVisibility(View.VISIBLE);
							}
							btnAddDevice.setVisibility(View.GONE);
						}
						// Asks for confirmation, then deletes on a worker and reports through
						// handler with what 1.
						btnDelete.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								final CameraDetailInfo detailInfo_temp = detailInfo;
								new AlertDialog.Builder(SettingsDevices.this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(R.string.cInformation)
				    			.setMessage(R.string.lblDeleteCameraConfirm)
				    			.setPositiveButton(android.R.string.ok, 
				    					new DialogInterface.OnClickListener() {
					
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if(!m_progressDialogLoading.isShowing()){
													m_progressDialogLoading.show();
												}
												Thread thread = new Thread(new Runnable() {
												@Override
												public void run() {
													String res = "";
													// Alarm triggers tied to the device are removed
													// before the device itself.
													deleteEAS(detailInfo_temp);
													// Three delete paths: DeviceKey "601" copies OID
													// into DeviceOID and calls DeleteDevice with "102";
													// DeviceNode "1" calls DeleteDevice with "321";
													// anything else calls DeleteVideo.
													if(detailInfo_temp.DeviceKey.equals("601"))
													{
														detailInfo_temp.DeviceOID = detailInfo_temp.OID;
														res = Common.m_pSDK.DeleteDevice(detailInfo_temp, "102");
													}
													else
													{
														if(detailInfo_temp.DeviceNode.equals("1"))
														{
															res = Common.m_pSDK.DeleteDevice(detailInfo_temp, "321");
														}
														else
															res = Common.m_pSDK.DeleteVideo(detailInfo_temp);														
													}
													// what 1 tells handler to word the result as a
													// delete.
													Message msg = handler.obtainMessage();
													msg.obj = res;
													msg.what = 1;
													handler.sendMessage(msg);
												}
												});
												thread.start();
								            }
													
							    			 }).setNegativeButton(android.R.string.cancel, null).show();
								
							}
			            	
			            });
						// Opens an edit dialog with a name field, a recording checkbox and codec
						// and resolution spinners for the R, D and L channels, all filled from
						// this row's entry.
						btnModify.setOnClickListener(new Button.OnClickListener() {
			            	
							@Override
							public void onClick(View v) {
								Log.d("CameraAdapter", "Modify Click." );
									LayoutInflater inflater = LayoutInflater.from(SettingsDevices.this);
									View alertview = inflater.inflate(R.layout.edit_camera, null);
									final EditText cameraName = (EditText)alertview.findViewById(R.id.txt_cameraName);
									final CheckBox chk_recodeVideo = (CheckBox)alertview.findViewById(R.id.chk_videoRecoding);
									final TextView txt_notify = (TextView)alertview.findViewById(R.id.txt_notify_no_storage_device);
									final TextView txt_video_R = (TextView)alertview.findViewById(R.id.R_video_txt);
									final TextView txt_video_D = (TextView)alertview.findViewById(R.id.D_video_txt);
									final TextView txt_video_L = (TextView)alertview.findViewById(R.id.L_video_txt);
									
									
									final Spinner spn_encode_R = (Spinner)alertview.findViewById(R.id.record_v_type);
									final Spinner spn_encode_D = (Spinner)alertview.findViewById(R.id.v_type);
									final Spinner spn_encode_L = (Spinner)alertview.findViewById(R.id.v_mobile_type);
									
									final Spinner spn_resolution_R = (Spinner)alertview.findViewById(R.id.record_v_resolution);
									final Spinner spn_resolution_D = (Spinner)alertview.findViewById(R.id.v_resolution);
									final Spinner spn_resolution_L = (Spinner)alertview.findViewById(R.id.v_mobile_resolution);
									
									final CameraDetailInfo detailInfo_temp = detailInfo;
									cameraName.setText(detailInfo_temp.DeviceName);
									
									// Recording is checked unless SchdRecordMethod is "0".
									if(detailInfo_temp.SchdRecordMethod.equals("0"))
									{
										chk_recodeVideo.setChecked(false);
									}
									else
										chk_recodeVideo.setChecked(true);
									
									// Recording can be toggled only when the last refresh found a
									// free-space reply; otherwise the checkbox is disabled and a
									// notice is shown.
									if(Common.storage_available)
									{
										chk_recodeVideo.setEnabled(true);
										txt_notify.setVisibility(View.GONE);
									}
									else
									{
										chk_recodeVideo.setEnabled(false);
										txt_notify.setVisibility(View.VISIBLE);
									}
									// Division of recording and display channel
									
									if(detailInfo_temp.encodeType_R.equals(""))
									{
										// A channel with no current codec has its label and both
										// spinners hidden.
										txt_video_R.setVisibility(View.GONE);
										spn_encode_R.setVisibility(View.GONE);
										spn_resolution_R.setVisibility(View.GONE);
									}
									
									if(detailInfo_temp.encodeType_D.equals(""))
									{
										txt_video_D.setVisibility(View.GONE);
										spn_encode_D.setVisibility(View.GONE);
										spn_resolution_D.setVisibility(View.GONE);
									}
									if(detailInfo_temp.encodeType_L.equals(""))
									{
										txt_video_L.setVisibility(View.GONE);
										spn_encode_L.setVisibility(View.GONE);
										spn_resolution_L.setVisibility(View.GONE);
									}
									// encodeList is "#"-separated codecs, and ResolutionList holds
									// one ","-separated group per codec in the same order, each
									// group "#"-separated. Example: "H264#MJPEG" with
									// "1280x720#640x480,640x480," gives two sizes for H264 and one
									// for MJPEG. ResolutionList needs at least as many groups as
									// there are codecs.
									String[] encode_List = detailInfo_temp.encodeList.split("#");
									String[] resolution_List = detailInfo_temp.ResolutionList.split(",");
									ArrayAdapter<String> encode_adapter = new ArrayAdapter<String>(
											SettingsDevices.this,
											android.R.layout.simple_spinner_item,
											encode_List);
									final List<ArrayAdapter<String>> resolution_adapter = new ArrayList<ArrayAdapter<String>>();
									
									encode_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									// One codec adapter is shared by all three spinners, so they
									// all offer the same codec list.
									spn_encode_R.setAdapter(encode_adapter);
									spn_encode_D.setAdapter(encode_adapter);
									spn_encode_L.setAdapter(encode_adapter);
									
									// Builds one resolution adapter per codec. A channel whose
									// current codec matches index j selects it and gets that
									// codec's sizes.
									for(int j = 0 ; j < encode_List.length ; j++)
									{
										ArrayAdapter<String> resolution_temp = new ArrayAdapter<String>(
												SettingsDevices.this,
												android.R.layout.simple_spinner_item,
												resolution_List[j].split("#"));
										resolution_temp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										resolution_adapter.add(resolution_temp);
										
										if(detailInfo_temp.encodeType_R.equals(encode_List[j]))
										{
											spn_encode_R.setSelection(j);
											spn_resolution_R.setAdapter(resolution_adapter.get(j));
										}
										if(detailInfo_temp.encodeType_D.equals(encode_List[j]))
										{
											spn_encode_D.setSelection(j);
											spn_resolution_D.setAdapter(resolution_adapter.get(j));
										}
										if(detailInfo_temp.encodeType_L.equals(encode_List[j]))
										{
											spn_encode_L.setSelection(j);
											spn_resolution_L.setAdapter(resolution_adapter.get(j));
										}
									}
									
									// On a codec change, swaps in that codec's sizes and steps the
									// selection until it matches the stored Resolution_R, ignoring
									// case. Sizes [1280x720, 640x480] with stored "640X480" stop
									// at index 1; with no match, the last size stays selected.
									spn_encode_R.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											spn_resolution_R.setAdapter(resolution_adapter.get(position));
											for(int k =0 ; k < spn_resolution_R.getAdapter().getCount() ; k++)
											{
												spn_resolution_R.setSelection(k);
												if(spn_resolution_R.getSelectedItem().toString().equalsIgnoreCase(detailInfo_temp.Resolution_R))
													break;
											}
											
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
											
										}
										
									});
									
									// Same codec-to-size handling for the D channel against
									// Resolution_D.
									spn_encode_D.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											spn_resolution_D.setAdapter(resolution_adapter.get(position));
											for(int k =0 ; k < spn_resolution_D.getAdapter().getCount() ; k++)
											{
												spn_resolution_D.setSelection(k);
												if(spn_resolution_D.getSelectedItem().toString().equalsIgnoreCase(detailInfo_temp.Resolution_D))
													break;
											}
											
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
											
										}
										
									});
									
									// Same codec-to-size handling for the L channel against
									// Resolution_L.
									spn_encode_L.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											spn_resolution_L.setAdapter(resolution_adapter.get(position));
											for(int k =0 ; k < spn_resolution_L.getAdapter().getCount() ; k++)
											{
												spn_resolution_L.setSelection(k);
												if(spn_resolution_L.getSelectedItem().toString().equalsIgnoreCase(detailInfo_temp.Resolution_L))
													break;
											}
											
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
											
										}
										
									});
									
									AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(SettingsDevices.this);
									settingAlertDialog.setView(alertview);
									settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
									settingAlertDialog.setTitle(R.string.lblCameraModify);
									// Not cancelable, so it closes only through its buttons or the
									// dismiss after a valid save.
									settingAlertDialog.setCancelable(false);
									settingAlertDialog.setNegativeButton(android.R.string.cancel, null);
									// Placeholder listener; the real one is attached after show so
									// that validation errors leave the dialog open.
									settingAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									});
									final AlertDialog alertDialog = settingAlertDialog.create();
									alertDialog.show();
									// getButton returns the button only after show, so the
									// override must follow alertDialog.show().
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// A blank name is rejected before any other check.
											if(cameraName.getText().toString().equals("")){
												new AlertDialog.Builder(SettingsDevices.this)
												.setIcon(android.R.drawable.ic_dialog_info)
												.setTitle(R.string.cInformation)
												.setMessage(R.string.lblUserIsBlank)
												.setPositiveButton(android.R.string.ok, null).show();
											}
											else{
												
												// Names failing Common.isValid get the
												// special-character message.
												if(Common.isValid(cameraName.getText().toString())){
													boolean name_exist = false;
													// A name is taken if any entry matches it ignoring
													// case and has a different NetworkIP, so keeping the
													// camera's own name passes. Blank slots have empty
													// names and never match, because blank names were
													// rejected above.
													for(int j = 0 ; j < Common.m_pSDK.m_DeviceDetailArray.size() ; j++)
													{
														if(cameraName.getText().toString().equalsIgnoreCase(Common.m_pSDK.m_DeviceDetailArray.get(j).DeviceName) 
																&& !detailInfo.NetworkIP.equals(Common.m_pSDK.m_DeviceDetailArray.get(j).NetworkIP))
														{
															name_exist = true;
															break;
														}
													}
													
													if(!name_exist){
														if(!m_progressDialogLoading.isShowing()){
															m_progressDialogLoading.show();
														}
														
														// StreamXML is rebuilt only when the record codec
														// spinner is shown. It always includes all three
														// channels; a hidden channel keeps the camera's own values.
														if(spn_encode_R.getVisibility() != View.GONE)
														{
															String StreamXML = make_tag_element("R-VEncodeType",spn_encode_R.getSelectedItem().toString())
																					+make_tag_element("R-VideoSize", spn_resolution_R.getSelectedItem().toString())
																					+make_tag_element("D-VEncodeType",spn_encode_D.getVisibility() == View.GONE ? detailInfo_temp.encodeType_D : spn_encode_D.getSelectedItem().toString())
																					+make_tag_element("D-VideoSize", spn_resolution_D.getVisibility() == View.GONE ? detailInfo_temp.Resolution_D : spn_resolution_D.getSelectedItem().toString())
																					+make_tag_element("L-VEncodeType",spn_encode_L.getVisibility() == View.GONE ? detailInfo_temp.encodeType_L : spn_encode_L.getSelectedItem().toString())
																					+make_tag_element("L-VideoSize", spn_resolution_L.getVisibility() == View.GONE ? detailInfo_temp.Resolution_L : spn_resolution_L.getSelectedItem().toString());
															// Wraps the six tags in a UniMSG root, e.g.
															// "<UniMSG><R-VEncodeType>H264</R-VEncodeType>...</UniMSG>",
															// and stores it on the entry before UpdateCamera
															// runs.
															StreamXML = make_tag_element("UniMSG", StreamXML);
															detailInfo_temp.StreamXML = StreamXML;
														}
														
														// The update runs off the UI thread, and what 0
														// tells handler to word the result as an update.
														Thread thread = new Thread(new Runnable() {
														@Override
														public void run() {
															String res = Common.m_pSDK.UpdateCamera(detailInfo_temp,cameraName.getText().toString(),
																	chk_recodeVideo.isChecked());
															Message msg = handler.obtainMessage();
															msg.obj = res;
															msg.what = 0;
															handler.sendMessage(msg);
														}
														});
														thread.start();
														// Dismissed right after the worker starts; the
														// outcome arrives through handler.
														alertDialog.dismiss();
														
													}
													else
													{
														new AlertDialog.Builder(SettingsDevices.this)
														.setTitle(R.string.cInformation)
														.setIcon(android.R.drawable.ic_dialog_info)
														.setMessage(R.string.lblDeviceNameExist)
														.setPositiveButton(android.R.string.ok, null)
														.show();
													}
												}else{
													new AlertDialog.Builder(SettingsDevices.this)
													.setTitle(R.string.cInformation)
													.setIcon(android.R.drawable.ic_dialog_info)
													.setMessage(R.string.lblContainSpecialCharacter)
													.setPositiveButton(android.R.string.ok, null)
													.show();
												}	
											}
											
										}
									});
			            		
			            	}
			            });
						
						SettingsDevices.this.layout_test.addView(customView);
					}
					
				}	
			});
			
			// getting all VideoCodecSupport from each camera's detail XML
			cameraDetailResolutions.clear();
			// Walks every entry, including blank slots and IO devices; entries with empty
			// DetailXML are skipped.
			for(int i=0; i<Common.m_pSDK.m_DeviceDetailArray.size(); i++)
			{
				CameraDetailInfo CDI = Common.m_pSDK.m_DeviceDetailArray.get(i);
				String streamXML = CDI.StreamXML;
				String DetailXML = CDI.DetailXML;
				Log.d("SettingsDevices","Camera.StreamXML = "+ streamXML);
				Log.d("SettingsDevices","Camera.DetailXML = "+ DetailXML);
				if(!DetailXML.equals(""))
				{
					ParseCameraDetailXML parseCameraDetailXML = new ParseCameraDetailXML();
					parseCameraDetailXML.setParam(decodeResolution);
					try
					{
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(false);
						factory.setValidating(false);
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						try {
							// External entities are turned off before the detail text is parsed.
							reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
							// parser does not support switching these features
						}
						reader.setContentHandler(parseCameraDetailXML);
						InputSource inputSource = new InputSource(new StringReader(DetailXML));
						reader.parse(inputSource);
					}
					catch(IOException e) {
							// Parse errors are only printed, and the fields below are still filled
							// from whatever decodeResolution holds.
							System.out.println ("IOException: " + e.getMessage());
					}catch (SAXException e) {
					    	System.out.println ("SAXException: " + e.getMessage());
					}catch (ParserConfigurationException e){
					    	System.out.println ("ParserConfigurationException: " + e.getMessage());
					}
					
					// The codec list is read back from the shared decodeResolution right after
					// this camera's parse.
					CDI.encodeList = decodeResolution.getDecode();
					String[] encodeList = CDI.encodeList.split("#");
					for(int j = 0 ; j < encodeList.length ; j++)
					{
						// Appends one comma-terminated size group per codec to whatever
						// ResolutionList already held, matching the layout the edit dialog splits.
						CDI.ResolutionList+=decodeResolution.getResolution().get(encodeList[j])+",";
					}
					// Current codecs and sizes are read from the camera's StreamXML with
					// getXMLContent, and are "" when a tag is absent.
					CDI.encodeType_R = getXMLContent(streamXML,"R-VEncodeType");
					CDI.encodeType_D = getXMLContent(streamXML,"D-VEncodeType");
					CDI.encodeType_L = getXMLContent(streamXML,"L-VEncodeType");
					CDI.Resolution_R = getXMLContent(streamXML,"R-VideoSize");
					CDI.Resolution_D = getXMLContent(streamXML,"D-VideoSize");
					CDI.Resolution_L = getXMLContent(streamXML,"L-VideoSize");
					Log.d("SettingsDevices","encodeList = "+ CDI.encodeList);
					Log.d("SettingsDevices","ResolutionList = "+ CDI.ResolutionList);
					Log.d("SettingsDevices","encodeType_R = "+ CDI.encodeType_R);
					Log.d("SettingsDevices","encodeType_D = "+ CDI.encodeType_D);
					Log.d("SettingsDevices","encodeType_L = "+ CDI.encodeType_L);
					Log.d("SettingsDevices","Resolution_R = "+ CDI.Resolution_R);
					Log.d("SettingsDevices","Resolution_D = "+ CDI.Resolution_D);
					Log.d("SettingsDevices","Resolution_L = "+ CDI.Resolution_L);
				}
			}
			Log.d("SettindsDevices", "decodeResolution.decode = "+ decodeResolution.getDecode());
			Log.d("SettindsDevices", "decodeResolution.resolution = "+ decodeResolution.getResolution().toString());
			
			// Sends no obj, so handler only refreshes the adapter and closes the loading dialog,
			// without showing a result.
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * On touch-down it performs the click and consumes the event, so buttons react on press rather
	 * than release; other actions are not consumed. The holder tag is used only for logging, and a
	 * null tag just skips the log.
	 */
	private OnTouchListener touchViewListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Camera_Adapter.cameraHolder holder = (Camera_Adapter.cameraHolder) v.getTag();
			if(holder != null)
			Log.d("SettingDevice", "OnTouch, camera position = "+holder.listposition);
	        
			switch( event.getAction() ) {
	        case MotionEvent.ACTION_DOWN:
	          v.performClick();
	          Log.d("SettingDevice", "OnTouch, view = "+v);
	          return true;
	        case MotionEvent.ACTION_UP:
	        	return false;
	        default: return false;
	      }
	        
		}
		
	};
	
	/**
	 * Deletes every alarm trigger whose TriggerOID or RelateOID equals a DeviceDetailOID of an
	 * alarm device detail with this camera's DeviceOID. Each delete reply is only logged.
	 */
	private void deleteEAS(CameraDetailInfo _camerInfo)
	{
		if(_camerInfo.DeviceKey.equals("601"))
		{
			// Same OID-to-DeviceOID copy as the delete path, so matching uses the OID for "601"
			// entries.
			_camerInfo.DeviceOID = _camerInfo.OID;
		}
		// One flag per alarm, so a trigger reached through several details is deleted only once.
		// If alarm 2 matches two details, only _deleteTrigger[2] is set and one DeleteAlarmConfig
		// call follows.
		boolean[] _deleteTrigger = new boolean[Common.m_pSDK.m_AlarmList.size()];
		for(int i = 0 ; i < _deleteTrigger.length ; i++)
			_deleteTrigger[i] = false;
		for(int i = 0 ; i < Common.m_pSDK.m_AlarmDeviceDetail.size() ; i++)
		{
			DeviceDetailInfo detailInfo = Common.m_pSDK.m_AlarmDeviceDetail.get(i);
			if(detailInfo.DeviceOID.equals(_camerInfo.DeviceOID))
			{
				for(int j = 0 ; j < Common.m_pSDK.m_AlarmList.size() ; j++)
				{
					AlarmTrigger alarmTrigger = Common.m_pSDK.m_AlarmList.get(j);
					if(alarmTrigger.TriggerOID.equals(detailInfo.DeviceDetailOID) ||
							alarmTrigger.RelateOID.equals(detailInfo.DeviceDetailOID))
					{
						_deleteTrigger[j] = true;
					}
				}
			}
		}
		
		for(int i = 0 ; i < _deleteTrigger.length ; i++)
		{
			if(_deleteTrigger[i])
			{
				AlarmTrigger alarmTrigger = Common.m_pSDK.m_AlarmList.get(i);
				String res = Common.m_pSDK.DeleteAlarmConfig(alarmTrigger.OID,alarmTrigger.TriggerOID);
				Log.d("SettingsDevices","Delete Trigger = " + res);
			}
		}
	}
	
	/**
	 * Runs on the main thread. Success is exactly "<unimsg></unimsg>" ignoring case; any other
	 * non-null reply counts as failure. On success the details, alarms and list are reloaded on a
	 * worker thread, and updateDeviceInfo makes the next OnGetDeviceList redraw the rows.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// camera_Adapter is created on the UI thread in refreshCameraList; this call runs for
			// every message, including the refresh's empty one.
			camera_Adapter.notifyDataSetChanged();
			if(m_progressDialogLoading.isShowing())
				m_progressDialogLoading.dismiss();
			String res = (String) msg.obj;
			String showResule = "";
			Log.i("Camera", "Update Result = " + res);
			// A null obj, sent when a refresh ends, stops here with no result dialog.
			if(res != null){
				if(res.equalsIgnoreCase("<unimsg></unimsg>")){
					if(msg.what == 0){
						showResule = getString(R.string.lblUpdateSuccess);
					}else if(msg.what == 1){
						showResule = getString(R.string.lblDeleteCameraSuccess);
					}
					// Cleared before the reload so the rebuilt rows do not include stale entries.
					Common.m_pSDK.m_DeviceDetailArray.clear();
					// The loads wait on the server, so they run off the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Common.m_pSDK.LoadDeviceDetail();
							Common.m_pSDK.LoadAlarmConfig();
							updateDeviceInfo = true;
							Common.m_pSDK.LoadDeviceList();
						}
					}).start();
				}else{
					if(msg.what == 0){
						showResule = getString(R.string.lblUpdateFailed);
					}else if(msg.what == 1){
						showResule = getString(R.string.lblDeleteCameraFailed);
					}
				}
				if(m_progressDialogLoading.isShowing())
					m_progressDialogLoading.dismiss();
				// No dialog is shown once the activity is finishing.
				if(!act_SettingsDevice.isFinishing()){
					new AlertDialog.Builder(SettingsDevices.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.menu_Device)
					.setMessage(showResule)
					.setPositiveButton(android.R.string.ok, null)
					.show();
				}
			}
			
		};
	};
	
	/**
	 * One relink job. Type and state are set before start; run executes the Common action, waits
	 * for its outcome in Return_OperationResult and reports to CallBack_Handler. The message is
	 * obtained from mHandler but sent through CallBack_Handler, and Active_Thread passes that same
	 * handler, so both are one object.
	 */
	private class ProcessThread extends Thread {
		
		/**
		 * Set to RUNNING before start, then overwritten with the final outcome, which
		 * CallBack_Handler reads directly.
		 */
		ENUM_THREADSTATE	STATE;
		ENUM_THREADTYPE		TYPE;
		Handler		mHandler;
		ProcessThread(Handler h) {
			mHandler = h;
		}

		public void SetState(ENUM_THREADSTATE state) {
			STATE = state;
		}
		
		public void SetType(ENUM_THREADTYPE type) {
			TYPE = type;
		}
		
		public void run() {
			
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			
			// If the state is not RUNNING, an empty bundle is still sent.
			if( STATE == ENUM_THREADSTATE.RUNNING) {
				
				// Written from this worker thread and used as the bundle key for the outcome.
				CB_TAG = TYPE.name();
				
				switch( TYPE ) {
				
					case QueryCamera:

						Common.DO_QueryCamera();
						
						STATE = Return_OperationResult( TYPE );
						b.putString(CB_TAG, STATE.name());
						
						break;
					case Relink:

						Common.DO_Relink();
						
						STATE = Return_OperationResult( TYPE );
						b.putString(CB_TAG, STATE.name());
						
						break;
					default:
						break;
					}
			}

			msg.setData(b);
			CallBack_Handler.sendMessage(msg);			
		}
	}
	
	/**
	 * Reads the outcome from m_ExecThread rather than from the bundle. A finished Relink starts
	 * QueryCamera and keeps the loading dialog up; a finished QueryCamera refreshes the relink
	 * panel and reports success. Any other outcome shows error dialog -2.
	 */
	final Handler CallBack_Handler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch( m_ExecThread.TYPE ) {
			
				case QueryCamera:

									if(m_ExecThread.STATE != ENUM_THREADSTATE.FINISH)
									{
										// showDialog(-2) builds the error through onCreateDialog.
										showDialog(-2);
										m_progressDialogLoading.dismiss();
									}
									else
									{
										check_Relink();
										m_progressDialogLoading.dismiss();
										new AlertDialog.Builder(SettingsDevices.this)
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle(R.string.cInformation)
										.setMessage(R.string.lblRelinkSuccess)
										.setPositiveButton(android.R.string.ok, null).show();
									}
						
									break;
					
				case Relink:
									if(m_ExecThread.STATE != ENUM_THREADSTATE.FINISH)
									{
										showDialog(-2);
										m_progressDialogLoading.dismiss();
									}
									else
									{
										// Relink and query are chained, so success is only
										// reported after the query also finishes.
										Active_Thread(ENUM_THREADTYPE.QueryCamera);
									}
				
									break;
				default:
									break;
			}

		}
	};

	/**
	 * Each call creates a new thread and replaces m_ExecThread; state and type are set before
	 * start so run sees them.
	 */
	private void Active_Thread(ENUM_THREADTYPE TYPE)
	{
		m_ExecThread = new ProcessThread(CallBack_Handler);
		m_ExecThread.SetState(ENUM_THREADSTATE.RUNNING);
		m_ExecThread.SetType(TYPE);
		
		//Thread Execute
		m_ExecThread.start();
	}

	/**
	 * Handles only id -2; other ids return null. The activity keeps the dialog created for an id
	 * and reuses it on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case -2:
				dialog = new AlertDialog.Builder(SettingsDevices.this).setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.dlgP1_Title_Error)
						.setMessage(getString(R.string.dlgP1_Msg_Operation_Fail))
						.setNeutralButton(android.R.string.ok,
						 new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichbutton) {
							dialog.dismiss();
						}
					     })
					.show();
				break;
		}

		return dialog;
	}
	
	/**
	 * Polls Common.Get_ProcessingState once a second until it reports CANCELED, TIMEOUT, FAIL or
	 * FINISH, and returns the matching thread state. The loop has no other exit.
	 */
	private ENUM_THREADSTATE Return_OperationResult(ENUM_THREADTYPE TYPE) {

		ENUM_THREADSTATE RunningState;
		int Counter = 0;

		while (true) {
			try {
				switch (Common.Get_ProcessingState( TYPE )) {
					case CANCELED:
									RunningState = ENUM_THREADSTATE.CANCELED;
									return RunningState;

					case TIMEOUT:
									RunningState = ENUM_THREADSTATE.TIMEOUT;
									return RunningState;
					case FAIL:
									RunningState = ENUM_THREADSTATE.FAIL;
									return RunningState;
									
					case FINISH:
									RunningState = ENUM_THREADSTATE.FINISH;
									return RunningState;

					default:
								// still working: wait and give up the job after about a minute
								ProcessThread.sleep(1000);

								Counter++;

								// After 60 waits, every further pass asks Common to terminate the
								// job and keeps polling for a terminal state.
								if( Counter > 60 )
								{
									Common.DO_Terminate_OnWorking_Job(TYPE);
								}

								break;
				}
			} catch (InterruptedException e) {
				// An interrupt is printed and polling continues.
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Required by CallBackFun; this screen ignores play-view focus.
	 */
	@Override
	public void OnFocesPlayView(CameraDetailInfo pDevice) {
		
	}

	/**
	 * Required by CallBackFun; IO lists arrive through the device array in OnGetDeviceList
	 * instead.
	 */
	@Override
	public void OnGetIOList() {
		
	}
	
	/**
	 * Returns the text between the first opening and first closing tag of that name, or "" when
	 * the opening tag is missing. "<UniMSG><R-VideoSize>640x480</R-VideoSize></UniMSG>" with
	 * "R-VideoSize" gives "640x480". An opening tag without a closing one makes substring throw.
	 */
	private String getXMLContent(String _XMLString, String tagName)
	{
		String content = "";
		String open = "<",close = ">",end_mark="</";
	    String start_str = open+tagName+close;
	    String end_str = end_mark+tagName+close;
	    int start_index = _XMLString.indexOf(start_str);
	    int end_index = _XMLString.indexOf(end_str);
	    if(start_index > -1)
	    	content = _XMLString.substring(start_index+start_str.length(), end_index);
	    
	    return content;
	}
	
	/**
	 * Wraps the text in an opening and closing tag as given: ("R-VideoSize", "640x480") becomes
	 * "<R-VideoSize>640x480</R-VideoSize>".
	 */
	private String make_tag_element(String _tag, String _element)
	{
		String open = "<",close = ">",end_mark="</";
	    String start_str = open+_tag+close;
	    String end_str = end_mark+_tag+close;
	    return start_str+_element+end_str;
	}
}
