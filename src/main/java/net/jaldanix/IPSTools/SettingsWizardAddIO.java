/*
 * A setup wizard screen finds UBox2 IO devices on the local network over UDP and registers the one
 * the user picks through the shared SDK object in Common.m_pSDK. The buttons move an integer page
 * counter and call changeLayout, which shows one panel. Entering the list page starts searchIO,
 * whose background thread refreshes SDK state, opens a listener on the socket bound in onResume
 * and starts a search task. The listener and the search task report back through udpMsgHandler and
 * udpSearchEndHandler. The finish page calls add_ubox2, and onStop later closes the socket and
 * releases the multicast lock.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.jaldanix.IPSTools.SettingsWizardAddIO_IOAdapter.IOHolder;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.SDK.UBox2_Search;
import net.jaldanix.SDK.UBox2_udpListener;

public class SettingsWizardAddIO extends Activity {
	private String TAG = "IO_Wizard";

	/**
	 * Current wizard page; only 0, 1, 2, 3 and 7 have panels, and Next jumps from 3 straight to 7.
	 */
	private int page = 0;

	private ScrollView wiz_s_welcome, wiz_s_io1, wiz_s_io2, wiz_s_io4, wiz_s_complete;
	private LinearLayout wiz_l_io3, GuideCentline2;
	private TextView wiz_io3_1, wiz_io3_2, wiz_io7_1, wiz_io7_2;
	private ListView list_io;
	private Button btn_previous, btn_next, btn_other;
	private ImageView img_ubox2_1, img_ubox2_2;

	private List<IO_Item> m_arraylist_IO;
	private SettingsWizardAddIO_IOAdapter ioList_Adapter;
	/**
	 * One chosen flag per list row, indexed like m_arraylist_IO and also handed to the adapter, so
	 * both sides read and write the same selection.
	 */
	private ArrayList<Boolean> m_array_IO_Chosen = new ArrayList<Boolean>();
	private String m_strIO_Name_selected = "";
	/**
	 * An empty IP means nothing is to be registered, so page 7 skips add_ubox2.
	 */
	private String m_strIO_IP_selected = "";

	private ProgressDialog m_progressDialogSearching = null;
	private ProgressDialog m_progressDialogAddingIO = null;

	/**
	 * The one UDP socket, shared by the listener thread and the search task; it is opened in
	 * onResume and closed in onStop.
	 */
	private DatagramSocket m_udpskt = null;
	private MulticastLock m_lock = null;
	private WifiManager m_wifi = null;
	private UBox2_udpListener m_udpEar = null;

	private Thread searchIO_Thread, addIO_Thread;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_wizard_add_io);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An extra "page" equal to "1" opens the wizard on the first measuring page, skipping
			// the welcome page.
			if (bundle.getString("page").equals("1")) page = 1;
		}

		// 取得選單項目
		wiz_s_welcome = (ScrollView) findViewById(R.id.wiz_s_welcome);
		wiz_s_io1 = (ScrollView) findViewById(R.id.wiz_s_io1);
		wiz_s_io2 = (ScrollView) findViewById(R.id.wiz_s_io2);
		wiz_l_io3 = (LinearLayout) findViewById(R.id.wiz_l_io3);
		wiz_s_io4 = (ScrollView) findViewById(R.id.wiz_s_io4);
		wiz_s_complete = (ScrollView) findViewById(R.id.wiz_s_complete);
		GuideCentline2 = (LinearLayout) findViewById (R.id.GuideCentline2);
		
		wiz_io3_1 = (TextView) findViewById(R.id.wiz_io3_1);
		wiz_io3_2 = (TextView) findViewById(R.id.wiz_io3_2);
		wiz_io7_1 = (TextView) findViewById(R.id.wiz_io7_1);
		wiz_io7_2 = (TextView) findViewById(R.id.wiz_io7_2);

		// 載入裝置清單(UBox2)
		list_io = (ListView) findViewById(R.id.list_device);
		list_io.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list_io.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("", "List item click, position = " + position);

				// Clears every flag before setting the clicked one, which keeps the selection
				// single; set(i, ...) needs the flag list to hold an entry for each row.
				for (int i = 0; i < list_io.getCount(); i++) {
					View v = list_io.getChildAt(i);
					// Rows scrolled out of view have no child view
					if (v != null) {
						IOHolder holder = (IOHolder) v.getTag();
						holder.check.setChecked(false);
					}

					m_array_IO_Chosen.set(i, false);
				}

				IOHolder holder = (IOHolder) view.getTag();
				holder.name.setTextColor(Color.WHITE);
				holder.desc.setTextColor(Color.LTGRAY);
				holder.check.setChecked(true);

				// The row's name text is taken as the device name and its description text as the
				// IP, the same values Next later reads from m_arraylist_IO.
				m_strIO_Name_selected = holder.name.getText().toString();
				m_strIO_IP_selected = holder.desc.getText().toString();

				m_array_IO_Chosen.set(position, true);

				btn_next.setEnabled(true);
			}
		});

		m_arraylist_IO = new ArrayList<IO_Item>();
		ioList_Adapter = new SettingsWizardAddIO_IOAdapter(this, R.layout.item_io, m_arraylist_IO, m_array_IO_Chosen, touchViewListener);
		list_io.setAdapter(ioList_Adapter);


		// 精靈互動按鈕
		btn_previous = (Button) findViewById(R.id.btn_Previous);
		btn_previous.setOnClickListener(bntClickListener);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(bntClickListener);
		btn_other = (Button) findViewById(R.id.btn_Other);
		btn_other.setOnClickListener(bntClickListener);
		// 介面圖示 uBox2
		img_ubox2_1 = (ImageView) findViewById(R.id.img_ubox2_1);
		img_ubox2_2 = (ImageView) findViewById(R.id.img_ubox2_2);

		m_progressDialogSearching = new ProgressDialog( SettingsWizardAddIO.this);
		m_progressDialogSearching.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogSearching.setMessage( getString(R.string.lblSearching) + "...");
		m_progressDialogSearching.setCanceledOnTouchOutside(false);
		m_progressDialogSearching.setOnCancelListener( new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (searchIO_Thread != null && searchIO_Thread.isAlive()) {
					searchIO_Thread.interrupt();

					// The searching label is set from the SDK's camera add list, which this screen
					// never fills itself.
					if (Common.m_pSDK.m_CameraAddList.size() == 0) wiz_io3_1.setText(R.string.lbl_wad_camera3c);

					// Sets the SDK's own stop flag as well as interrupting, so a search blocked
					// inside the SDK can also end.
					Common.m_pSDK.interrupt_searchcamera = true;
				}
			}
		});

		m_progressDialogAddingIO = new ProgressDialog(SettingsWizardAddIO.this);
		m_progressDialogAddingIO.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogAddingIO.setMessage(getString(R.string.lblLoading) + "...");
		m_progressDialogAddingIO.setCanceledOnTouchOutside(false);
		m_progressDialogAddingIO.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (addIO_Thread != null && addIO_Thread.isAlive()) {
					addIO_Thread.interrupt();
				}
			}
		});

		// Shows the starting page chosen above; on page 3 this would also start a search.
		changeLayout(page);
	}
	
	public void onStop() {
		Log.i(TAG, "onStop()");
		
		// Stops the listener first and waits at most one second, so it is no longer reading when
		// the socket is closed below.
		if (m_udpEar != null) {
			m_udpEar.interrupt();
			try {
				m_udpEar.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (m_udpskt != null) {
			try {
				m_udpskt.setBroadcast(false);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			m_udpskt.close();
		}

		if (m_lock != null) {
			if (m_lock.isHeld())
				m_lock.release();
			// Nulling the lock makes EnableMulticast create and acquire a fresh one on the next
			// search.
			m_lock = null;
		}
		
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");

		/* Calculate Broadcast Address */
		try {
			byte[] ibyte = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00 };
			InetAddress.getByAddress(ibyte);
		} catch (IOException e) {
			System.out.println("main: make broadcast address failed");
			e.printStackTrace();
			return;
		}

		// Binds port 4000 on the wildcard address so replies arriving on any interface reach the
		// socket. Broadcast is enabled because the same socket is handed to the search task. A
		// failure is only logged, and a later search then reports a socket error if it cannot read
		// the socket's address.
		try {
			InetAddress ia = InetAddress.getByName("0.0.0.0");
			if (ia != null) {
				System.out.println(ia.toString());
			}

			m_udpskt = new DatagramSocket(4000, ia);
			m_udpskt.getLocalAddress();
			m_udpskt.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
			Log
					.i("", "onResume() - m_udpskt created error, message="
							+ e.getMessage());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.i("", "onResume() - m_udpskt created error - UnknownHostException");
		}
	}

	private void changeLayout(int _page) {
		// Every panel is hidden and the button labels are reset first, so each case only has to
		// show its own panel and adjust its buttons; a page with no case, 4 to 6, shows nothing.
		wiz_s_welcome.setVisibility(ScrollView.GONE);
		wiz_s_io1.setVisibility(ScrollView.GONE);
		wiz_s_io2.setVisibility(ScrollView.GONE);
		wiz_l_io3.setVisibility(LinearLayout.GONE);
		wiz_s_io4.setVisibility(ScrollView.GONE);
		wiz_s_complete.setVisibility(ScrollView.GONE);

		btn_previous.setText(R.string.lblDialogPrevious);
		btn_other.setText(R.string.lblDialogBypass);
		btn_next.setText(R.string.lblDialogNext);
		
		switch (_page) {
		case 0: // Welcome
			wiz_s_welcome.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(false);
			btn_other.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			break;

		case 1: // IO measure 1
			wiz_s_io1.setVisibility(ScrollView.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			Common.setImageViewPicture(SettingsWizardAddIO.this, img_ubox2_1, R.drawable.wad_ubox2_1);
			break;

		case 2: // IO measure 2
			wiz_s_io2.setVisibility(ScrollView.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.GONE);
			GuideCentline2.setVisibility (LinearLayout.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			Common.setImageViewPicture(SettingsWizardAddIO.this, img_ubox2_2, R.drawable.wad_ubox2_2);
			break;

		case 3: // List IO device
			wiz_l_io3.setVisibility(LinearLayout.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_previous.setEnabled(true);
			btn_other.setVisibility(View.VISIBLE);
			btn_other.setEnabled(true);
			GuideCentline2.setVisibility (LinearLayout.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
			// Next stays disabled until a row is clicked or touched, so page 3 cannot be left by
			// Next without a choice.
			btn_next.setEnabled(false);

			wiz_io3_1.setText(R.string.lbl_wad_io3a);
			wiz_io3_1.setText("");
			wiz_io3_2.setVisibility(TextView.VISIBLE);

			// Each entry into this page starts a new search, which clears the list before listing
			// replies again.
			searchIO();
			break;

		case 7: // UBox2 setup done
			wiz_s_complete.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			// Previous is disabled here, so the page counter never steps back from 7 into the
			// empty pages 4 to 6.
			btn_previous.setEnabled(false);
			btn_other.setVisibility(View.GONE);
			GuideCentline2.setVisibility (LinearLayout.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText(R.string.lblDialogFinish);
			btn_next.setEnabled(true);
			
			wiz_io7_1.setText(R.string.lbl_wad_io7a);
			wiz_io7_2.setText("");

			// Registration runs only when a device IP is selected; Bypass clears the IP before
			// coming here.
			if (!m_strIO_IP_selected.equals(""))
				add_ubox2();
			break;
		default:
			break;
		}
	}

	private OnClickListener bntClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == btn_previous) {
				page--;
				changeLayout(page);
			} else if (v == btn_next) {
				// Next maps 1 to 2, 2 to 3, 3 to 7 and 7 to finishing; any other page, in practice
				// 0, goes up by one.
				if (page == 1) { // IO device measurement
					page = 2;
				} else if (page == 2) {
					page = 3;
				} else if (page == 3) { // List IO devices
					// Takes the first row whose flag is set; if none is set, the name and IP kept
					// from the last row click stay in place.
					for (int i = 0; i < m_array_IO_Chosen.size(); i++) {
						if (m_array_IO_Chosen.get(i)) {
							m_strIO_IP_selected = m_arraylist_IO.get(i).getip();
							m_strIO_Name_selected = m_arraylist_IO.get(i).getname();
							break;
						}
					}

					page = 7;	
				} else if (page == 7) {	// Finish
					finish();
				} else {
					page++;
				}

				changeLayout(page);
			} else if (v == btn_other) { // Bypass
				if (page == 3) {
					m_strIO_IP_selected = "";
					page = 7;
					changeLayout(page);
					// These texts are set after changeLayout on purpose, since changeLayout first
					// writes the page 7 defaults.
					wiz_io7_1.setText(R.string.lbl_wad_camera8c);
					wiz_io7_2.setVisibility(TextView.GONE);
				}	
			}
		}
	};

	/**
	 * Runs on the main thread for each reply the listener reports; msg.obj carries the sender IP
	 * as a string.
	 */
	public Handler udpMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strIP = (String)msg.obj;
			
			Log.i("", "1, found, ip=" + strIP);
			
			// 確認IO清單是否已存在,排掉重複
			for (int i = 0; i < m_arraylist_IO.size(); i++) {
				// A repeated reply from an IP already listed is dropped.
				if (m_arraylist_IO.get(i).getip().equals(strIP)) return;
			}
		
			// 確認IO清單是否已存在,排掉已存在於裝置清單中的
			for (int j = 0; j < Common.m_pSDK.m_IO_DeviceList.size(); j++) {
				CameraDetailInfo IO_Device = Common.m_pSDK.m_IO_DeviceList.get(j);
				// Devices already in the SDK's IO device list are left out, so only new UBox2
				// units can be chosen.
				if (IO_Device.NetworkIP.equals(strIP)) return;
			}

			String[] IPs = strIP.split("\\.");
			m_arraylist_IO.add(new IO_Item("UBox2-" + IPs[2] + "-" + IPs[3], strIP, "", ""));
			ioList_Adapter.notifyDataSetChanged();
		}
	};

	public Handler udpSearchEndHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed for any message, but only arg1 equal to 1 stops the listener
			// and shows the finished text.
			m_progressDialogSearching.dismiss();
			if (msg.arg1 == 1) {
				if (m_udpEar != null) {
					m_udpEar.interrupt();
					try {
						m_udpEar.join(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Nulling the listener makes the next searchIO take its first branch and check
					// the socket address before starting a new listener.
					m_udpEar = null;
				}

				wiz_io3_1.setText(R.string.lbl_wad_io3b);
				wiz_io3_2.setText("");
				wiz_io3_2.setVisibility(TextView.GONE);

				Log.i(TAG, "udpSearchEndHandler done");
			}
		};
	};

	private void searchIO() {
		if (!m_progressDialogSearching.isShowing()) m_progressDialogSearching.show();

		searchIO_Thread = new Thread() {
			public void run() {
				// SDK setup and device loading run ahead of the listener, so whatever they load is
				// in place before replies are checked for duplicates.
				LoadIODevice();
				EnableMulticast();

				if (m_udpEar == null) {
					Log.i("", "UDP listen - m_udpEar to create...");

					InetAddress ia = null;
					int port = -1;
					try {
						// A null socket, or one that reports no local address, ends the search
						// here with the socket error text and no listener started.
						ia = m_udpskt.getLocalAddress();
						if (ia == null) {
							Log.i("", "UDP listen - m_udpskt has NO address");
							runOnUiThread(showSocketError);
							m_progressDialogSearching.dismiss();
							return;
						} else {
							port = m_udpskt.getLocalPort();
							Log.i("", "UDP listen - m_udpskt ip:port=" + ia.toString() + ":" + port);
						}
					} catch(Exception ee) {
						ee.printStackTrace();
						runOnUiThread(showSocketError);
						m_progressDialogSearching.dismiss();
						return;
					}
				} else {
					Log.i("", "UDP listen - m_udpEar is not null.");
					// The earlier listener is stopped before the new one takes its place.
					UBox2_udpListener oldEar = m_udpEar;
					if (oldEar != null) oldEar.interrupt();
				}

				m_udpEar = new UBox2_udpListener(m_udpskt, udpMsgHandler, getApplicationContext());
				m_udpEar.start();

				runOnUiThread(new Runnable() {
					public void run() {
						// Clears the list and the flags together on the main thread so row indexes
						// and flags stay in step.
						m_arraylist_IO.clear();
						m_array_IO_Chosen.clear();
						ioList_Adapter.notifyDataSetChanged();
					}
				});

				// The search task reports completion to udpSearchEndHandler, while each reply
				// reaches udpMsgHandler through the listener.
				UBox2_Search task = new UBox2_Search(m_udpskt, udpSearchEndHandler);
				task.start();
			}
		};

		searchIO_Thread.start();
	}

	private Runnable showSocketError = new Runnable() {
		public void run() {
			wiz_io3_1.setText(R.string.lbl_wad_io3c);
			wiz_io3_2.setText(R.string.lbl_wad_io3c1);
		}
	};

	private void EnableMulticast() {
		// Acquires only while no lock is held, so with reference counting on there is one acquire
		// to match the single release in onStop. The multicast lock lets Wi-Fi deliver broadcast
		// and multicast packets to the app.
		if (m_lock == null) {
			Log.i("", "EnableMulticast()");

			try {
				m_wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				m_lock = m_wifi.createMulticastLock( "unisvrbigtimlock");
				m_lock.setReferenceCounted(true);
				m_lock.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler add_Device_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (m_progressDialogAddingIO.isShowing())
				m_progressDialogAddingIO.dismiss();

			// Code 0 means the device was added; codes 1 and 2, no request made or an unexpected
			// reply, share the failure text.
			if (msg.what == 0) {
				wiz_io7_1.setText(R.string.lbl_wad_io7b);
				wiz_io7_2.setText(R.string.lbl_wad_io7b1);
			} else {
				wiz_io7_1.setText(R.string.lbl_wad_io7f);
				wiz_io7_2.setText(R.string.lbl_wad_io7f1);
			}
		}
	};
	
	private void add_ubox2() {
		if (!m_progressDialogAddingIO.isShowing())
			m_progressDialogAddingIO.show();

		addIO_Thread = new Thread() {
			public void run() {
				// Initializes the SDK and logs in with the stored server settings if needed, as
				// LoadIODevice also does, since this page can be reached without a search.
				if (!SDKInterface.isInit) {
					Common.m_pSDK.InitSDK();
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
				}
				
				String szMsg = "";
				
				if (!m_strIO_IP_selected.equals("")) {
					szMsg = Common.m_pSDK.AddUBox2(m_strIO_IP_selected, m_strIO_Name_selected);
				}

				Message msg = add_Device_Handler.obtainMessage();
				// A reply containing "DeviceOID" counts as success and the device details are
				// reloaded; an empty reply, or no selected IP, gives code 1, and any other reply
				// gives code 2.
				if (szMsg.contains("DeviceOID")) {
					Common.m_pSDK.LoadDeviceDetail();
					
					szMsg.substring(szMsg.indexOf("<DeviceOID>") + "<DeviceOID>".length(), szMsg.indexOf("</DeviceOID>"));
					getString(R.string.lbl_IO_name);
					
					msg.what = 0;
				} else if (szMsg.equals("")) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}

				// The raw reply travels with the message, though the handler only reads msg.what.
				msg.obj = szMsg;
				add_Device_Handler.sendMessage(msg);
			}
		};

		addIO_Thread.start();
	}
	
	private void LoadIODevice() {
		// Clears the SDK callback before loading, so no earlier listener is called during these
		// requests.
		Common.m_pSDK.SetCallBack(null);
		if (!SDKInterface.isInit) {
			Common.m_pSDK.InitSDK();
			Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
		}
		
		// The device limit is fetched only while it is still 0. Example: "<MaxVideo>16</MaxVideo>"
		// gives 16, while an empty reply or one without the tags gives 4; with no tags the start
		// index is -1 plus 10, which is 9, not below -1.
		if (Common.m_pSDK.m_nDeviceSupport == 0) {
			String maxVideo = Common.m_pSDK.LoadMaxCount();
			if (maxVideo.equals("")) {
				Common.m_pSDK.m_nDeviceSupport = 4;
			} else {
				int start_position = maxVideo.indexOf("<MaxVideo>") + "<MaxVideo>".length();
				int end_position = maxVideo.indexOf("</MaxVideo>");
				if (start_position < end_position) {
					maxVideo = maxVideo.substring(start_position, end_position);
					Common.m_pSDK.m_nDeviceSupport = Integer.valueOf(maxVideo);
				} else {
					Common.m_pSDK.m_nDeviceSupport = 4;
				}
			}
		}
		
		Common.m_pSDK.LoadDeviceList();
	}
	
	/**
     * Touch event listener for the view
     */
    private View.OnTouchListener touchViewListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

            // A touch-down clicks the touched view and enables Next; returning true keeps the rest
            // of that gesture on the view, while any other action returns false.
            case MotionEvent.ACTION_DOWN:
                v.performClick();
                btn_next.setEnabled(true);
                Log.d("CameraListAct", "OnTouch, view = " + v);
                return true;
            default:
                return false;
            }
        }
    };
}
