/*
 * Runs a live camera viewer screen. It registers four video surfaces, each paired with a
 * hardware-surface twin, plus one full-screen pair with the shared Common.m_pSDK object, and
 * starts a ChildThread that logs in if needed and loads the camera list while a spinner shows.
 * When that thread posts "total" = 1 to the UI handler, the channel buttons are configured from
 * the device list and playback starts, but only if the SDK callback OnGetDeviceList has already
 * set m_bGetDeviceList. One touch listener handles surface taps (focus, and double tap for single
 * view), PTZ button presses and control-panel toggling, while OnFocesPlayView enables PTZ controls
 * for the focused camera. A one-second timer drives FPS checks, and ReleaseResource stops the
 * timer, tears down the SDK and saves decode flags before finishing.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.jaldanix.SDK.CallBackFun;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;

/**
 * Implements CallBackFun so the SDK can report a focused camera (OnFocesPlayView) and the arrival
 * of the device list (OnGetDeviceList) back to this screen.
 */
public class viewer extends Activity implements CallBackFun {

	/**
	 * Largest gap in milliseconds between two taps that still counts as a double tap: taps at 1000
	 * and 1600 ms qualify (600 <= 700), taps at 1000 and 1800 ms do not.
	 */
	private static final long DOUBLE_CLICK_MAXDELAY = 700;
	public String tag = "VIEWER_ACT";
	public String tag1 = "OTHER";

	/**
	 * Overwritten from the "VIAIP" intent extra in onCreate whenever the intent carries extras.
	 */
	public boolean m_bViaIP = true;

	public String m_strUserID;
	public String m_strUserPwd;
	public String m_strIP;
	public String m_strPort;
	public String m_strRoleID;
	public String m_strHermesID;
	public String m_strHermesDeviceName;
	public String m_strHermesPwd;

	public String m_strOwnerID;

	public String HERMES = "HERMES";

	public int MAX_DEVICE = 4;
	String strDeviceIP = "10.128.10.159";
	int nDevicePort = 80;
	int nDeviceCH = 1;
	String strDeviceNodeKey = "1";
	int nDeviceID = 1;
	int nDeviceTypeID = 392;
	String strDeviceUser = "admin";
	String strDevicePass = "admin";
	String strDeviceLib = "di_CTCUCam";
	String strConnParam = "";
	String m_strDomeType = "100";

	/**
	 * States kept as view tags on the PTZ and resize buttons: a press moves a button from active
	 * to pressed, and an in-bounds release sends its command and moves it back to active. A button
	 * tagged disable is left alone on both press and release.
	 */
	public enum btnDraw {
		active, focus, disable, pressed
	};

	/**
	 * Static aliases let the touch listener compare tags with ==, which is sound because each enum
	 * constant is a single instance.
	 */
	private static final btnDraw active = btnDraw.active;
	private static final btnDraw disable = btnDraw.disable;
	private static final btnDraw pressed = btnDraw.pressed;

	private Button m_btnCh1;
	private Button m_btnCh2;
	private Button m_btnCh3;
	private Button m_btnCh4;
	private Button m_btnCh5;
	private Button m_btnCh6;
	private Button m_btnCh7;
	private Button m_btnCh8;
	private Button m_btnCh9;
	private Button m_btnCh10;
	private Button m_btnCh11;
	private Button m_btnCh12;
	private Button m_btnCh13;
	private Button m_btnCh14;
	private Button m_btnCh15;
	private Button m_btnCh16;

	Matrix matrix = new Matrix();
	byte[] mPixel = null;
	boolean m_bFullscreen = false;

	int m_nHeight;
	int m_nWidth;

	private Button m_btnUp;
	private Button m_btnDown;
	private Button m_btnLeft;
	private Button m_btnRight;
	private Button m_btnZoomIn;
	private Button m_btnZoomOut;
	private Button m_btnControlFull;

	private Button m_btnCh1_forFullScreen;
	private Button m_btnCh2_forFullScreen;
	private Button m_btnCh3_forFullScreen;
	private Button m_btnCh4_forFullScreen;
	private Button m_btnCh5_forFullScreen;
	private Button m_btnCh6_forFullScreen;
	private Button m_btnCh7_forFullScreen;
	private Button m_btnCh8_forFullScreen;
	private Button m_btnCh9_forFullScreen;
	private Button m_btnCh10_forFullScreen;
	private Button m_btnCh11_forFullScreen;
	private Button m_btnCh12_forFullScreen;
	private Button m_btnCh13_forFullScreen;
	private Button m_btnCh14_forFullScreen;
	private Button m_btnCh15_forFullScreen;
	private Button m_btnCh16_forFullScreen;

	private Button m_btnControlFull_forFullScreen;

	TextView m_tag1, m_tag2, m_tag3;
	LinearLayout m_frameTag;
	LinearLayout m_lyZoomInOut;
	RelativeLayout m_tlPanTilt;

	public String m_strTextInfo = "";

	public boolean isBACKPressed = false;
	public boolean isHOMEPressed = false;
	public boolean isSettingPressed = false;

	/**
	 * Public and set to 0 here; kept for callers of this activity.
	 */
	public int m_nPrevCHClick = 0;

	/**
	 * While this stays -1, onConfigurationChanged hides or shows the panels according to the new
	 * orientation.
	 */
	private int m_nOrientation = -1;
	private boolean m_bPTZ = false;
	/**
	 * Zero-based index of the channel Play last started, kept as text. It starts at "16", so the
	 * first Play for any of the 16 channels (0 to 15) never counts as a repeat click.
	 */
	private String nLastClickCh = "16";
	/**
	 * True when the next tap starts a new tap pair, false after a first tap that is waiting for a
	 * possible second one.
	 */
	private boolean m_bFirstTap = true;
	/**
	 * Reused buffer for getLocationOnScreen: index 0 receives x, index 1 receives y.
	 */
	private int[] location = new int[2];

	/**
	 * Guards the automatic start of playback in the handler so it happens at most once per
	 * activity instance.
	 */
	private boolean m_bFirstPlay = true;

	/**
	 * The lists are parallel: entry i here, entry i of m_lstSurfaceViewHW and entry i of
	 * surfaceView_layout belong to the same slot, and the touch loop relies on that shared order.
	 */
	public ArrayList<SurfaceView> m_lstSurfaceView = new ArrayList<SurfaceView>();
	public ArrayList<SurfaceView> m_lstSurfaceViewHW = new ArrayList<SurfaceView>();
	public SurfaceView m_pFulVideoSurface = null;
	public SurfaceView m_pFulVideoSurfaceHW = null;

	/**
	 * The timer thread only posts messages, and all FPS work runs on the main thread through
	 * handler.
	 */
	private Timer m_pTimer = new Timer();
	TimerTask m_pTimerTask = null;
	/**
	 * Set by the OnGetDeviceList callback. The handler needs it true before it starts the first
	 * playback.
	 */
	private boolean m_bGetDeviceList = false;

	TextView m_changeScreen;

	private viewer m_pThis = this;


	/**
	 * Saved to preferences by ReleaseResource under MultiViewFullDecodeStatus and
	 * SingleViewFullDecodeStatus.
	 */
	boolean m_bMultiViewFullDecode = true;
	boolean m_bSingleViewFullDecode = true;

	/**
	 * Tap times from System.currentTimeMillis, used for double-tap detection. Both are reset to 0
	 * after a double tap is recognised on the full-screen surface.
	 */
	long m_firstTapTime = 0;
	long m_secondTapTime = 0;
	/**
	 * True while the SDK is in single-view mode. Play and the touch listener read it to decide
	 * whether a repeated action returns to multi view.
	 */
	boolean m_bSingleView = false;

	private CheckBox m_cbSetMSFPS;
	private CheckBox m_cbSetSSFPS;

	private Button m_butBack1;

	private Button m_butBack2;

	private Button m_btnBuy;

	private LinearLayout m_layoutall;
	private LinearLayout linearAd_Info;
	String m_strServerIP;
	String m_strServerPort;
	private TextView m_txtvInfo;

	/**
	 * One-based channel numbers as text, indexed by surface slot (Channel % 4). For example,
	 * Play(5) stores "6" in slot 1, which gives the label "Channel6".
	 */
	private String channelString[] = new String[4];
	/**
	 * Not the same flag as m_bFirstPlay. While this is true, Play always starts playback and skips
	 * the yellow slot highlight. The handler clears it after the first automatic plays.
	 */
	private boolean m_FirstPlay = true;

	/**
	 * Raw-pixel rectangle of layout_control on screen. ACTION_UP ignores releases outside it. The
	 * values are refreshed on every window focus change, and also on a release if the width or
	 * height is still 0.
	 */
	private int view_x, view_y, view_w, view_h;

	private ChildThread m_chldThread;

	private Bundle bundle;

	/**
	 * Surface that last received focus. The sound button focuses it again after changing the audio
	 * setting.
	 */
	private SurfaceView nowfocusView;
	/**
	 * Black backing layout. It is made visible whenever single-view mode is entered and hidden
	 * when multi view is restored.
	 */
	private LinearLayout surfaceViewHW_BackLayout;

	private Context m_context;

	private LinearLayout m_layoutBanner1;
	private LinearLayout m_layoutBanner2;
	private LinearLayout m_layoutControl;
	private LinearLayout m_layoutControl_forFullScreen;

	private RelativeLayout m_linearTitle;

	private FrameLayout frame_layoutVideoMiddle;

	/**
	 * True while the title, banners and main control bar are shown. When it is false, taps and
	 * D-pad keys show or hide the compact full-screen control bar instead.
	 */
	private boolean isControlPanelShow = true;
	/**
	 * Border layouts around the four surfaces. The focused slot gets a yellow background, and the
	 * other slots that are touched or reset get black.
	 */
	private ArrayList<LinearLayout> surfaceView_layout = new ArrayList<LinearLayout>();

	/**
	 * Stays true unless onCreate finds Common.Device_CPU_Hz above 1500000 and more than one core.
	 * While true, every channel plays in slot 0 in single-view mode and only one stream is
	 * started.
	 */
	private boolean just_used_one_view = true;

	private TextView m_txtDI;

	private LinearLayout layout_control;
	private View pre_view;
	private TextView txt_limit;
	private Button btn_full;
	private Button btn_normal;
	private Button soundButton;

	private boolean isSoundon;
	private ProgressDialog progDialog;

	private Tracker m_tracker = null;

	/**
	 * Passed to the analytics tracker's setSampleRate in onCreate.
	 */
	private double m_dSampleRate = 100;

	// what == 1 comes from the FPS timer; "total" == 1 from ChildThread once the device list is loaded
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On each timer tick the SDK recomputes per-channel FPS, and the loop then looks for
			// any channel in m_allFPS above 10.
			if (msg.what == 1) {

				Common.m_pSDK.CheckFPS();

				boolean net_stable = false;
				for (int i = 0; i < Common.m_pSDK.m_allFPS.length; i++) {
					if (Common.m_pSDK.m_allFPS[i] > 10) {

						net_stable = true;
						break;
					}
				}

				if (!net_stable) {
					boolean isHWCodecDecode = Common.m_pSDK.isHWCodecDecode;
				}
			}

			// getInt returns 0 when "total" is absent. Timer messages carry no data bundle, so
			// they skip this branch, and only the ChildThread message with total 1 enters it.
			int total = msg.getData().getInt("total");
			// The null check means a message arriving after onDestroy has cleared m_chldThread
			// does nothing here.
			if (1 == total && m_chldThread != null) {
				// 0 is ChildThread.DONE. The thread sends this message as the last step of its
				// run, so marking it done and interrupting it ends the loader.
				m_chldThread.setState(0);
				m_chldThread.interrupt();
				Log.d(tag, "THREAD STOP");

				// The buttons are configured before any Play call, so their visibility already
				// matches the number of loaded devices.
				SettingUI();
				// With no cameras and the main panel hidden, the compact bar is shown so the user
				// still has visible controls.
				if (Common.m_pSDK.m_DeviceDetailArray.size() == 0) {
					if (Common.Device_with_ethernet && !isControlPanelShow) {
						m_layoutControl_forFullScreen
								.setVisibility(View.VISIBLE);
					}
				}
				// Autoplay needs both the SDK callback flag and this loader message, and
				// m_bFirstPlay makes it run only once. If the callback comes after this message,
				// no playback starts from here.
				if (m_bGetDeviceList && m_bFirstPlay) {
					m_bFirstPlay = false;

					// Channel 0 always plays. In multi-view mode channels 1 to 3 also play, each
					// into its own slot (Channel % 4).
					Play(0);
					if (!just_used_one_view) {
						Play(1);
						Play(2);
						Play(3);
					}
					// Cleared only after these first plays. That keeps their highlight skipped,
					// and from here on a click on the same channel toggles the view instead of
					// replaying it.
					m_FirstPlay = false;
					Common.m_pSDK.SetMultiViewDecodeStatus(true);
					Common.m_pSDK.SetSingleViewDecodeStatus(true);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_viewer);
		m_context = this;
		EasyTracker.getInstance().setContext(m_context);

		m_tracker = EasyTracker.getTracker();
		m_tracker.setSampleRate(m_dSampleRate);

		Intent intent0 = getIntent();
		Uri uri = intent0.getData();
		if (uri != null) {
			// Links with utm_source set the campaign from the whole URI. Otherwise a referrer
			// parameter, if present, is recorded.
			if (uri.getQueryParameter("utm_source") != null) {
				EasyTracker.getTracker().setCampaign(uri.toString());
			} else if (uri.getQueryParameter("referrer") != null) {
				EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
			}
		}

		// Both values are parsed from strings, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException here.
		if (Integer.valueOf(Common.Device_CPU_Hz) > 1500000
				&& Integer.valueOf(Common.Device_CPU_Core) > 1) {
			just_used_one_view = false;
		}

		// If the SDK is not yet initialised, it is initialised here and login runs on a worker
		// thread. The UI thread waits at most 5 seconds for it, and onCreate continues even if
		// login is still running. ChildThread checks isInit again before loading devices.
		if (!SDKInterface.isInit) {
			Common.m_pSDK.InitSDK();

			Thread m_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP,
							Common.m_pSDK.m_nServerPort,
							Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
				}
			});
			m_thread.start();
			try {
				m_thread.join(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupted wait ends the activity, although the rest of onCreate still runs
				// first.
				finish();
			}
		}

		// Registers this activity for the CallBackFun notifications before any surface or playback
		// setup.
		Common.m_pSDK.SetCallBack(this);
		Common.m_pSDK.IsShowFPS(false);

		// TimerTask runs on the timer's own thread, so it only posts what = 1 and leaves the FPS
		// work to the main-thread handler. The first run comes after 10 ms, then one every 1000
		// ms.
		m_pTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		m_pTimer.schedule(m_pTimerTask, 10, 1000);

		// The sound button listener below captures this preferences object to save the "Sound"
		// setting.
		SharedPreferences share = getSharedPreferences("preferences", Context.MODE_PRIVATE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);


		m_layoutall = (LinearLayout) findViewById(R.id.layoutAll);
		// The outer layout shares the touch listener, so a tap anywhere on it shows or hides the
		// compact bar while the panels are hidden.
		m_layoutall.setOnTouchListener(touchViewListener);
		linearAd_Info = (LinearLayout) findViewById(R.id.linearAd_Info);
		m_txtvInfo = (TextView) findViewById(R.id.txtInfo);

		// Surface pairs are registered with the SDK in slot order 1 to 4. This is the same order
		// as m_lstSurfaceView, which Play indexes with Channel % 4.
		SurfaceView pVideoSurface1 = (SurfaceView) findViewById(R.id.surfaceView1);
		SurfaceView pVideoSurface1HW = (SurfaceView) findViewById(R.id.surfaceView1HW);
		Common.m_pSDK.SetPlayView(pVideoSurface1, pVideoSurface1HW);
		m_lstSurfaceView.add(pVideoSurface1);
		m_lstSurfaceViewHW.add(pVideoSurface1HW);

		SurfaceView pVideoSurface2 = (SurfaceView) findViewById(R.id.surfaceView2);
		SurfaceView pVideoSurface2HW = (SurfaceView) findViewById(R.id.surfaceView2HW);
		Common.m_pSDK.SetPlayView(pVideoSurface2, pVideoSurface2HW);
		m_lstSurfaceView.add(pVideoSurface2);
		m_lstSurfaceViewHW.add(pVideoSurface2HW);

		SurfaceView pVideoSurface3 = (SurfaceView) findViewById(R.id.surfaceView3);
		SurfaceView pVideoSurface3HW = (SurfaceView) findViewById(R.id.surfaceView3HW);
		Common.m_pSDK.SetPlayView(pVideoSurface3, pVideoSurface3HW);
		m_lstSurfaceView.add(pVideoSurface3);
		m_lstSurfaceViewHW.add(pVideoSurface3HW);

		SurfaceView pVideoSurface4 = (SurfaceView) findViewById(R.id.surfaceView4);
		SurfaceView pVideoSurface4HW = (SurfaceView) findViewById(R.id.surfaceView4HW);
		Common.m_pSDK.SetPlayView(pVideoSurface4, pVideoSurface4HW);
		m_lstSurfaceView.add(pVideoSurface4);
		m_lstSurfaceViewHW.add(pVideoSurface4HW);



		// The full-screen pair is registered separately, and the touch listener tells it apart
		// from the slot surfaces by identity.
		SurfaceView pVideoSurfaceFull = (SurfaceView) findViewById(R.id.surfaceViewFullScreen);
		SurfaceView pVideoSurfaceFullHW = (SurfaceView) findViewById(R.id.surfaceViewFullScreenHW);
		Common.m_pSDK
				.SetFullSurfaceView(pVideoSurfaceFull, pVideoSurfaceFullHW);
		m_pFulVideoSurface = pVideoSurfaceFull;
		m_pFulVideoSurfaceHW = pVideoSurfaceFullHW;



		// Every surface uses the same listener, which decides by comparing the touched view
		// against the stored fields and lists.
		pVideoSurface1.setOnTouchListener(touchViewListener);
		pVideoSurface2.setOnTouchListener(touchViewListener);
		pVideoSurface3.setOnTouchListener(touchViewListener);
		pVideoSurface4.setOnTouchListener(touchViewListener);
		pVideoSurface1HW.setOnTouchListener(touchViewListener);
		pVideoSurface2HW.setOnTouchListener(touchViewListener);
		pVideoSurface3HW.setOnTouchListener(touchViewListener);
		pVideoSurface4HW.setOnTouchListener(touchViewListener);
		m_pFulVideoSurface.setOnTouchListener(touchViewListener);
		m_pFulVideoSurfaceHW.setOnTouchListener(touchViewListener);


		LinearLayout surfaceView1_layout = (LinearLayout) findViewById(R.id.surfaceView1_layout);
		LinearLayout surfaceView2_layout = (LinearLayout) findViewById(R.id.surfaceView2_layout);
		LinearLayout surfaceView3_layout = (LinearLayout) findViewById(R.id.surfaceView3_layout);
		LinearLayout surfaceView4_layout = (LinearLayout) findViewById(R.id.surfaceView4_layout);

		surfaceView_layout.add(surfaceView1_layout);
		surfaceView_layout.add(surfaceView2_layout);
		surfaceView_layout.add(surfaceView3_layout);
		surfaceView_layout.add(surfaceView4_layout);

		surfaceViewHW_BackLayout = (LinearLayout) findViewById(R.id.surHW_Backlayout);
		surfaceViewHW_BackLayout.setBackgroundColor(Color.BLACK);
		// Starts hidden because the screen opens in multi-view mode.
		surfaceViewHW_BackLayout.setVisibility(View.GONE);

		frame_layoutVideoMiddle = (FrameLayout) findViewById(R.id.layoutVideoMiddle);
		ViewTreeObserver vto = frame_layoutVideoMiddle.getViewTreeObserver();
		// The listener stays registered, so the middle frame's measured size is copied into the
		// SDK on every layout pass, including after rotation or when panels are hidden.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.d(tag, "onGlobalLayout");
				Common.m_pSDK.viewer_width = frame_layoutVideoMiddle
						.getMeasuredWidth();
				Common.m_pSDK.viewer_height = frame_layoutVideoMiddle
						.getMeasuredHeight();
			}
		});

		m_lyZoomInOut = (LinearLayout) findViewById(R.id.lyPanelZ);
		m_tlPanTilt = (RelativeLayout) findViewById(R.id.rlPanelPT);
		m_btnControlFull = (Button) findViewById(R.id.btnControlFull);
		// Must run before the Device_with_ethernet checks below, which hide both panel-toggle
		// buttons when the flag is false.
		Common.set_CPU_ethernet();
		if (!Common.Device_with_ethernet) {
			m_btnControlFull.setVisibility(View.GONE);
		}

		m_btnCh1 = (Button) findViewById(R.id.Ch1);
		m_btnCh2 = (Button) findViewById(R.id.Ch2);
		m_btnCh3 = (Button) findViewById(R.id.Ch3);
		m_btnCh4 = (Button) findViewById(R.id.Ch4);
		m_btnCh5 = (Button) findViewById(R.id.Ch5);
		m_btnCh6 = (Button) findViewById(R.id.Ch6);
		m_btnCh7 = (Button) findViewById(R.id.Ch7);
		m_btnCh8 = (Button) findViewById(R.id.Ch8);
		m_btnCh9 = (Button) findViewById(R.id.Ch9);
		m_btnCh10 = (Button) findViewById(R.id.Ch10);
		m_btnCh11 = (Button) findViewById(R.id.Ch11);
		m_btnCh12 = (Button) findViewById(R.id.Ch12);
		m_btnCh13 = (Button) findViewById(R.id.Ch13);
		m_btnCh14 = (Button) findViewById(R.id.Ch14);
		m_btnCh15 = (Button) findViewById(R.id.Ch15);
		m_btnCh16 = (Button) findViewById(R.id.Ch16);

		m_btnUp = (Button) findViewById(R.id.btnUp);
		m_btnDown = (Button) findViewById(R.id.btnDown);
		m_btnLeft = (Button) findViewById(R.id.btnLeft);
		m_btnRight = (Button) findViewById(R.id.btnRight);
		m_btnZoomIn = (Button) findViewById(R.id.btnZoomIn);
		m_btnZoomOut = (Button) findViewById(R.id.btnZoomOut);

		m_btnControlFull_forFullScreen = (Button) findViewById(R.id.btnControlFull_for_fullscreen);
		if (!Common.Device_with_ethernet) {
			m_btnControlFull_forFullScreen.setVisibility(View.GONE);
		}
		m_btnCh1_forFullScreen = (Button) findViewById(R.id.Ch1_for_fullscreen);
		m_btnCh2_forFullScreen = (Button) findViewById(R.id.Ch2_for_fullscreen);
		m_btnCh3_forFullScreen = (Button) findViewById(R.id.Ch3_for_fullscreen);
		m_btnCh4_forFullScreen = (Button) findViewById(R.id.Ch4_for_fullscreen);
		m_btnCh5_forFullScreen = (Button) findViewById(R.id.Ch5_for_fullscreen);
		m_btnCh6_forFullScreen = (Button) findViewById(R.id.Ch6_for_fullscreen);
		m_btnCh7_forFullScreen = (Button) findViewById(R.id.Ch7_for_fullscreen);
		m_btnCh8_forFullScreen = (Button) findViewById(R.id.Ch8_for_fullscreen);
		m_btnCh9_forFullScreen = (Button) findViewById(R.id.Ch9_for_fullscreen);
		m_btnCh10_forFullScreen = (Button) findViewById(R.id.Ch10_for_fullscreen);
		m_btnCh11_forFullScreen = (Button) findViewById(R.id.Ch11_for_fullscreen);
		m_btnCh12_forFullScreen = (Button) findViewById(R.id.Ch12_for_fullscreen);
		m_btnCh13_forFullScreen = (Button) findViewById(R.id.Ch13_for_fullscreen);
		m_btnCh14_forFullScreen = (Button) findViewById(R.id.Ch14_for_fullscreen);
		m_btnCh15_forFullScreen = (Button) findViewById(R.id.Ch15_for_fullscreen);
		m_btnCh16_forFullScreen = (Button) findViewById(R.id.Ch16_for_fullscreen);

		Common.m_pSDK.SetMultiViewDecodeStatus(true);
		Common.m_pSDK.SetSingleViewDecodeStatus(true);
		btn_full = (Button) findViewById(R.id.btnFull);
		btn_normal = (Button) findViewById(R.id.btnNormal);

		// The full and normal buttons start disabled with the disable tag, so the touch listener
		// neither presses them nor acts on their release.
		btn_full.setTag(disable);
		btn_normal.setTag(disable);
		btn_full.setEnabled(false);
		btn_normal.setEnabled(false);
		btn_full.setFocusable(false);
		btn_normal.setFocusable(false);

		// Login and server values come from the launching intent. Without extras, these fields
		// stay null.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_strUserID = bundle.getString("USERID");
			m_strUserPwd = bundle.getString("USERPWD");
			m_strHermesID = bundle.getString("HERMESID");
			m_strHermesPwd = bundle.getString("HERMESPWD");
			m_strHermesDeviceName = bundle.getString("HERMESDEVICENAME");

			m_strIP = bundle.getString("SERVERIP");
			m_strPort = bundle.getString("SERVERPORT");
			m_bViaIP = bundle.getBoolean("VIAIP");

			m_strOwnerID = bundle.getString("OWNERID");
		}

		// Records a back action that is not a logout, both in Common and in the "LOGOUT"
		// preference, then releases resources and finishes.
		m_butBack1 = (Button) findViewById(R.id.butBack1);
		m_butBack1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d(tag, "KeyDown BACK");
				isBACKPressed = true;
				Common.isBACKPressed = isBACKPressed;
				Common.m_bUserLogout = false;

				SharedPreferences share = getSharedPreferences("preferences",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("LOGOUT", Common.m_bUserLogout);
				editor.commit();

				ReleaseResource();
				m_pThis.finish();

			}
		});
		// Does the same as butBack1.
		m_butBack2 = (Button) findViewById(R.id.butBack2);
		m_butBack2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(tag, "KeyDown BACK");
				isBACKPressed = true;
				Common.isBACKPressed = isBACKPressed;
				Common.m_bUserLogout = false;

				SharedPreferences share = getSharedPreferences("preferences",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("LOGOUT", Common.m_bUserLogout);
				editor.commit();

				ReleaseResource();
				m_pThis.finish();

			}
		});


		TelephonyManager systemService = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		// Spinner shown until Play or OnGetDeviceList dismisses it.
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog
				.setMessage(getString(R.string.lblConnectingCamera) + "...");

		m_linearTitle = (RelativeLayout) findViewById(R.id.linearTitle);
		m_layoutBanner1 = (LinearLayout) findViewById(R.id.line1);
		m_layoutBanner2 = (LinearLayout) findViewById(R.id.layoutBanner2);
		m_layoutControl = (LinearLayout) findViewById(R.id.layoutControl);
		m_layoutControl_forFullScreen = (LinearLayout) findViewById(R.id.layoutControl_for_fullscreen);
		// isControlPanelShow starts true, so the compact full-screen bar starts hidden.
		if (isControlPanelShow) {
			m_layoutControl_forFullScreen.setVisibility(View.GONE);
		}
		layout_control = (LinearLayout) findViewById(R.id.layoutControl2);
		// Besides taking touches, layout_control gives the rectangle that ACTION_UP releases must
		// fall inside.
		layout_control.setOnTouchListener(touchViewListener);

		m_txtDI = (TextView) findViewById(R.id.txtdi);
		m_txtDI.setVisibility(View.GONE);

		m_btnUp.setOnTouchListener(touchViewListener);
		m_btnDown.setOnTouchListener(touchViewListener);
		m_btnLeft.setOnTouchListener(touchViewListener);
		m_btnRight.setOnTouchListener(touchViewListener);
		m_btnZoomIn.setOnTouchListener(touchViewListener);
		m_btnZoomOut.setOnTouchListener(touchViewListener);
		btn_full.setOnTouchListener(touchViewListener);
		btn_normal.setOnTouchListener(touchViewListener);

		// The PTZ buttons stay disabled until OnFocesPlayView reports a camera whose DeviceKey is
		// above 100.
		m_btnUp.setTag(disable);
		m_btnDown.setTag(disable);
		m_btnLeft.setTag(disable);
		m_btnRight.setTag(disable);
		m_btnZoomIn.setTag(disable);
		m_btnZoomOut.setTag(disable);
		m_btnUp.setEnabled(false);
		m_btnDown.setEnabled(false);
		m_btnLeft.setEnabled(false);
		m_btnRight.setEnabled(false);
		m_btnZoomIn.setEnabled(false);
		m_btnZoomOut.setEnabled(false);
		m_btnUp.setFocusable(false);
		m_btnDown.setFocusable(false);
		m_btnLeft.setFocusable(false);
		m_btnRight.setFocusable(false);
		m_btnZoomIn.setFocusable(false);
		m_btnZoomOut.setFocusable(false);

		if (m_chldThread != null && m_chldThread.isAlive()) {
			m_chldThread.stop();
			m_chldThread = null;
		}

		// The loader gets the UI handler and posts total = 1 when it is done. The spinner shown
		// next is dismissed by Play or OnGetDeviceList, not by the loader.
		m_chldThread = new ChildThread(handler);
		m_chldThread.setState(ChildThread.RUNNING);
		m_chldThread.setType(ChildThread.LOADDEVICE);
		m_chldThread.start();
		progDialog.show();

		// Sound defaults to off the first time. The saved choice is applied to the SDK before any
		// playback.
		isSoundon = share.getBoolean("Sound", false);
		Common.m_pSDK.EnableAudio(isSoundon);
		soundButton = (Button) findViewById(R.id.button_Sound);
		if (isSoundon) {
			soundButton.setBackgroundResource(R.drawable.but_sound_on);
		} else {
			soundButton.setBackgroundResource(R.drawable.but_sound_off);
		}

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the setting, saves it under "Sound", updates the icon, applies it to the
				// SDK and refocuses the current view.
				if (isSoundon) {
					isSoundon = false;
					SharedPreferences.Editor editor = share.edit();
					editor.putBoolean("Sound", isSoundon);
					editor.commit();
					soundButton.setBackgroundResource(R.drawable.but_sound_off);
				} else {
					isSoundon = true;
					SharedPreferences.Editor editor = share.edit();
					editor.putBoolean("Sound", isSoundon);
					editor.commit();
					soundButton.setBackgroundResource(R.drawable.but_sound_on);
				}
				Common.m_pSDK.EnableAudio(isSoundon);
				if (nowfocusView != null) {
					Common.m_pSDK.FocesView(nowfocusView);
				}

			}
		});

		// Makes the volume keys adjust the system stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		
		// Paired with Release_MediaAVCodec in ReleaseResource.
		Common.m_pSDK.Init_MediaAVCodec();


	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// hasFocus is ignored, so gaining or losing focus (for example to the spinner or a dialog)
		// both refresh layout_control's bounds and reset the display to multi view.
		Log.d("view", "onWindowFocusChanged");

		layout_control.getLocationOnScreen(location);
		view_x = location[0];
		view_y = location[1];
		view_w = layout_control.getRight() - layout_control.getLeft();
		view_h = layout_control.getBottom() - layout_control.getTop();
		surfaceViewHW_BackLayout.setVisibility(View.GONE);
		// Any focus change resets the display to multi view. In one-view mode it also replays
		// the channel last chosen (channel 0 at first).
		Common.m_pSDK.SetMultiViewMode();
		m_bSingleView = false;

		if (just_used_one_view) {
			// channelString[0] is null until Play has run; after Play(2) it holds "3", so this
			// calls Play(2) again.
			Play(channelString[0] == null ? 0 : Integer.parseInt(channelString[0]) - 1);
		}

	}

	/**
	 * The button tag holds a one-based channel number: tag "5" plays index 4. The full and normal
	 * buttons are disabled again afterwards.
	 */
	public void onChannelClick(View v)
	{

		int nNumber = (Integer.parseInt(v.getTag().toString()) - 1);
		Play(nNumber);

		btn_full.setTag(disable);
		btn_normal.setTag(disable);
		btn_full.setEnabled(false);
		btn_normal.setEnabled(false);
		btn_full.setFocusable(false);
		btn_normal.setFocusable(false);

	}

	/**
	 * Full and normal set both the SDK's full-screen flag and m_bFullscreen. Both control buttons,
	 * the main one and the full-screen one, toggle the panels the same way.
	 */
	public void onResizeClick(View v) {
		switch (v.getId()) {
		case R.id.btnFull:
			Common.m_pSDK.isFullScreenMode = m_bFullscreen = true;
			break;
		case R.id.btnNormal:
			Common.m_pSDK.isFullScreenMode = m_bFullscreen = false;
			break;
		case R.id.btnControlFull:
			if (isControlPanelShow) {
				viewALLgone();
			} else {
				viewALLvisiable();
			}
			break;
		case R.id.btnControlFull_for_fullscreen:
			if (isControlPanelShow) {
				viewALLgone();
			} else {
				viewALLvisiable();
			}
			break;
		}
	}

	/**
	 * Sends nothing unless the focused camera enabled PTZ. The steps match the ACTION_UP path:
	 * tilt and pan by 3 or -3, zoom by 5 or -5.
	 */
	public void onPTZClick(View v)
	{
		if (m_bPTZ) {
			switch (v.getId()) {
			case R.id.btnZoomIn:
				Common.m_pSDK.DoPTZ("5", "Rzoom");
				break;
			case R.id.btnZoomOut:
				Common.m_pSDK.DoPTZ("-5", "Rzoom");
				break;
			case R.id.btnUp:
				Common.m_pSDK.DoPTZ("3", "Rtilt");
				break;
			case R.id.btnLeft:
				Common.m_pSDK.DoPTZ("-3", "Rpan");
				break;
			case R.id.btnRight:
				Common.m_pSDK.DoPTZ("3", "Rpan");
				break;
			case R.id.btnDown:
				Common.m_pSDK.DoPTZ("-3", "Rtilt");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returning true for down and up consumes the gesture, so the PTZ and resize buttons wired
	 * here act from the ACTION_UP branch below.
	 */
	private View.OnTouchListener touchViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// While the panels are hidden, each press on any view wired to this listener flips
				// the compact bar.
				if (!isControlPanelShow) {
					if (m_layoutControl_forFullScreen.getVisibility() == View.GONE) {
						m_layoutControl_forFullScreen
								.setVisibility(View.VISIBLE);
					} else {
						m_layoutControl_forFullScreen.setVisibility(View.GONE);
					}
				}

				// A press marks an active button as pressed. Disabled buttons keep their tag, so
				// their release sends nothing.
				if (v == m_btnUp) {
					if (m_btnUp.getTag() == active) {
						m_btnUp.setTag(pressed);
					}
				} else if (v == m_btnDown) {
					if (m_btnDown.getTag() == active) {
						m_btnDown.setTag(pressed);
					}
				} else if (v == m_btnLeft) {
					if (m_btnLeft.getTag() == active) {
						m_btnLeft.setTag(pressed);
					}
				} else if (v == m_btnRight) {
					if (m_btnRight.getTag() == active) {
						m_btnRight.setTag(pressed);
					}
				} else if (v == m_btnZoomIn) {
					if (m_btnZoomIn.getTag() == active) {
						m_btnZoomIn.setTag(pressed);
					}
				} else if (v == m_btnZoomOut) {
					if (m_btnZoomOut.getTag() == active) {
						m_btnZoomOut.setTag(pressed);
					}
				} else if (v == btn_full) {
					if (btn_full.getTag() == active)
						btn_full.setTag(pressed);
				} else if (v == btn_normal) {
					if (btn_normal.getTag() == active)
						btn_normal.setTag(pressed);
				} else if (v == m_pFulVideoSurface || v == m_pFulVideoSurfaceHW) {
					// a second tap within DOUBLE_CLICK_MAXDELAY switches back to the multi view
					if (m_bFirstTap) {
						m_firstTapTime = System.currentTimeMillis();
						if (m_secondTapTime < m_firstTapTime
								&& (m_firstTapTime - m_secondTapTime) <= DOUBLE_CLICK_MAXDELAY) {
							Log.d("onTouch", "double tap");
							m_firstTapTime = 0;
							m_secondTapTime = 0;
							m_bFirstTap = true;
						}else{
							m_bFirstTap = false;
						}
					} else {
						// A second tap within the delay returns to multi view, for example first
						// tap at 5000 ms and second at 5400 ms (400 <= 700). Either way, the next
						// tap starts a new pair.
						m_secondTapTime = System.currentTimeMillis();
						if (m_secondTapTime > m_firstTapTime
								&& (m_secondTapTime - m_firstTapTime) <= DOUBLE_CLICK_MAXDELAY) {
							surfaceViewHW_BackLayout.setVisibility(View.GONE);
							Common.m_pSDK.SetMultiViewMode();
							m_bSingleView = false;
						}
						m_bFirstTap = true;
					}

				} else {
					// a single tap focuses a view, a double tap shows it as the single view
					for (int i = 0; i < m_lstSurfaceView.size(); i++) {
						SurfaceView p = m_lstSurfaceView.get(i);
						SurfaceView pHW = m_lstSurfaceViewHW.get(i);

						if (p != null) {
							if (v == p || v == pHW) {
								if (m_bFirstTap) {
									m_firstTapTime = System.currentTimeMillis();
									// A first tap coming within the delay after the last recorded
									// second tap goes straight to single view for this slot.
									if (m_secondTapTime < m_firstTapTime
											&& (m_firstTapTime - m_secondTapTime) <= DOUBLE_CLICK_MAXDELAY) {
										m_strTextInfo = "Channel"
												+ channelString[i % 4];
										surfaceViewHW_BackLayout
												.setVisibility(View.VISIBLE);
										Common.m_pSDK.SetSingleViewMode(p);
										m_bSingleView = true;
										m_bFirstTap = true;
										nowfocusView = p;
										m_strTextInfo = "Channel"
												+ channelString[i % 4];
									} else {
										m_strTextInfo = "Channel"
												+ channelString[i % 4];
										surfaceView_layout.get(i)
												.setBackgroundColor(Color.YELLOW);
										nowfocusView = p;
										Common.m_pSDK.FocesView(p);
										m_bFirstTap = false;
									}
								} else {
									// A second tap only counts if it lands on the same view as the
									// previous press, tracked by pre_view. A tap on another slot
									// just moves the focus.
									if (pre_view == v) {
										m_secondTapTime = System
												.currentTimeMillis();
										if (m_secondTapTime > m_firstTapTime
												&& (m_secondTapTime - m_firstTapTime) <= DOUBLE_CLICK_MAXDELAY) {
											m_strTextInfo = "Channel"
													+ channelString[i % 4];
											surfaceViewHW_BackLayout
													.setVisibility(View.VISIBLE);
											Common.m_pSDK.SetSingleViewMode(p);
											m_bSingleView = true;
											nowfocusView = p;
										}
									} else {
										m_strTextInfo = "Channel"
												+ channelString[i % 4];
										surfaceView_layout.get(i)
										.setBackgroundColor(Color.YELLOW);
										nowfocusView = p;
										Common.m_pSDK.FocesView(p);

									}
									// The pair is complete whether or not the double tap
									// succeeded.
									m_bFirstTap = true;
								}
							} else {
								surfaceView_layout.get(i).setBackgroundColor(
										Color.BLACK);
							}
						}
					}
					// Keeps the info strip drawn above the surfaces after the border colours
					// change.
					linearAd_Info.bringToFront();
				}
				// Records the pressed view for the ACTION_UP comparison and for the same-view
				// double-tap check.
				pre_view = v;
				handled = true;
				break;

			case MotionEvent.ACTION_UP:
				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();

				// Fills in the bounds here if no focus change has measured layout_control yet.
				if (view_w == 0 || view_h == 0) {
					layout_control.getLocationOnScreen(location);
					view_x = location[0];
					view_y = location[1];
					view_w = layout_control.getRight()
							- layout_control.getLeft();
					view_h = layout_control.getBottom()
							- layout_control.getTop();
				}

				// The release must lie inside layout_control: view_x to view_x + view_w and
				// view_y to view_y + view_h.
				if (event.getRawY() < view_y
						|| event.getRawY() > (view_y + view_h)
						|| event.getRawX() < view_x
						|| event.getRawX() > (view_x + view_w)) {
					Log.d("onTouch", "action up no action");
					handled = true;
					break;
				} else {
					// A command fires only when the release is on the view that received the
					// press.
					if (v == pre_view) {
						Log.i("onTouch", v.toString() + "click");
						if (v == m_btnUp) {
							if (m_btnUp.getTag() == pressed) {
								Common.m_pSDK.DoPTZ("3", "Rtilt");
								v.setTag(active);
							}
						} else if (v == m_btnDown) {
							if (m_btnDown.getTag() == pressed) {
								Common.m_pSDK.DoPTZ("-3", "Rtilt");
								v.setTag(active);
							}
						} else if (v == m_btnLeft) {
							if (m_btnLeft.getTag() == pressed) {
								Common.m_pSDK.DoPTZ("-3", "Rpan");
								v.setTag(active);
							}
						} else if (v == m_btnRight) {
							if (m_btnRight.getTag() == pressed) {
								Common.m_pSDK.DoPTZ("3", "Rpan");
								v.setTag(active);
							}
						} else if (v == m_btnZoomIn) {
							if (m_btnZoomIn.getTag() == pressed) {
								Common.m_pSDK.DoPTZ("5", "Rzoom");
								v.setTag(active);
							}
						} else if (v == m_btnZoomOut) {
							if (m_btnZoomOut.getTag() == pressed) {
								Common.m_pSDK.DoPTZ("-5", "Rzoom");
								v.setTag(active);
							}
						} else if (v == btn_full) {
							if (btn_full.getTag() == pressed) {
								Common.m_pSDK.isFullScreenMode = m_bFullscreen = true;
								v.setTag(active);
							}
						} else if (v == btn_normal) {
							if (btn_normal.getTag() == pressed) {
								Common.m_pSDK.isFullScreenMode = m_bFullscreen = false;
								v.setTag(active);
							}
						}
					}

					// After any in-bounds release, every pressed button returns to active, so a
					// press that slid onto another view does not stay pressed.
					if (m_btnUp.getTag() == pressed) {
						m_btnUp.setTag(active);
					}
					if (m_btnDown.getTag() == pressed) {
						m_btnDown.setTag(active);
					}
					if (m_btnRight.getTag() == pressed) {
						m_btnRight.setTag(active);
					}
					if (m_btnLeft.getTag() == pressed) {
						m_btnLeft.setTag(active);
					}
					if (m_btnZoomIn.getTag() == pressed) {
						m_btnZoomIn.setTag(active);
					}
					if (m_btnZoomOut.getTag() == pressed) {
						m_btnZoomOut.setTag(active);
					}
					if (btn_full.getTag() == pressed)
						btn_full.setTag(active);
					if (btn_normal.getTag() == pressed)
						btn_normal.setTag(active);
					// The out-of-bounds branch breaks earlier, so neither path falls through to
					// default.
					break;
				}

			default:
				break;
			}
			return handled;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases resources and finishes, but unlike the back buttons it writes neither
		// Common.isBACKPressed nor the "LOGOUT" preference.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			Log.d(tag, "KeyDown BACK");
			ReleaseResource();
			m_pThis.finish();

		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Enter and D-pad keys bring back the hidden compact bar and move focus to its panel
			// toggle. The key itself is still reported as unhandled.
			if (!isControlPanelShow) {
				if (m_layoutControl_forFullScreen.getVisibility() == View.GONE) {
					m_layoutControl_forFullScreen.setVisibility(View.VISIBLE);
					m_btnControlFull_forFullScreen.requestFocus();
				}
			}

		}

		return false;
	}

	public void ReleaseResource() {
		// Once a Timer is cancelled it cannot be scheduled again, so FPS checks cannot restart in
		// this activity instance.
		m_pTimer.cancel();
		m_pTimerTask.cancel();
		Common.m_pSDK.ClearSDK();


		Log.v(tag, "Release UniTask");

		Common.m_pSDK.Release_MediaAVCodec();
		SharedPreferences share = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		// These are the preference keys the decode flags are saved under.
		editor.putBoolean("MultiViewFullDecodeStatus", m_bMultiViewFullDecode);
		editor.putBoolean("SingleViewFullDecodeStatus", m_bSingleViewFullDecode);
		editor.commit();

		System.gc();
		try {
			// Blocks the calling thread, the UI thread for every caller here, for one second
			// before finish.
			Thread.sleep(1000);
			this.finish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from ChildThread.run, so the SDK's list loading runs off the UI thread.
	 */
	public void LoadDeviceList() {

		Common.m_pSDK.LoadDeviceList();
	}

	public void SettingUI() {

		// Button n (1 to 16) is visible and enabled only when the device list holds at least n
		// entries. With 3 devices, Ch1 to Ch3 show and Ch4 to Ch16 are gone. An empty list hides
		// all of them.
		if (0 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh1.setEnabled(true);
			m_btnCh1.setTextColor(Color.WHITE);
			m_btnCh1.setFocusable(true);
			m_btnCh1.setVisibility(View.VISIBLE);
		} else {
			m_btnCh1.setEnabled(false);
			m_btnCh1.setTextColor(Color.DKGRAY);
			m_btnCh1.setFocusable(false);
			m_btnCh1.setVisibility(View.GONE);

		}

		if (1 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh2.setEnabled(true);
			m_btnCh2.setTextColor(Color.WHITE);
			m_btnCh2.setFocusable(true);
			m_btnCh2.setVisibility(View.VISIBLE);

		} else {
			m_btnCh2.setEnabled(false);
			m_btnCh2.setTextColor(Color.DKGRAY);
			m_btnCh2.setFocusable(false);
			m_btnCh2.setVisibility(View.GONE);

		}

		if (2 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh3.setEnabled(true);
			m_btnCh3.setTextColor(Color.WHITE);
			m_btnCh3.setFocusable(true);
			m_btnCh3.setVisibility(View.VISIBLE);

		} else {
			m_btnCh3.setEnabled(false);
			m_btnCh3.setTextColor(Color.DKGRAY);
			m_btnCh3.setFocusable(false);
			m_btnCh3.setVisibility(View.GONE);

		}

		if (3 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh4.setEnabled(true);
			m_btnCh4.setTextColor(Color.WHITE);
			m_btnCh4.setFocusable(true);
			m_btnCh4.setVisibility(View.VISIBLE);

		} else {
			m_btnCh4.setEnabled(false);
			m_btnCh4.setTextColor(Color.DKGRAY);
			m_btnCh4.setFocusable(false);
			m_btnCh4.setVisibility(View.GONE);

		}

		if (4 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh5.setEnabled(true);
			m_btnCh5.setTextColor(Color.WHITE);
			m_btnCh5.setFocusable(true);
			m_btnCh5.setVisibility(View.VISIBLE);

		} else {
			m_btnCh5.setEnabled(false);
			m_btnCh5.setTextColor(Color.DKGRAY);
			m_btnCh5.setFocusable(false);
			m_btnCh5.setVisibility(View.GONE);

		}

		if (5 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh6.setEnabled(true);
			m_btnCh6.setTextColor(Color.WHITE);
			m_btnCh6.setFocusable(true);
			m_btnCh6.setVisibility(View.VISIBLE);

		} else {
			m_btnCh6.setEnabled(false);
			m_btnCh6.setTextColor(Color.DKGRAY);
			m_btnCh6.setFocusable(false);
			m_btnCh6.setVisibility(View.GONE);

		}

		if (6 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh7.setEnabled(true);
			m_btnCh7.setTextColor(Color.WHITE);
			m_btnCh7.setFocusable(true);
			m_btnCh7.setVisibility(View.VISIBLE);

		} else {
			m_btnCh7.setEnabled(false);
			m_btnCh7.setTextColor(Color.DKGRAY);
			m_btnCh7.setFocusable(false);
			m_btnCh7.setVisibility(View.GONE);

		}

		if (7 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh8.setEnabled(true);
			m_btnCh8.setTextColor(Color.WHITE);
			m_btnCh8.setFocusable(true);
			m_btnCh8.setVisibility(View.VISIBLE);

		} else {
			m_btnCh8.setEnabled(false);
			m_btnCh8.setTextColor(Color.DKGRAY);
			m_btnCh8.setFocusable(false);
			m_btnCh8.setVisibility(View.GONE);

		}

		if (8 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh9.setEnabled(true);
			m_btnCh9.setTextColor(Color.WHITE);
			m_btnCh9.setFocusable(true);
			m_btnCh9.setVisibility(View.VISIBLE);

		} else {
			m_btnCh9.setEnabled(false);
			m_btnCh9.setTextColor(Color.DKGRAY);
			m_btnCh9.setFocusable(false);
			m_btnCh9.setVisibility(View.GONE);

		}

		if (9 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh10.setEnabled(true);
			m_btnCh10.setTextColor(Color.WHITE);
			m_btnCh10.setFocusable(true);
			m_btnCh10.setVisibility(View.VISIBLE);

		} else {
			m_btnCh10.setEnabled(false);
			m_btnCh10.setTextColor(Color.DKGRAY);
			m_btnCh10.setFocusable(false);
			m_btnCh10.setVisibility(View.GONE);

		}

		if (10 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh11.setEnabled(true);
			m_btnCh11.setTextColor(Color.WHITE);
			m_btnCh11.setFocusable(true);
			m_btnCh11.setVisibility(View.VISIBLE);

		} else {
			m_btnCh11.setEnabled(false);
			m_btnCh11.setTextColor(Color.DKGRAY);
			m_btnCh11.setFocusable(false);
			m_btnCh11.setVisibility(View.GONE);

		}

		if (11 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh12.setEnabled(true);
			m_btnCh12.setTextColor(Color.WHITE);
			m_btnCh12.setFocusable(true);
			m_btnCh12.setVisibility(View.VISIBLE);

		} else {
			m_btnCh12.setEnabled(false);
			m_btnCh12.setTextColor(Color.DKGRAY);
			m_btnCh12.setFocusable(false);
			m_btnCh12.setVisibility(View.GONE);

		}

		if (12 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh13.setEnabled(true);
			m_btnCh13.setTextColor(Color.WHITE);
			m_btnCh13.setFocusable(true);
			m_btnCh13.setVisibility(View.VISIBLE);

		} else {
			m_btnCh13.setEnabled(false);
			m_btnCh13.setTextColor(Color.DKGRAY);
			m_btnCh13.setFocusable(false);
			m_btnCh13.setVisibility(View.GONE);

		}

		if (13 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh14.setEnabled(true);
			m_btnCh14.setTextColor(Color.WHITE);
			m_btnCh14.setFocusable(true);
			m_btnCh14.setVisibility(View.VISIBLE);

		} else {
			m_btnCh14.setEnabled(false);
			m_btnCh14.setTextColor(Color.DKGRAY);
			m_btnCh14.setFocusable(false);
			m_btnCh14.setVisibility(View.GONE);

		}

		if (14 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh15.setEnabled(true);
			m_btnCh15.setTextColor(Color.WHITE);
			m_btnCh15.setFocusable(true);
			m_btnCh15.setVisibility(View.VISIBLE);

		} else {
			m_btnCh15.setEnabled(false);
			m_btnCh15.setTextColor(Color.DKGRAY);
			m_btnCh15.setFocusable(false);
			m_btnCh15.setVisibility(View.GONE);

		}

		if (15 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh16.setEnabled(true);
			m_btnCh16.setTextColor(Color.WHITE);
			m_btnCh16.setFocusable(true);
			m_btnCh16.setVisibility(View.VISIBLE);

		} else {
			m_btnCh16.setEnabled(false);
			m_btnCh16.setTextColor(Color.DKGRAY);
			m_btnCh16.setFocusable(false);
			m_btnCh16.setVisibility(View.GONE);

		}

		Log.i("", "channel button configured.");

		// The same rule is repeated for the sixteen buttons of the compact full-screen bar.
		if (0 < Common.m_pSDK.m_DeviceDetailArray.size())

		{
			m_btnCh1_forFullScreen.setEnabled(true);
			m_btnCh1_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh1_forFullScreen.setFocusable(true);
			m_btnCh1_forFullScreen.setVisibility(View.VISIBLE);
		} else {
			m_btnCh1_forFullScreen.setEnabled(false);
			m_btnCh1_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh1_forFullScreen.setFocusable(false);
			m_btnCh1_forFullScreen.setVisibility(View.GONE);

		}

		if (1 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh2_forFullScreen.setEnabled(true);
			m_btnCh2_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh2_forFullScreen.setFocusable(true);
			m_btnCh2_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh2_forFullScreen.setEnabled(false);
			m_btnCh2_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh2_forFullScreen.setFocusable(false);
			m_btnCh2_forFullScreen.setVisibility(View.GONE);

		}

		if (2 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh3_forFullScreen.setEnabled(true);
			m_btnCh3_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh3_forFullScreen.setFocusable(true);
			m_btnCh3_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh3_forFullScreen.setEnabled(false);
			m_btnCh3_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh3_forFullScreen.setFocusable(false);
			m_btnCh3_forFullScreen.setVisibility(View.GONE);

		}

		if (3 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh4_forFullScreen.setEnabled(true);
			m_btnCh4_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh4_forFullScreen.setFocusable(true);
			m_btnCh4_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh4_forFullScreen.setEnabled(false);
			m_btnCh4_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh4_forFullScreen.setFocusable(false);
			m_btnCh4_forFullScreen.setVisibility(View.GONE);

		}

		if (4 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh5_forFullScreen.setEnabled(true);
			m_btnCh5_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh5_forFullScreen.setFocusable(true);
			m_btnCh5_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh5_forFullScreen.setEnabled(false);
			m_btnCh5_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh5_forFullScreen.setFocusable(false);
			m_btnCh5_forFullScreen.setVisibility(View.GONE);

		}

		if (5 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh6_forFullScreen.setEnabled(true);
			m_btnCh6_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh6_forFullScreen.setFocusable(true);
			m_btnCh6_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh6_forFullScreen.setEnabled(false);
			m_btnCh6_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh6_forFullScreen.setFocusable(false);
			m_btnCh6_forFullScreen.setVisibility(View.GONE);

		}

		if (6 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh7_forFullScreen.setEnabled(true);
			m_btnCh7_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh7_forFullScreen.setFocusable(true);
			m_btnCh7_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh7_forFullScreen.setEnabled(false);
			m_btnCh7_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh7_forFullScreen.setFocusable(false);
			m_btnCh7_forFullScreen.setVisibility(View.GONE);

		}

		if (7 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh8_forFullScreen.setEnabled(true);
			m_btnCh8_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh8_forFullScreen.setFocusable(true);
			m_btnCh8_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh8_forFullScreen.setEnabled(false);
			m_btnCh8_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh8_forFullScreen.setFocusable(false);
			m_btnCh8_forFullScreen.setVisibility(View.GONE);

		}

		if (8 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh9_forFullScreen.setEnabled(true);
			m_btnCh9_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh9_forFullScreen.setFocusable(true);
			m_btnCh9_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh9_forFullScreen.setEnabled(false);
			m_btnCh9_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh9_forFullScreen.setFocusable(false);
			m_btnCh9_forFullScreen.setVisibility(View.GONE);

		}

		if (9 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh10_forFullScreen.setEnabled(true);
			m_btnCh10_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh10_forFullScreen.setFocusable(true);
			m_btnCh10_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh10_forFullScreen.setEnabled(false);
			m_btnCh10_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh10_forFullScreen.setFocusable(false);
			m_btnCh10_forFullScreen.setVisibility(View.GONE);

		}

		if (10 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh11_forFullScreen.setEnabled(true);
			m_btnCh11_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh11_forFullScreen.setFocusable(true);
			m_btnCh11_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh11_forFullScreen.setEnabled(false);
			m_btnCh11_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh11_forFullScreen.setFocusable(false);
			m_btnCh11_forFullScreen.setVisibility(View.GONE);

		}

		if (11 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh12_forFullScreen.setEnabled(true);
			m_btnCh12_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh12_forFullScreen.setFocusable(true);
			m_btnCh12_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh12_forFullScreen.setEnabled(false);
			m_btnCh12_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh12_forFullScreen.setFocusable(false);
			m_btnCh12_forFullScreen.setVisibility(View.GONE);

		}

		if (12 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh13_forFullScreen.setEnabled(true);
			m_btnCh13_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh13_forFullScreen.setFocusable(true);
			m_btnCh13_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh13_forFullScreen.setEnabled(false);
			m_btnCh13_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh13_forFullScreen.setFocusable(false);
			m_btnCh13_forFullScreen.setVisibility(View.GONE);

		}

		if (13 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh14_forFullScreen.setEnabled(true);
			m_btnCh14_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh14_forFullScreen.setFocusable(true);
			m_btnCh14_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh14_forFullScreen.setEnabled(false);
			m_btnCh14_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh14_forFullScreen.setFocusable(false);
			m_btnCh14_forFullScreen.setVisibility(View.GONE);

		}

		if (14 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh15_forFullScreen.setEnabled(true);
			m_btnCh15_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh15_forFullScreen.setFocusable(true);
			m_btnCh15_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh15_forFullScreen.setEnabled(false);
			m_btnCh15_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh15_forFullScreen.setFocusable(false);
			m_btnCh15_forFullScreen.setVisibility(View.GONE);

		}

		if (15 < Common.m_pSDK.m_DeviceDetailArray.size())
		{
			m_btnCh16_forFullScreen.setEnabled(true);
			m_btnCh16_forFullScreen.setTextColor(Color.WHITE);
			m_btnCh16_forFullScreen.setFocusable(true);
			m_btnCh16_forFullScreen.setVisibility(View.VISIBLE);

		} else {
			m_btnCh16_forFullScreen.setEnabled(false);
			m_btnCh16_forFullScreen.setTextColor(Color.DKGRAY);
			m_btnCh16_forFullScreen.setFocusable(false);
			m_btnCh16_forFullScreen.setVisibility(View.GONE);

		}
	}

	private void Play(int Channel)
	{
		// Starting any channel dismisses the loading spinner if it is still up.
		if (progDialog != null)
			if (progDialog.isShowing()) {
				Log.d(tag, "--Dismiss loading progress--");
				progDialog.dismiss();
			}

		// One-view mode always uses slot 0 in single view. Play(6) stores "7" in channelString[0],
		// labels it "Channel7" and asks the SDK to play channel 6 into slot 0.
		if (just_used_one_view) {
			channelString[0] = String.valueOf(Channel + 1);
			m_strTextInfo = "Channel" + channelString[0];

			SurfaceView p = m_lstSurfaceView.get(0);
			Common.m_pSDK.FocesView(p);
			surfaceViewHW_BackLayout.setVisibility(View.VISIBLE);
			Common.m_pSDK.SetSingleViewMode(p);

			Common.m_pSDK.Play(Channel, 0);
			Common.m_pSDK.FocesView(p);
			// On the first play m_bSingleView is still false, so it is set here to keep later
			// multi-view checks consistent.
			if (!m_bSingleView) {
				m_bSingleView = true;
				Common.m_pSDK.FocesView(p);
				surfaceViewHW_BackLayout.setVisibility(View.VISIBLE);
				Common.m_pSDK.SetSingleViewMode(p);
			}

			return;
		}

		// In multi-view mode the slot is Channel % 4: Play(5) uses slot 1 and stores "6" there.
		channelString[Channel % 4] = String.valueOf(Channel + 1);
		m_strTextInfo = "Channel" + channelString[Channel % 4];

		// clicking the last played channel again toggles between single and multi view
		if (m_FirstPlay || Integer.valueOf(nLastClickCh) != Channel
		) {
			// If a single view is showing, it moves to the target slot before the new stream
			// starts.
			if (m_bSingleView) {
				SurfaceView p = m_lstSurfaceView.get(Channel % 4);
				Common.m_pSDK.FocesView(p);
				surfaceViewHW_BackLayout.setVisibility(View.VISIBLE);
				Common.m_pSDK.SetSingleViewMode(p);
			}
			Common.m_pSDK.Play(Channel, Channel % 4);

			nLastClickCh = String.valueOf(Channel);
			// After the first plays, the borders are reset to black and the target slot is
			// highlighted yellow.
			if (!m_FirstPlay) {
				SurfaceView p = m_lstSurfaceView.get(Channel % 4);
				Common.m_pSDK.FocesView(p);
				for (int i = 0; i < 4; i++) {
					surfaceView_layout.get(i).setBackgroundColor(Color.BLACK);
				}
				surfaceView_layout.get(Channel % 4).setBackgroundColor(
						Color.YELLOW);
			}
		} else {
			// Same channel again: Play(5) twice finds nLastClickCh "5" and only toggles single or
			// multi view on slot 1, without replaying the stream.
			if (m_bSingleView) {
				surfaceViewHW_BackLayout.setVisibility(View.GONE);
				Common.m_pSDK.SetMultiViewMode();
				m_bSingleView = false;
			} else {
				SurfaceView p = m_lstSurfaceView.get(Channel % 4);
				surfaceViewHW_BackLayout.setVisibility(View.VISIBLE);
				Common.m_pSDK.SetSingleViewMode(p);
				m_bSingleView = true;
			}

		}

	}

	@Override
	public void onStart() {
		// The back and setting flags are reset each time the screen becomes visible.
		Log.d(tag, "onStart");
		EasyTracker.getInstance().activityStart(this);

		isBACKPressed = false;

		isSettingPressed = false;

		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(tag, "onResume");

		// Tells the SDK the screen is in front. onPause sets the flag back to true.
		Common.m_pSDK.isScreenMinimized = false;

		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Any orientation other than portrait hides the title, banners and control bar on every
		// resume.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			viewALLgone();
		}

	}


	/**
	 * True for the large and xlarge screen-size classes, and false for small, normal and
	 * undefined.
	 */
	public boolean isTablet(Context context) {
	     boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	     boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE); 
	     boolean result = false;
	     if(xlarge || large){
	    	result = true;
	     }
	    return result;
	}

	@Override
	public void onPause() {
		Log.d(tag, "onPause");

		Common.m_pSDK.isScreenMinimized = true;
		super.onPause();

	}

	@Override
	public void onStop() {
		Log.d(tag, "onStop");
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "onDestroy");
		// Cancelling a Timer a second time has no effect, so this is harmless after
		// ReleaseResource. Clearing m_chldThread makes any late loader message skip the handler's
		// setup branch.
		m_pTimer.cancel();
		progDialog = null;
		m_chldThread = null;
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		Log.d(tag, "onRestart");

		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single About item (Menu.FIRST + 1), which opens dialog 3.
		super.onCreateOptionsMenu(menu);
		try {
			isSettingPressed = false;

			MenuItem itemAbout = menu.add(0, Menu.FIRST + 1, Menu.NONE,
					getString(R.string.lblAbout));
			itemAbout.setIcon(android.R.drawable.ic_menu_info_details);

		} catch (Exception e) {
			Log.e(tag, "create menu failed: " + e.getMessage());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case Menu.FIRST:
		case Menu.FIRST + 1: {
			showDialog(3);
			break;
		}
		case Menu.FIRST + 2: {

			// Records a logout: unlike the back buttons, m_bUserLogout is true and is saved to its
			// own preferences file before resources are released.
			isBACKPressed = true;
			Common.isBACKPressed = isBACKPressed;
			Common.m_bUserLogout = true;

			SharedPreferences share = getSharedPreferences(
					"eLookVue_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("LOGOUT", Common.m_bUserLogout);
			editor.commit();

			ReleaseResource();
			break;

		}
		default: {
			result = false;
			break;
		}
		}

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3: {
			AlertDialog.Builder AboutDialog = new AlertDialog.Builder(this);
			AboutDialog.setIcon(R.drawable.ic_launcher);
			AboutDialog.setTitle(getString(R.string.app_name));
			AboutDialog.setMessage(new StringBuilder()
					.append(getString(R.string.lblVersion)).append(" ")
					.append(Common.m_strProductVer).append("\n\n")
					.append(getString(R.string.lblCopyRights)).toString());
			AboutDialog.setNeutralButton(R.string.cOK, null);
			dialog = AboutDialog.create();
		}
			break;
		}

		return dialog;
	}

	/**
	 * Hides the title, banners and main control bar, and records that full-screen layout is
	 * active.
	 */
	private void viewALLgone() {
		m_linearTitle.setVisibility(View.GONE);
		m_layoutBanner1.setVisibility(View.GONE);
		m_layoutBanner2.setVisibility(View.GONE);
		m_layoutControl.setVisibility(View.GONE);
		isControlPanelShow = false;
	}

	/**
	 * Restores the panels and hides the compact bar, since both are never meant to be shown at
	 * once.
	 */
	private void viewALLvisiable() {
		m_linearTitle.setVisibility(View.VISIBLE);
		m_layoutBanner1.setVisibility(View.VISIBLE);
		m_layoutBanner2.setVisibility(View.VISIBLE);
		m_layoutControl.setVisibility(View.VISIBLE);
		m_layoutControl_forFullScreen.setVisibility(View.GONE);
		isControlPanelShow = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (m_nOrientation == -1) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				viewALLgone();
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				viewALLvisiable();
			}
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A missing service or a null list
	 * gives false.
	 */
	public boolean isNetworkAvailable(final Context context) {

		final ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			final NetworkInfo[] infos = cm.getAllNetworkInfo();

			if (infos != null) {

				for (NetworkInfo networkInfo : infos) {

					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;

					}

				}

			}

		}

		return false;
	}

	/**
	 * Set the state and type before start. Only RUNNING with LOADDEVICE does any work, and it
	 * reports back through mHandler.
	 */
	private class ChildThread extends Thread {

		static final int DONE = 0;
		static final int RUNNING = 1;
		static final int LOADDEVICE = 0;
		static final int LOADVIDEO = 1;

		int mState;
		int mType;
		Handler mHandler;
		int total;

		/**
		 * This handler is tied to the thread that builds the ChildThread, the UI thread here. A
		 * what = 0 message interrupts the worker unless MAIN_INTERRUPT is false.
		 */
		private Handler myThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					boolean isInterrupt = msg.getData().getBoolean(
							"MAIN_INTERRUPT", true);
					if (isInterrupt) {
						interrupt();
					}
				}

			}
		};

		ChildThread(Handler h) {
			mHandler = h;
		}

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			if (mState == RUNNING && mType == LOADDEVICE) {
				// Repeats the login from onCreate in case the SDK was still uninitialised.
				if (!SDKInterface.isInit) {
					Common.m_pSDK.InitSDK();
					Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP,
							Common.m_pSDK.m_nServerPort,
							Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
				}
				// read the supported video count from the <MaxVideo> element, 4 when missing
				if (Common.m_pSDK.m_nDeviceSupport == 0) {
					String maxVideo = Common.m_pSDK.LoadMaxCount();
					if (maxVideo.equals("")) {
						Common.m_pSDK.m_nDeviceSupport = 4;
					} else {
						// For "<MaxVideo>8</MaxVideo>", start is 0 + 10 = 10 and end is 11, so the
						// count is 8. A missing closing tag gives -1 for end and falls back to 4.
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


				// Skips loading and reporting if the activity is already finishing. Otherwise
				// total 1 is sent only after LoadDeviceList returns.
				if (!viewer.this.isFinishing()) {
					Common.m_pSDK.appendLog("I : Load Device Thread Running");
					viewer.this.LoadDeviceList();
					total = 1;
					b.putInt("total", total);
					msg = mHandler.obtainMessage();

					msg.setData(b);
					mHandler.sendMessage(msg);
				}

			}

		}

		public void setState(int state) {
			this.mState = state;
		}

		public void setType(int Type) {
			this.mType = Type;
		}

		public Handler getHandler() {
			return myThreadHandler;
		}
	}

	@Override
	public void OnFocesPlayView(final CameraDetailInfo pDevice) {
		// A null device clears the info line and leaves the PTZ buttons unchanged.
		if (pDevice == null) {
			m_txtvInfo.setText("");
		} else {
			m_txtvInfo.setText(m_strTextInfo + ":" + pDevice.DeviceName);
			// DeviceKey is parsed as an integer: "101" enables pan and tilt, "100" disables all
			// PTZ buttons. Zoom is enabled only when m_ZoomEnabled is "Y", in any letter case.
			if (Integer.parseInt(pDevice.DeviceKey) > 100) {
				Log.i("play", "enable ptz button");
				m_bPTZ = true;
				m_btnUp.setTag(active);
				m_btnDown.setTag(active);
				m_btnLeft.setTag(active);
				m_btnRight.setTag(active);

				m_btnUp.setEnabled(true);
				m_btnDown.setEnabled(true);
				m_btnLeft.setEnabled(true);
				m_btnRight.setEnabled(true);

				m_btnUp.setFocusable(true);
				m_btnDown.setFocusable(true);
				m_btnLeft.setFocusable(true);
				m_btnRight.setFocusable(true);
				
				if (pDevice.m_ZoomEnabled.equalsIgnoreCase("Y")) {
					m_btnZoomIn.setTag(active);
					m_btnZoomOut.setTag(active);
					m_btnZoomIn.setEnabled(true);
					m_btnZoomOut.setEnabled(true);
					m_btnZoomIn.setFocusable(true);
					m_btnZoomOut.setFocusable(true);
				} else {
					m_btnZoomIn.setTag(disable);
					m_btnZoomOut.setTag(disable);
					m_btnZoomIn.setEnabled(false);
					m_btnZoomOut.setEnabled(false);
					m_btnZoomIn.setFocusable(false);
					m_btnZoomOut.setFocusable(false);
				}
			} else {
				Log.i("play", "disable ptz button");
				m_bPTZ = false;
				m_btnUp.setTag(disable);
				m_btnDown.setTag(disable);
				m_btnLeft.setTag(disable);
				m_btnRight.setTag(disable);
				m_btnZoomIn.setTag(disable);
				m_btnZoomOut.setTag(disable);

				m_btnUp.setEnabled(false);
				m_btnDown.setEnabled(false);
				m_btnLeft.setEnabled(false);
				m_btnRight.setEnabled(false);
				m_btnZoomIn.setEnabled(false);
				m_btnZoomOut.setEnabled(false);

				m_btnUp.setFocusable(false);
				m_btnDown.setFocusable(false);
				m_btnLeft.setFocusable(false);
				m_btnRight.setFocusable(false);
				m_btnZoomIn.setFocusable(false);
				m_btnZoomOut.setFocusable(false);
			}
		}
	}

	@Override
	public void OnGetDeviceList() {
		// Sets the flag the loader message needs before autoplay can start, and dismisses the
		// spinner.
		m_bGetDeviceList = true;
		if (progDialog != null)
			if (progDialog.isShowing()) {
				Log.d(tag, "--Dismiss loading progress--");
				progDialog.dismiss();
			}
		Common.m_pSDK.m_DeviceDetailArray.size();
		if (0 == Common.m_pSDK.m_DeviceDetailArray.size())
			Log.d(tag, "no cameras get from Server!");
	}

	@Override
	public void OnGetIOList() {

	}


}
