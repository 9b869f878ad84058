/*
 * Lets the user pick cameras, a start and end time and a recording type, runs a paged recording
 * search through the SDK on a worker thread, lists the hits in a grid and asks the player to fetch
 * the row the user taps. Worker threads and timers never touch views themselves: they post Message
 * objects to `handler`, which runs on the UI thread and branches on `what`. The single run()
 * method chooses its job from m_vActionType, so that field has to be set just before each `new
 * Thread(this)` is started. The start and end fields hold text shaped "yyyy/MM/dd HH:mm"; the
 * picker code splits that text, and searchRecording appends seconds to it. Touches on the frame,
 * the progress bar and the drag bar turn an x position into seconds for the player to seek to.
 */
package net.jaldanix.elookplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.jaldanix.IPSTools.Custom_SimpleAdapter;
import net.jaldanix.IPSTools.R;
import net.jaldanix.MediaAVCodec.MediaAVCodec;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.SDK.UniXML;

/**
 * The activity is its own click, long-click, touch and Runnable handler, so onClick, onLongClick,
 * onTouch and run each pick a branch by view id or by m_vActionType.
 */
public class PlayerActivity_old extends Activity implements OnClickListener, OnLongClickListener, Runnable, OnTouchListener
{
	/**
	 * Only one of the two surfaces is visible at a time; m_isHardWareCodec picks which, and the
	 * 555 ms timer message (what == -1) applies that choice again.
	 */
	public SurfaceView m_vSurfaceView = null;
	public SurfaceView m_vSurfaceViewHW = null;
	/**
	 * Holder of m_vSurfaceView; drawImage locks its canvas for each frame it paints.
	 */
	protected SurfaceHolder m_vHolder;
	
	/**
	 * Every native playback call (jniPlay, jniJumpTo, jniMoveTo, ...) and the shared drag and
	 * buffer flags go through this player object.
	 */
	private MediaPlayer_from_IPS m_vPlayer = null;
	/**
	 * Created on first use by showDialog, cancelled by the handler when results arrive, dismissed
	 * on Back and set to null in ReleaseResource.
	 */
	private ProgressDialog m_vDlg = null;
	private ImageButton m_btnSearch = null;
	private ImageButton m_btnPlay = null;	
	private ImageButton m_btnBackward = null;
	private ImageButton m_btnPause = null;	
	private ImageButton m_btnFast = null;
	private ImageButton m_btnFirstPage = null;
	private ImageButton m_btnPreviousPage = null;
	private ImageButton m_btnNextPage = null;
	private ImageButton m_btnLastPage = null;
	private TextView m_txtPageNo = null;
	public AbsoluteLayout m_vFrame= null;
	private RadioGroup m_grpRecordingType;
	public TextView m_txtProgress = null;
	public TextView m_txtDrag = null;
	private GridView m_grdResult;
	private GridView m_grdResult_title;
	private ListView m_lstCamera;
	private RelativeLayout m_vControlLayout=null;
    private FrameLayout m_vDataLayout=null;
	private EditText m_vStartTime= null;
	private EditText m_vEndTime= null;
	/**
	 * Closed and set to null in onDestroy when it is non-null.
	 */
	protected MediaAVCodec m_AVCodec = null;
	/**
	 * Set to true in onResume.
	 */
	protected boolean m_isVisible = false;
	/**
	 * True shows m_vSurfaceViewHW and hides m_vSurfaceView. Every search sets it back to true.
	 */
	protected boolean m_isHardWareCodec = true;
	private static String m_strTAG = "PlayerActivity";
	/**
	 * Mono 16-bit PCM stream track at 44100 Hz. It is started in onCreate and released both in
	 * ReleaseResource and in onDestroy.
	 */
	public AudioTrack	m_AudioTrack;
	
	/**
	 * Paint for the green overlay text that drawImage writes over each frame.
	 */
	private Paint pTxt = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
	/**
	 * Size of the last frame given to drawImage. A change in size reallocates m_vBitmap and skips
	 * that frame.
	 */
	private int m_nWidth=0;
	private int m_nHeight=0;
	private Bitmap m_vBitmap = null;
	/**
	 * OIDs the user has ticked in the camera list. When it is empty, loadRowsByPage searches every
	 * camera in m_aryOIDs_all instead.
	 */
	private ArrayList<String> m_aryOIDs=null;
	/**
	 * Key of the clicked result row, built as FileName + "@" + StartTime + EndTime. The OnPlay
	 * branch of the handler takes the text before the first '@' as the file name.
	 */
	private String m_strCurRowId="";
	/**
	 * True while the result grid has replaced the search form. The Search button then shows the
	 * form again instead of searching.
	 */
	private boolean m_bShowResult=false;
	/**
	 * Start and end of the clicked row. Before they reach RequestImage, '-', '/' and ':' are
	 * replaced by spaces.
	 */
	private String m_strStartTime="";
	private String m_strEndTime="";
	/**
	 * Channel index passed to the native calls in this class. Nothing shown here changes it from
	 * 0.
	 */
	private int nIndex=0;

	/**
	 * Posts what == -1 every 555 ms so the handler keeps the surface visibility in step with
	 * m_isHardWareCodec. It is cancelled in onDestroy.
	 */
	public Timer _T;
    /**
     * Portrait height of the active surface. It is captured on the first switch to landscape and
     * restored when the device turns back to portrait.
     */
    private int m_nPlayerHeight=0;
    /**
     * Page shown now, 1-based; 0 means there are no results.
     */
    private int m_nCurrentPage=0;
    /**
     * Sent as TopCount in every search request.
     */
    private int m_nTopCount=1000;
    private int m_nTotalPage=0;
    /**
     * Sent as PageSize. fillResult reads PageNo and PageCount back from the response.
     */
    private final int m_nRowsPerPage=10;
    private long temptime=0;
    
    /**
     * Built fresh by loadRowsByPage as the request; the worker thread sends its XML, and
     * fillResult then loads the response into the same object to query it.
     */
    private UniXML m_vXml=null;
    
	/**
	 * Chosen from the radio group in searchRecording; run() maps it to the SDK command
	 * LoadAllRecording, LoadAlarmRecording or LoadSchdRecording.
	 */
	private enum RECORDING_TYPE
	{
		ALL,
		ALARM,
		SCHEDULE
	};
	private RECORDING_TYPE m_vRecordingType=RECORDING_TYPE.ALL;
	
	/**
	 * Selects the branch run() takes. The field is shared by all threads started with `this`, so
	 * each caller assigns it immediately before starting its thread.
	 */
	private enum ACTION_TYPE
	{
		SEARCH_RECORDING,
		ON_UI_CALLBACK,
		LONG_CLICK_PROGRESS,
		LONG_CLICK_DRAG,
		START_ALARM
	};
	private ACTION_TYPE m_vActionType=ACTION_TYPE.SEARCH_RECORDING;
	
	/**
	 * Worker thread of the current search. Cancelling the progress dialog interrupts it.
	 */
	private Thread tSearch=null;    
	
	/**
	 * One instance serves clicks and scrolls on the result grid and scrolls on the camera list.
	 * onScroll tells the two views apart by id.
	 */
	class ItemListener implements OnItemClickListener,OnScrollListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
			Log.i("PlayerActivity","onItemClick");
			final int pos = position;
			// Every row's Selected flag is cleared before the clicked one is set, so the adapter
			// highlights exactly one row after notifyDataSetChanged.
			for(int i=0;i < list.size();i++){
				HashMap<String, String> map_tmp=list.get(i);
				map_tmp.put("Selected", "false");
				list.set(i,map_tmp);
			}
			HashMap<String, String> map_tmp=list.get(position);
			map_tmp.put("Selected", "true");
			list.set(position,map_tmp);
			custom_SimpleAdapter.notifyDataSetChanged();
			// Posted to the grid's message queue, so setSelection runs after the current event has
			// finished and the data change has been delivered.
			m_grdResult.post(new Runnable() {
			    @Override
			    public void run() {
			       m_grdResult.setSelection(pos);
			   } 
			});
			// Kept so that onItemSelected and onNothingSelected can grey the cells of the row that
			// was last clicked.
			Selected_View_On_Result = view;
			HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
			m_strCurRowId = map.get("FileName").toString();
			m_strStartTime = map.get("StartTime").toString();
			m_strEndTime = map.get("EndTime").toString();
			// The row key joins the name and the two times, for example "name@<start><end>"; only
			// the part before '@' is read back later.
			m_strCurRowId = m_strCurRowId+"@"+m_strStartTime;
			m_strCurRowId = m_strCurRowId + m_strEndTime;
			String size = map.get("FileSize").toString();
			map.get("Type").toString();
			// Playback is requested only when the size text is non-empty and equals 1 or is at
			// least 10240. "20480" plays, while "500" or an empty size shows the filesize_zero
			// toast.
			if(!size.isEmpty() && (Integer.valueOf(size) >= 10240 || Integer.valueOf(size) == 1)){
				// Turns separators into spaces, so a time such as 12:30:00 becomes "12 30 00"
				// before it goes to RequestImage.
				m_strStartTime = m_strStartTime.replace("-", " ");
				m_strStartTime = m_strStartTime.replace("/", " ");
				m_strStartTime = m_strStartTime.replace(":", " ");
				m_strEndTime = m_strEndTime.replace("-", " ");
				m_strEndTime = m_strEndTime.replace("/", " ");
				m_strEndTime = m_strEndTime.replace(":", " ");
				String[] args=new String[1];
				// Routed through the handler like the other UI callbacks. Its OnPlay branch calls
				// RequestImage and disables the play buttons until "EnableButton" turns them back
				// on.
				args[0]="OnPlay";
				postMessage(args);
			}
			else{
				Toast.makeText(PlayerActivity_old.this, R.string.filesize_zero,Toast.LENGTH_SHORT).show();	
			}
			
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("PlayerActivity","onScrollStateChanged");
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("PlayerActivity","onScroll, view = "+view.toString());
			// The view id tells the two lists apart; scrolling the result grid changes nothing.
			switch(view.getId())
			{
				case R.id.grdResult:
					if(m_strCurRowId.isEmpty())
					{
					}
					break;
	
				case R.id.listDevice:
					// Camera rows are recycled while scrolling. Each visible row's checkbox is
					// therefore cleared and ticked again only if its text, the OID, is in
					// m_aryOIDs, so the ticks follow the data rather than the reused views.
					if(m_aryOIDs != null && m_aryOIDs.size() != 0){
						int nCnt=view.getChildCount();
						for(int i=0;i < nCnt;i++)
						{
							View v=view.getChildAt(i);
							String vId = ((CheckBox)v.findViewById(R.id.item_selected)).getText().toString();
							((CheckBox)v.findViewById(R.id.item_selected)).setChecked(false);							
							for(int j=0;j < m_aryOIDs.size();j++)
							{
								if(vId.equalsIgnoreCase(m_aryOIDs.get(j)))
								{
									((CheckBox)v.findViewById(R.id.item_selected)).setChecked(true);
									break;
								}
							}
						}
					}
					break;
			}
		}
	}
	/**
	 * Order matters: the content view must be set before any findViewById, loadCamera fills the
	 * camera list before the default dates are written, and the timer that drives the handler
	 * starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the player is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);
		
		m_context = this;
	    // open tracker.
	    EasyTracker.getInstance().setContext(m_context);
	    // The tracker records every hit (sample rate 100). A data URI with utm_source sets the
	    // campaign; failing that, a referrer parameter sets the referrer.
	    m_tracker = EasyTracker.getTracker();
	    m_tracker.setSampleRate(m_dSampleRate);
		
	    Intent intent0 = getIntent();
	    Uri uri = intent0.getData();
	    if (uri != null) {
	        if (uri.getQueryParameter("utm_source") != null) {
	        	EasyTracker.getTracker().setCampaign(uri.toString());
	        } else if (uri.getQueryParameter("referrer") != null) {
	        	EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
	        }
	    }
	    
	    Intent intent = this.getIntent();
	    // The OID extra is only logged; the camera list comes from the SDK's device list.
	    int num = intent.getIntExtra("OID", 0);
	    Log.i(m_strTAG, ("Login OID:" + num));
	    
		m_vSurfaceView = (SurfaceView)findViewById(R.id.surPlayer);
		m_vSurfaceView.setOnClickListener(this);
		m_vHolder = m_vSurfaceView.getHolder();
		m_vSurfaceViewHW = (SurfaceView)findViewById(R.id.surPlayerHW);
		m_vSurfaceViewHW.setOnClickListener(this);
		m_txtPageNo = (TextView)findViewById(R.id.txtPageNo);
		m_vFrame = (AbsoluteLayout)findViewById(R.id.layoutFrame);
		m_txtProgress = (TextView)findViewById(R.id.txtProgress);
		m_txtDrag = (TextView)findViewById(R.id.txtDrag);
		m_vFrame.setOnTouchListener(this);
		m_txtProgress.setOnTouchListener(this);
		m_txtDrag.setOnTouchListener(this);
		// The player gets this activity, which it can call back, for example through postMessage.
		m_vPlayer = new MediaPlayer_from_IPS(this);
		
		m_btnSearch = (ImageButton)findViewById(R.id.btnSearch);
		m_btnSearch.setOnClickListener(this);
		m_btnSearch.setOnTouchListener(this);
		m_btnPlay = (ImageButton)findViewById(R.id.btnPlay);
		m_btnPlay.setOnClickListener(this);
		m_btnPlay.setOnTouchListener(this);	
		m_btnPause = (ImageButton)findViewById(R.id.btnPause);
		m_btnPause.setOnClickListener(this);
		m_btnPause.setOnTouchListener(this);
		m_btnBackward = (ImageButton)findViewById(R.id.btnBackward);
		m_btnBackward.setOnClickListener(this);
		m_btnBackward.setOnTouchListener(this);
		m_btnFast = (ImageButton)findViewById(R.id.btnFast);
		m_btnFast.setOnClickListener(this);
		m_btnFast.setOnTouchListener(this);
		m_btnFirstPage = (ImageButton)findViewById(R.id.btnFirstPage);
		m_btnFirstPage.setOnClickListener(this);
		m_btnFirstPage.setOnTouchListener(this);
		m_btnPreviousPage = (ImageButton)findViewById(R.id.btnPrevPage);
		m_btnPreviousPage.setOnClickListener(this);
		m_btnPreviousPage.setOnTouchListener(this);
		m_btnNextPage = (ImageButton)findViewById(R.id.btnNextPage);
		m_btnNextPage.setOnClickListener(this);
		m_btnNextPage.setOnTouchListener(this);
		m_btnLastPage = (ImageButton)findViewById(R.id.btnLastPage);
		m_btnLastPage.setOnClickListener(this);
		m_btnLastPage.setOnTouchListener(this);
		m_grpRecordingType=(RadioGroup)findViewById(R.id.grpRecordingType);
		m_vControlLayout = (RelativeLayout)findViewById(R.id.layoutControl);
        m_vDataLayout = (FrameLayout)findViewById(R.id.layoutData);
		
		m_lstCamera = (ListView)findViewById(R.id.listDevice);
		m_grdResult = (GridView)findViewById(R.id.grdResult);
		m_grdResult_title = (GridView)findViewById(R.id.grdResult_title);
		// The title grid only shows the column header row, so it is disabled and cannot be
		// clicked.
		m_grdResult_title.setEnabled(false); 
		
		// The same listener is registered for clicks and scrolls on the result grid and, further
		// down, for scrolls on the camera list.
		ItemListener itemListener = new ItemListener();
		m_grdResult.setOnItemClickListener(itemListener);
		m_grdResult.setOnScrollListener(itemListener);
		// Selection by key or trackball resets the four cell backgrounds of every visible row,
		// then greys the row stored by the last click. Any exception is printed and the view is
		// left as it is.
		m_grdResult.setOnItemSelectedListener(new OnItemSelectedListener() {

		    public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		    	Log.i("PlayerAvtivity","ItemSelected");
		    	try {
		    		int nCnt=parent.getChildCount();
		    		for(int i=0;i < nCnt;i++)
		    		{
		    			View v=parent.getChildAt(i);
		    			v.findViewById(R.id.rec_camera).setBackgroundColor(Color.TRANSPARENT);
		    			v.findViewById(R.id.rec_startTime).setBackgroundColor(Color.TRANSPARENT);
		    			v.findViewById(R.id.rec_EndTime).setBackgroundColor(Color.TRANSPARENT);
		    			v.findViewById(R.id.rec_type).setBackgroundColor(Color.TRANSPARENT);
		    		}
		    		if(Selected_View_On_Result != null){
		    			Selected_View_On_Result.findViewById(R.id.rec_camera).setBackgroundColor(Color.GRAY);
		    			Selected_View_On_Result.findViewById(R.id.rec_startTime).setBackgroundColor(Color.GRAY);
		    			Selected_View_On_Result.findViewById(R.id.rec_EndTime).setBackgroundColor(Color.GRAY);
		    			Selected_View_On_Result.findViewById(R.id.rec_type).setBackgroundColor(Color.GRAY);
		    		}
		    		
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }

		    // Same reset as onItemSelected, so the clicked row stays grey when the grid has no
		    // selection.
		    public void onNothingSelected(AdapterView<?> parent) {
		    	Log.i("PlayerAvtivity","Item is not Selected");
		    	try {
		    		int nCnt=parent.getChildCount();
		    		for(int i=0;i < nCnt;i++)
		    		{
		    			View v=parent.getChildAt(i);
		    			v.findViewById(R.id.rec_camera).setBackgroundColor(Color.TRANSPARENT);
		    			v.findViewById(R.id.rec_startTime).setBackgroundColor(Color.TRANSPARENT);
		    			v.findViewById(R.id.rec_EndTime).setBackgroundColor(Color.TRANSPARENT);
		    			v.findViewById(R.id.rec_type).setBackgroundColor(Color.TRANSPARENT);
		    		}
		    		if(Selected_View_On_Result != null){
		    			Selected_View_On_Result.findViewById(R.id.rec_camera).setBackgroundColor(Color.GRAY);
		    			Selected_View_On_Result.findViewById(R.id.rec_startTime).setBackgroundColor(Color.GRAY);
		    			Selected_View_On_Result.findViewById(R.id.rec_EndTime).setBackgroundColor(Color.GRAY);
		    			Selected_View_On_Result.findViewById(R.id.rec_type).setBackgroundColor(Color.GRAY);
		    		}
		    		
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		});
		
		m_lstCamera.setOnScrollListener(itemListener);
		// A tap anywhere on a camera row flips its checkbox and adds its text (the OID) to
		// m_aryOIDs or removes the case-insensitive match from it.
		m_lstCamera.setOnItemClickListener(new OnItemClickListener(){
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Log.i("PlayerActivity","ItemClick");
				 ((CheckBox)view.findViewById(R.id.item_selected)).setChecked(!((CheckBox)view.findViewById(R.id.item_selected)).isChecked());
				 if(((CheckBox)view.findViewById(R.id.item_selected)).isChecked()){
					 m_aryOIDs.add(((CheckBox)view.findViewById(R.id.item_selected)).getText().toString());
				 }else{
					 for(int i =0;i<m_aryOIDs.size();i++){
						 if(m_aryOIDs.get(i).equalsIgnoreCase(((CheckBox)view.findViewById(R.id.item_selected)).getText().toString())){
							 m_aryOIDs.remove(i);
						 }
					 }
				 }
			 }
		});
		
		// Both time fields are disabled and unfocusable, so their text changes only through the
		// picker buttons and keeps the format the pickers parse.
		m_vStartTime = (EditText)findViewById(R.id.edtStartTime);m_vEndTime = (EditText)findViewById(R.id.edtEndTime);
		m_vStartTime.setEnabled(false); m_vEndTime.setEnabled(false);
		m_vStartTime.setFocusable(false); m_vEndTime.setFocusable(false);
		
		// Wires the four date and time buttons to dateandtimeHandler.
		initializeViews();
		
		// Sets the picker fields to the current moment; dateandtimeHandler overwrites them from
		// the field text whenever a picker opens.
		Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        
		loadCamera();
		
		Date nowDate = new Date();
	    // The default range covers all of today, from 00:00 to 23:59; searchRecording appends
	    // ":00" and ":59" to the two fields.
	    m_vStartTime.setText(DateFormat.format("yyyy/MM/dd", nowDate) + " 00:00");
	    m_vEndTime.setText(DateFormat.format("yyyy/MM/dd", nowDate) + " 23:59");
	    
	    
        // getMinBufferSize gives the smallest streaming buffer for 44100 Hz mono 16-bit PCM, and
        // the track starts at once so that data written later plays straight away.
        int bufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        m_AudioTrack.play();
        // The progress bar stays hidden until playback shows it.
        m_txtProgress.setVisibility(View.INVISIBLE);
        
        			
		// Screen metrics are stored once in the Common statics. screenHeight is top plus visible
		// height, so a top of 50 and a height of 1230 give 1280.
		if(Common.screenTop==0)
		{
            Rect outRect = new Rect();    
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);    
            Common.screenTop=outRect.top;
            Common.screenHeight=outRect.top+outRect.height();
            Common.screenWidth=outRect.width();
		}
		
        // Each surface gets 40% of screenHeight, for example 512 pixels when screenHeight is 1280.
        ViewGroup.LayoutParams lParams = m_vSurfaceView.getLayoutParams();    
        lParams.height = (int)(Common.screenHeight*0.4);
        m_vSurfaceView.setLayoutParams(lParams);  
        
        ViewGroup.LayoutParams lParams_ = m_vSurfaceViewHW.getLayoutParams();    
        lParams_.height = (int)(Common.screenHeight*0.4);
        m_vSurfaceViewHW.setLayoutParams(lParams_);  
        
		// The hardware surface starts visible, matching m_isHardWareCodec being true.
		m_vSurfaceView.setVisibility(View.GONE);
    	m_vSurfaceViewHW.setVisibility(View.VISIBLE);
        Log.i(PlayerActivity_old.m_strTAG, ("jniCreateControl:" + nIndex));
      	// Playback and paging stay disabled until a search returns rows and a row is chosen.
      	setPlayButtonEnabled(false);
    	setPageButtonEnabled(false);
    	m_btnAlarm = (Button) findViewById(R.id.btnAlarm);
    	// The tag holds the alarm button state: 1 means idle, and 2 is set by onAlarmClick;
    	// onResume turns 2 back into 1.
    	m_btnAlarm.setTag(Integer.valueOf(1));
    	// Only when the SDK reports alarm events is the button shown and the receiver registered
    	// for local "ALARM_RECEIVE" broadcasts. A START_ALARM thread then posts MSG_SEARCH_ALARM,
    	// and the handler interrupts it and clears tAlarm.
    	if (Common.m_pSDK.m_bHaveAlarmEvent)
		{
    		
    		m_btnAlarm.setVisibility(View.VISIBLE);
    		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(AlarmReceiver,
    					new IntentFilter("ALARM_RECEIVE"));
    		
    		m_vActionType = ACTION_TYPE.START_ALARM;
    		tAlarm = new Thread(this);
    		tAlarm.start();
		}
		else
		{
			m_btnAlarm.setVisibility(View.GONE);
		}	
		// The first timer tick fires at once; after that one comes every 555 ms.
		_T = new Timer();
        _T.schedule(new TimerTask() {  
            @Override  
            public void run() {  
                	Message message = new Message();    
		            message.what = -1;    
		            handler.sendMessage(message);    
            }  
        }, 0, 555);  
	}
	
	
	public Button m_btnAlarm;
	/**
	 * Marks the button active and sets the tag to 2, so onResume can tell that the user came back
	 * after clicking it.
	 */
	public void onAlarmClick(View v)
	{
		
		Log.d(PlayerActivity_old.m_strTAG, "Alarm Click");
		m_btnAlarm.setBackgroundResource(R.drawable.btn_alarm_active);
		m_btnAlarm.setTag(Integer.valueOf(2));	
	}
	
	/**
	 * One progress dialog is created lazily and reused. Cancelling it interrupts the search thread
	 * tSearch, and a touch outside it does not cancel it.
	 */
	private void showDialog(String msg){		
		if(m_vDlg==null)
		{
			m_vDlg = new ProgressDialog(this);
			m_vDlg.setProgressStyle(2);
			m_vDlg.setOnCancelListener(new OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					if(tSearch != null)
						tSearch.interrupt();
				}	
			});
			m_vDlg.setCanceledOnTouchOutside(false);
			m_vDlg.setCancelable(true);
		}
		m_vDlg.setMessage(msg);				
		m_vDlg.show();
	}
	
	// ============================ fill into result ============================
	    
	private void fillResult(String strRet) {
		// Runs on the UI thread from the MSG_SEARCH_RECORDING branch of the handler. It turns the
		// response XML into the page counter and the rows of the result grid.
		Log.i("PlayActivity", "strRet = " + strRet);
		// The UniXML that built the request now holds the response, so the queries below read the
		// result, not the request.
		m_vXml.loadXML(strRet);
		int nCnt = m_vXml.getChildCount("SearchResult/Record");
		
		// When there is at least one Record, the search form is hidden and the grid is filled.
		// With none, the grid and page counter are cleared and a no_record toast is shown.
		if(nCnt>0)
		{
			findViewById(R.id.layoutSearch).setVisibility(View.INVISIBLE);
			m_bShowResult=true;
			try
			{
				// A missing or non-numeric PageNo or PageCount falls back to 1.
				m_nCurrentPage = Integer.parseInt(m_vXml.query("PageNo"));
			}
			catch(Exception e)
			{
				Log.i("PlayerActivity","XML PageNo not find");
				m_nCurrentPage =1;
			}
			try
			{
				m_nTotalPage = Integer.parseInt(m_vXml.query("PageCount"));
			}
			catch(Exception e)
			{
				Log.i("PlayerActivity","XML PageCount not find");
				m_nTotalPage=1;
			}
			// Next and Last are enabled only when later pages exist. Page 1 of 3 enables them, and
			// page 3 of 3 leaves them as they were.
			if(m_nTotalPage > 1 && m_nCurrentPage<m_nTotalPage)
	    	{
				((ImageButton)findViewById(R.id.btnNextPage)).setEnabled(true);
				((ImageButton)findViewById(R.id.btnLastPage)).setEnabled(true);
				setButtonImage();
	    	}
			// Shown as "current/total", for example "1/3".
			m_txtPageNo.setText(m_nCurrentPage+"/"+m_nTotalPage);			
			
			//show result on the grid view
			String[][] row = new String[nCnt][6];
			
			// Each Record gives six fields: file name, start, end, size, type and device name.
			for (int i = 0; i < nCnt; i++) {					
				row[i][0] = m_vXml.query("SearchResult/Record[" + i + "]/VideoFileName");
				row[i][1] = m_vXml.query("SearchResult/Record[" + i + "]/StartTime");
				row[i][2] = m_vXml.query("SearchResult/Record[" + i + "]/EndTime");
				row[i][3] = m_vXml.query("SearchResult/Record[" + i + "]/VideoFileSize");
				row[i][4] = m_vXml.query("SearchResult/Record[" + i + "]/Type");
				row[i][5] = m_vXml.query("SearchResult/Record[" + i + "]/DeviceName");
			}
			
			// The old row key is cleared because its row is no longer in the grid.
			m_strCurRowId="";
			
			String[] from = new String[] { "FileName", "StartTime" , "EndTime"};
			int[] ids = new int[] { R.id.item_filename, R.id.item_start, R.id.item_end };
			
			// `list` is the adapter's backing list, so it is emptied and refilled in place and the
			// existing adapter only needs notifyDataSetChanged.
			list.clear();
			for (int i = 0; i < row.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(from[0], row[i][0]);
				map.put(from[1], row[i][1]);
				map.put(from[2], row[i][2]);
				map.put("FileSize", row[i][3]);
				map.put("Type", row[i][4]);
				map.put("Selected", "false");
				map.put("DeviceName", row[i][5]);
				list.add(map);
			}
			// The adapter is created on the first result and reused for later pages.
			if (custom_SimpleAdapter==null)
			{
			    custom_SimpleAdapter = new Custom_SimpleAdapter(this, R.layout.grid_item_recording2, list);	
			}
			else
			{
				custom_SimpleAdapter.notifyDataSetChanged();
			}
			m_grdResult.setAdapter(custom_SimpleAdapter);
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(from[0], "FileName");
				map.put(from[1], getString(R.string.lblRec_StartTime));
				map.put(from[2], getString(R.string.lblRec_EndTime));
				map.put("FileSize", "0");
				map.put("Type", getString(R.string.lblRec_Type));
				map.put("Selected", "false");
				map.put("DeviceName", getString(R.string.lblRec_Camera));
				ArrayList<HashMap<String, String>> title = new ArrayList<HashMap<String, String>>();
				title.add(map);
				Custom_SimpleAdapter title_custom_SimpleAdapter = new Custom_SimpleAdapter(this, R.layout.grid_item_recording2, title);	
				m_grdResult_title.setAdapter(title_custom_SimpleAdapter);
			}
			
		}
		else
		{
			// The same empty state that loadRowsByPage shows when no cameras exist.
			m_grdResult.setAdapter(null);	
			m_nCurrentPage =0;
			m_nTotalPage=0;
			m_txtPageNo.setText(m_nCurrentPage+"/"+m_nTotalPage);
			Toast toast = Toast.makeText(this, getString(R.string.no_record), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
		}
	}
	
	// ============================ load all camera ============================	
	private ArrayList<String> m_aryOIDs_all;
	  
	    
    /**
     * Makes sure the SDK is initialised and logged in, the supported device count is known and the
     * device list is loaded, then fills the camera list and m_aryOIDs_all.
     */
    private void loadCamera()
    {
    	// The SDK callback is set to null before any SDK call is made from this activity.
    	Common.m_pSDK.SetCallBack(null);
    	// Init and login happen only when SDKInterface.isInit is false.
    	if(!SDKInterface.isInit)
    	{
	    	Common.m_pSDK.InitSDK();
	        Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
    	}
    	
    	// The count comes from the text between <MaxVideo> and </MaxVideo>.
    	// "<MaxVideo>16</MaxVideo>" gives 16; an empty reply, or a missing start tag (which makes
    	// start 9 and end -1), gives 4.
    	if(Common.m_pSDK.m_nDeviceSupport==0)
		{
			String maxVideo = Common.m_pSDK.LoadMaxCount();			
			if(maxVideo.equals(""))				
				Common.m_pSDK.m_nDeviceSupport = 4;
			else
			{
				int start_position = maxVideo.indexOf("<MaxVideo>")+"<MaxVideo>".length();
				int end_position = maxVideo.indexOf("</MaxVideo>");
				if(start_position<end_position)
					Common.m_pSDK.m_nDeviceSupport  = Integer.valueOf ( maxVideo.substring(start_position, end_position));
				else
					Common.m_pSDK.m_nDeviceSupport = 4;
			}
		}
    	
    	// The device list is loaded only when it is empty, so it survives across visits through
    	// the SDK object.
    	if(Common.m_pSDK.m_DeviceDetailArray.size()==0)
    	{
    		Common.m_pSDK.LoadDeviceList();
    	}
    	
    	// Ticks start empty each time, and m_aryOIDs_all is cleared and refilled rather than
    	// replaced.
    	m_aryOIDs=new ArrayList<String>();    	
    	if(m_aryOIDs_all != null ){
    		m_aryOIDs_all.clear();
    	}else
    		m_aryOIDs_all=new ArrayList<String>();
        
		// At most m_nDeviceSupport devices are listed; six devices with a support count of 4 show
		// only the first four.
		int nCnt=Common.m_pSDK.m_DeviceDetailArray.size();		
		if(nCnt>Common.m_pSDK.m_nDeviceSupport)
			nCnt=Common.m_pSDK.m_nDeviceSupport;
		String[][] row = new String[nCnt][2];
		
		for(int i=0;i < nCnt ;i++)
		{
			CameraDetailInfo camera = Common.m_pSDK.m_DeviceDetailArray.get(i);
			row[i][0] = camera.DeviceName;
			row[i][1] = camera.OID;
		}
		
		String[] from = new String[] { "CameraName", "OID" };
		int[] to = new int[] { R.id.item_camera_name, R.id.item_selected};
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
		for (int i = 0; i < row.length; i++)
		{
			// Rows with an empty name or OID are left out of both the list and m_aryOIDs_all.
			if(!row[i][0].equalsIgnoreCase("") &&
				!row[i][1].equalsIgnoreCase(""))
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(from[0], row[i][0]);
				map.put(from[1], row[i][1]);
				list.add(map);
				m_aryOIDs_all.add(row[i][1]);

			}
		}		  
		
		// The OID is bound to the checkbox text, which is how the click and scroll handlers read
		// the OID back from a row.
		SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.grid_item_device, from, to);
		m_lstCamera.setAdapter(sa);  	
    }
    
    
	/**
	 * Enables and makes focusable the rewind, play, fast and pause buttons together. The handler's
	 * "EnableButton" branch calls this with args[1] "T" to turn them on.
	 */
	public void setPlayButtonEnabled(boolean bEnabled){
    	((ImageButton)findViewById(R.id.btnBackward)).setEnabled(bEnabled);
    	((ImageButton)findViewById(R.id.btnPlay)).setEnabled(bEnabled);
    	((ImageButton)findViewById(R.id.btnFast)).setEnabled(bEnabled);
    	((ImageButton)findViewById(R.id.btnPause)).setEnabled(bEnabled);
    	
    	((ImageButton)findViewById(R.id.btnBackward)).setFocusable(bEnabled);
    	((ImageButton)findViewById(R.id.btnPlay)).setFocusable(bEnabled);
    	((ImageButton)findViewById(R.id.btnFast)).setFocusable(bEnabled);
    	((ImageButton)findViewById(R.id.btnPause)).setFocusable(bEnabled);
    	setButtonImage();
    }
    
    /**
     * Enables or disables all four paging buttons at once; a new search turns them off, and
     * fillResult turns on only Next and Last.
     */
    private void setPageButtonEnabled(boolean bEnabled){
    	((ImageButton)findViewById(R.id.btnFirstPage)).setEnabled(bEnabled);
    	((ImageButton)findViewById(R.id.btnPrevPage)).setEnabled(bEnabled);
    	((ImageButton)findViewById(R.id.btnNextPage)).setEnabled(bEnabled);
    	((ImageButton)findViewById(R.id.btnLastPage)).setEnabled(bEnabled);
    	setButtonImage();
    }
    
    private void setButtonImage(){
    }

	/**
	 * Both kinds of long click start run() in a long-click mode, which posts two "LongClick"
	 * callbacks 500 ms apart. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(v.getId()==R.id.txtDrag)
		{
			m_vActionType = ACTION_TYPE.LONG_CLICK_DRAG;
		}
		else
		{
			m_vActionType = ACTION_TYPE.LONG_CLICK_PROGRESS;
		}
		Thread t = new Thread(this);
		t.start();	
		return false;
	}
	
	/**
	 * Thread started for START_ALARM; the handler interrupts it and sets it to null on
	 * MSG_SEARCH_ALARM.
	 */
	private Thread tAlarm=null;
	
    /**
     * One dispatcher for every button and checkbox this activity registered itself on, chosen by
     * view id.
     */
    @Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		
		// Search first closes the player and zeroes its time counters. If results are showing, it
		// only returns to the form; otherwise it runs the search and resets the step and buffer
		// positions to 0.
		case R.id.btnSearch:
			setPlayButtonEnabled(false);
        	m_vPlayer.jniClose(0);
        	m_vPlayer.m_nTotalSeconds=0;
        	m_vPlayer.m_nBlankSeconds=0;
        	if(m_bShowResult)
        	{
				findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
				m_bShowResult=false;
        	}
        	else
        	{
		        // The drag bar size is captured once, at the first search, when the view has been
		        // laid out.
		        if(Common.dragBarHeight==0)
		        {
		            Common.dragBarHeight= m_txtDrag.getHeight();
		            Common.dragBarWidth= m_txtDrag.getWidth();		        	
		        }
		        searchRecording();
				clearDraw();
				m_vPlayer.stepTo(0);
				m_vPlayer.bufferTo(0);
        	}
			// Each press of Search goes back to the hardware surface.
			m_isHardWareCodec =true;
			m_vSurfaceView.setVisibility(View.GONE);
        	m_vSurfaceViewHW.setVisibility(View.VISIBLE);;
			break;
		
		case R.id.btnBackward:
			m_vPlayer.jniPlayBack(nIndex);
			break;
			
		case R.id.btnFast:
			m_vPlayer.jniPlay(2, nIndex);
			break;
			
		case R.id.btnPause:
			m_vPlayer.jniPause(m_vPlayer.getFrameIndex(),nIndex);		
			break;
			
		case R.id.btnPlay:
			m_vPlayer.jniPlay(1,nIndex);
			break;
		// Last jumps straight to m_nTotalPage and enables First and Previous while disabling Next
		// and Last.
		case R.id.btnLastPage:
			if(m_nTotalPage > 1 && m_nCurrentPage < m_nTotalPage)
	    	{
				((ImageButton)findViewById(R.id.btnFirstPage)).setEnabled(true);
	    		((ImageButton)findViewById(R.id.btnPrevPage)).setEnabled(true);
	    		((ImageButton)findViewById(R.id.btnNextPage)).setEnabled(false);
	    		((ImageButton)findViewById(R.id.btnLastPage)).setEnabled(false);
	    		setButtonImage();
	    		this.m_nCurrentPage = m_nTotalPage;
				loadRowsByPage();
	    	}
			break;
		// From page 2 of 3, Next moves to 3, and Next and Last are disabled because no later page
		// exists.
		case R.id.btnNextPage:
			if(m_nTotalPage > 1 && m_nCurrentPage < m_nTotalPage)
	    	{
				m_nCurrentPage++;
				if(m_nCurrentPage == m_nTotalPage)
				{
		    		((ImageButton)findViewById(R.id.btnNextPage)).setEnabled(false);
		    		((ImageButton)findViewById(R.id.btnLastPage)).setEnabled(false);
				}
	    		((ImageButton)findViewById(R.id.btnFirstPage)).setEnabled(true);
	    		((ImageButton)findViewById(R.id.btnPrevPage)).setEnabled(true);
	    		setButtonImage();
	    		setPlayButtonEnabled(false);
	    		loadRowsByPage();
	    	}
			break;
		// From page 2, Previous moves to 1, and First and Previous are disabled.
		case R.id.btnPrevPage:
			if(m_nTotalPage > 1 && m_nCurrentPage > 1)
	    	{
				m_nCurrentPage--;
				if(m_nCurrentPage == 1)
				{
		    		((ImageButton)findViewById(R.id.btnFirstPage)).setEnabled(false);
		    		((ImageButton)findViewById(R.id.btnPrevPage)).setEnabled(false);
				}
	    		((ImageButton)findViewById(R.id.btnNextPage)).setEnabled(true);
	    		((ImageButton)findViewById(R.id.btnLastPage)).setEnabled(true);
	    		setButtonImage();
	    		loadRowsByPage();
	    	}
			break;
		// First resets to page 1 only when a later page is showing, then reloads.
		case R.id.btnFirstPage:
			if(m_nTotalPage > 1 && m_nCurrentPage > 1)
	    	{
				((ImageButton)findViewById(R.id.btnFirstPage)).setEnabled(false);
	    		((ImageButton)findViewById(R.id.btnPrevPage)).setEnabled(false);
	    		((ImageButton)findViewById(R.id.btnNextPage)).setEnabled(true);
	    		((ImageButton)findViewById(R.id.btnLastPage)).setEnabled(true);
	    		setButtonImage();
	    		this.m_nCurrentPage = 1;
	    		setPlayButtonEnabled(false);
				loadRowsByPage();
	    	}
			break;
		// A direct click on the checkbox keeps m_aryOIDs in step the same way a row click does.
		case R.id.item_selected:
			if(((CheckBox)v).isChecked()){
				 m_aryOIDs.add(((CheckBox)v).getText().toString());
			 }else{
				 for(int i =0;i<m_aryOIDs.size();i++){
					 if(m_aryOIDs.get(i).equalsIgnoreCase(((CheckBox)v).getText().toString())){
						 m_aryOIDs.remove(i);
					 }
				 }
			 }
			break;
		default:
			break;
		}
	}
    
    /**
     * Checks the time range, reads the recording type, then loads page 1 with the paging buttons
     * disabled until the result arrives.
     */
    private void searchRecording()
	{
    	// Seconds are appended so the range covers whole minutes: "HH:mm" becomes "HH:mm:00" for
    	// the start and "HH:mm:59" for the end.
    	String strStartTime=m_vStartTime.getText().toString() +":00";
    	String strEndTime=m_vEndTime.getText().toString() +":59";
    	try
    	{
	    	// Date.parse returns milliseconds, so an end earlier than the start is refused while
	    	// equal times pass. Text it cannot parse throws IllegalArgumentException, which the
	    	// catch reports as invalid_date.
	    	if(Date.parse(strEndTime) < Date.parse(strStartTime))
	    	{
	    		Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_SHORT).show();
	    		m_vEndTime.requestFocus();
	    		return;
	    	}
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_SHORT).show();
    		m_vEndTime.requestFocus();
    		return;    		 
    	}
		// If no listed radio button is checked, the previous m_vRecordingType is kept.
		switch(m_grpRecordingType.getCheckedRadioButtonId())
		{
			case R.id.rdoAll:
			{	
				m_vRecordingType=RECORDING_TYPE.ALL;
				break;
			}
			case R.id.rdoAlarm:
			{
				m_vRecordingType=RECORDING_TYPE.ALARM;
				break;				
			}
			case R.id.rdoSchedule:
			{
				m_vRecordingType=RECORDING_TYPE.SCHEDULE;
				break;
			}
		}
    	
    	// Each new search starts from page 1.
    	m_nCurrentPage=1;
    	setPageButtonEnabled(false);
    	loadRowsByPage();    	
	}	
	
	/**
	 * Builds the request for page m_nCurrentPage and runs it on thread tSearch, with a cancellable
	 * progress dialog.
	 */
	private void loadRowsByPage()
	{
    	// The OIDs are joined with a leading comma that substring(1) removes, so [A, B] gives
    	// ",A,B" and then "A,B". No ticks means every listed camera; no cameras at all clears the
    	// results and returns without a request.
    	String OIDs="";
        for (int i = 0; i < m_aryOIDs.size(); i++) {
        	OIDs +=","+m_aryOIDs.get(i);
        }
        if(OIDs.isEmpty()){
        	if(m_aryOIDs_all.size() > 0){
        		for (int i = 0; i < m_aryOIDs_all.size(); i++) {
                	OIDs +=","+m_aryOIDs_all.get(i);
                }
        		OIDs = OIDs.substring(1);
        	}else{
        		m_grdResult.setAdapter(null);	
    			m_nCurrentPage =0;
    			m_nTotalPage=0;
    			m_txtPageNo.setText(m_nCurrentPage+"/"+m_nTotalPage);
    			Toast toast = Toast.makeText(this, getString(R.string.no_record), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
        		return;
        	}
        }
        else OIDs = OIDs.substring(1);
        
        // Each page gets a fresh request document with credentials, range, cameras, page number,
        // page size and top count.
        m_vXml=new UniXML();
		m_vXml.addNode(null, "Pwd", Common.strUserMD5Pwd);
		m_vXml.addNode(null, "UserID", Common.m_pSDK.m_pTask.m_strUser);
		m_vXml.addNode(null, "StartTime", m_vStartTime.getText().toString() +":00");
		m_vXml.addNode(null, "EndTime",  m_vEndTime.getText().toString() +":59");
		m_vXml.addNode(null, "DeviceDetailOID", OIDs);
		m_vXml.addNode(null, "PageNo",String.valueOf(m_nCurrentPage));		
		m_vXml.addNode(null, "PageSize",String.valueOf(m_nRowsPerPage));
		m_vXml.addNode(null, "TopCount",String.valueOf(m_nTopCount));
		
    	// Set right before the worker starts, so run() takes the search branch.
    	m_vActionType=ACTION_TYPE.SEARCH_RECORDING;
    	Log.i(PlayerActivity_old.m_strTAG, ("loadRowsByPage:" + m_vXml.getXML()));
		// The dialog is shown before the worker starts, so the result message can always find it
		// and cancel it.
		showDialog(getString(R.string.searching_));				

    	// run() sends m_vXml and posts the response back as MSG_SEARCH_RECORDING.
    	tSearch = new Thread(this);
    	tSearch.start();
	}	
	
    /**
     * Context handed to the tracker in onCreate.
     */
    private Context m_context = null;
	private Tracker m_tracker = null;
    private double m_dSampleRate = 100.0;
	/**
	 * Message codes the handler tests: search results, UI callbacks from postMessage, and the
	 * alarm thread's signal.
	 */
	private final int MSG_SEARCH_RECORDING = 10;
	private final int MSG_UI_CALLBACK = 20;
	private final int MSG_SEARCH_ALARM = 30;
	/**
	 * Created by the first fillResult that finds rows, and reused after that.
	 */
	private Custom_SimpleAdapter custom_SimpleAdapter;
	/**
	 * Rows of the result grid as maps with FileName, StartTime, EndTime, FileSize, Type, Selected
	 * and DeviceName keys.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * View of the row last clicked; the selection listeners grey its cells.
	 */
	private View Selected_View_On_Result=null;
	/**
	 * Runs on Back. It stops the player thread and unloads the native player, stops and releases
	 * audio and unregisters the alarm receiver, then waits one second on the calling thread before
	 * finish().
	 */
	public void ReleaseResource(){
		
		Log.i(m_strTAG,("ReleaseResource()"));
		clearDraw();
		// The flag is set before jniUnloadPlayer, so the player's own thread can stop at its next
		// check.
		m_vPlayer.m_bExitThread=true;
		m_vPlayer.jniUnloadPlayer(0);
		Log.v(m_strTAG, "NDK Stopping");
		m_vSurfaceView.destroyDrawingCache();
		m_AudioTrack.stop();
		m_AudioTrack.release();
		
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(AlarmReceiver);
		System.gc();
		
		// An interrupt during the sleep is only printed, so finish() is skipped in that case.
		try {
			Thread.sleep(1000);
			finish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		m_vDlg=null;
		Log.i(m_strTAG,("ReleaseResource() - done"));
		
	}
	
	/**
	 * Only logs.
	 */
	public void clearDraw()
	{
		Log.i(m_strTAG,("ClearDraw()"));
	}

	/**
	 * Cancels the 555 ms timer, releases audio, unregisters the alarm receiver and closes the
	 * codec if one exists.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		_T.cancel();
		m_AudioTrack.release();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(AlarmReceiver);
		if(m_AVCodec!=null)
		{
			m_AVCodec.Close();
			m_AVCodec = null;
		}
	}
	
	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * onResume
	 */
	@Override
	public void onResume()
	{
		// Coming back with tag 2 (set by onAlarmClick) resets the alarm button to the active image
		// and tag 1.
		Log.d(m_strTAG, "onResume");
		super.onResume();
		m_isVisible = true;
		if(((Integer)m_btnAlarm.getTag()).intValue() == 2)
		{			
			Log.d(PlayerActivity_old.m_strTAG, "BACK from UIAlarmList");
			m_btnAlarm.setBackgroundResource(R.drawable.btn_alarm_active);
			m_btnAlarm.setTag(Integer.valueOf(1));
		}
	}
	
	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down dismisses the dialog and, unless finishing, pauses and releases
		// everything; returning true keeps the default Back handling from running. Other keys go
		// to the superclass.
		boolean bHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
	    {
			if(m_vDlg!=null)
			{
				m_vDlg.dismiss();
			}
			if(!isFinishing())
			{
				m_vPlayer.jniPause(1, 0);
				ReleaseResource();
			}
	    }
		else bHandled = super.onKeyDown(keyCode, event);
	    return bHandled;
	}
	 
	/**
	 * Entry point for every thread this activity starts. m_vActionType chooses the job, and
	 * results reach the UI only through handler messages.
	 */
	public void run() {		
		
		if(m_vActionType==ACTION_TYPE.ON_UI_CALLBACK)
		{
			// After a configuration change, four "ConfigChanged" callbacks are posted 500 ms
			// apart, so the handler applies player sizing again across about two seconds. An
			// interrupt is only printed and the loop goes on.
			for(int i=0;i<4;i++)
			{
				try
				{
					Thread.sleep(500);
					String[] args=new String[1];
					args[0]="ConfigChanged";								
					postMessage(args);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(m_vActionType==ACTION_TYPE.LONG_CLICK_DRAG)
		{
			// Two "LongClick"/"Drag" callbacks 500 ms apart; the handler answers with
			// resetBuffering2.
			for(int i=0;i<2;i++)
			{
				try
				{
					Thread.sleep(500);
					String[] args=new String[2];
					args[0]="LongClick";	
					args[1]="Drag";
					postMessage(args);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(m_vActionType==ACTION_TYPE.LONG_CLICK_PROGRESS)
		{
			for(int i=0;i<2;i++)
			{
				try
				{
					Thread.sleep(500);
					String[] args=new String[2];
					args[0]="LongClick";	
					args[1]="Progress";
					postMessage(args);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
		}
		else if (m_vActionType==ACTION_TYPE.START_ALARM)
		{
			// Posts MSG_SEARCH_ALARM at once, carrying "ALARM_OK".
			Log.d(PlayerActivity_old.m_strTAG, "--STARTALARM --");
			Message message;
			message = new Message(); 
			 message.obj = "ALARM_OK";  
			 message.what = MSG_SEARCH_ALARM;
			 handler.sendMessage(message);			
		}		
		else
		{
			// Any other action type, SEARCH_RECORDING, runs the search. The command depends on
			// m_vRecordingType and defaults to LoadAllRecording.
			Message message = new Message();
			String strRet="";
			String strCommand="LoadAllRecording";
			if(m_vRecordingType==RECORDING_TYPE.ALARM)
			{
				strCommand="LoadAlarmRecording";
			}
			else if(m_vRecordingType==RECORDING_TYPE.SCHEDULE)
			{
				strCommand="LoadSchdRecording";
			}			
			// SubmitRequest blocks this worker thread; its string reply goes to fillResult on the
			// UI thread.
			strRet=	Common.m_pSDK.m_pTask.SubmitRequest(strCommand, m_vXml.getXML());
			message.obj=strRet;
			message.what=MSG_SEARCH_RECORDING;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Moves a callback onto the UI thread. args[0] names the action, and later entries are numbers
	 * in text that the handler parses, for example {"OnTotalSeconds", "120", "30"}.
	 */
	public void postMessage(String[] args){
		Message message;
		message = new Message();				
		message.obj=args;
		message.what=MSG_UI_CALLBACK;
		handler.sendMessage(message);
	}
	
	/**
	 * Created as the activity is built, so it handles messages on the main thread. It branches on
	 * `what`: -1 timer, 999 login, search results, alarm, and UI callbacks.
	 */
	@SuppressLint("HandlerLeak") 
	final Handler handler = new Handler(){    
        @SuppressWarnings("unchecked")
		@Override    
        public void handleMessage(Message msg){
        	// Timer tick: applies m_isHardWareCodec to the two surfaces. This message then matches
        	// none of the later branches.
        	if(msg.what == -1){
        		if(m_isHardWareCodec){
        			m_vSurfaceView.setVisibility(View.GONE);
                	m_vSurfaceViewHW.setVisibility(View.VISIBLE);
                }
                else{
                	m_vSurfaceView.setVisibility(View.VISIBLE);
                	m_vSurfaceViewHW.setVisibility(View.GONE);
                }
        	}
        	
        	// 999 is posted by `task` and logs in to the SDK again with the stored server and user
        	// settings.
        	if(msg.what == 999){
        		new UniXML();
    			Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, Common.m_pSDK.m_nServerPort, Common.m_pSDK.m_szUserID, Common.m_pSDK.m_szUserPwd);
    			           
        	}else if(msg.what==MSG_SEARCH_RECORDING)
			{
				// cancel() also fires the dialog's cancel listener, which interrupts tSearch; by
				// now that thread has already posted this result.
				if(m_vDlg!=null && m_vDlg.isShowing())
				{
					m_vDlg.cancel();
				}
				String strRet=msg.obj.toString();
	    		fillResult(strRet);
			}
        	else if(msg.what == MSG_SEARCH_ALARM){
				// Stops the alarm thread and drops the reference; the early return skips
				// super.handleMessage.
				tAlarm.interrupt();
				tAlarm = null;
				return;
        	}
			else if(msg.what==MSG_UI_CALLBACK)
			{
				String[] args=(String[])msg.obj;
				// Callbacks are compared case-insensitively by name. Those carrying numbers parse
				// args[1] and args[2] with Integer.parseInt.
				if(args[0].equalsIgnoreCase("OnBuffering"))
				{
					m_vPlayer.onBuffering(Integer.parseInt(args[1]));
				}
				else if(args[0].equalsIgnoreCase("OnDrag"))
				{
					m_vPlayer.stepTo(Integer.parseInt(args[1]));
				}
				else if(args[0].equalsIgnoreCase("OnTotalSeconds"))
				{
					m_vPlayer.onTotalSeconds(Integer.parseInt(args[1]),Integer.parseInt(args[2]));
				}
				else if(args[0].equalsIgnoreCase("ConfigChanged"))
				{
		            // When media status reads 3 the tip text goes through drawTextWithImage; then
		            // the total seconds, interrupts and buffering are set again for the new
		            // layout.
		            if(m_vPlayer.jniGetMediaStatus(0)==3)
		            {
		                drawTextWithImage(m_vPlayer.jniGetTip(0));
		            }
					m_vPlayer.setSeconds(m_vPlayer.m_nTotalSeconds);
					m_vPlayer.resizeInterrupts();
					m_vPlayer.resetBuffering();
				}
				else if(args[0].equalsIgnoreCase("LongClick"))
				{
					if(args[1].equalsIgnoreCase("Drag"))
					{
						m_vPlayer.resetBuffering2();
					}
					else
						m_vPlayer.resetBuffering();
				}
				else if(args[0].equalsIgnoreCase("OnPlay")){
					// The file name is the part of m_strCurRowId before the first '@'; the times
					// come from m_strStartTime and m_strEndTime, which already have spaces in
					// place of separators.
					int nPos=m_strCurRowId.indexOf("@");
					String fileName=m_strCurRowId.substring(0, nPos);
					
					m_vPlayer.RequestImage(Common.m_pSDK.m_pTask.m_strServerIP, Common.m_pSDK.m_pTask.m_nPort, Common.m_pSDK.m_pTask.m_strUser, Common.m_pSDK.m_pTask.m_strPwd,fileName,m_strStartTime,m_strEndTime);
					setPlayButtonEnabled(false);
				}
				else if(args[0].equalsIgnoreCase("EnableButton"))
				{					
					// "T" enables the playback buttons; any other value disables them.
					setPlayButtonEnabled(args[1].equalsIgnoreCase("T")?true:false);
				}
				// The frame that holds the progress and drag bars is redrawn after every UI
				// callback.
				m_vFrame.invalidate();
			}
			 super.handleMessage(msg);    
        }    
	}; 
	
	/**
	 * drawText
	 * @param strMsg
	 */
	public void drawText(String strMsg)
	{
    	int nWidth=m_vSurfaceView.getWidth();
		int nHeight=m_vSurfaceView.getHeight();
		Rect dst = new Rect(0,0,nWidth, nHeight);
        System.gc();
	}
	
	public void drawTextWithImage(String strMsg)
	{
        // Uses the size of the last frame (m_nWidth, m_nHeight) and the same letterbox steps as
        // drawImage to get a centred target rectangle on the surface.
        int nWidth=m_vSurfaceView.getWidth();
		int nHeight=m_vSurfaceView.getHeight();
		int www = nWidth;
		int hhh = nHeight;
		int lll = 0;
		int ttt = 0;
		float w_ratio = ((float)(m_nWidth))/nWidth;
		float h_ratio = ((float)(m_nHeight))/nHeight;
					
					
		if (w_ratio>h_ratio)
		{
			hhh = (int)(m_nHeight/w_ratio);
			ttt = (nHeight-hhh)/2;
		}
		else
		{
			www = (int)(m_nWidth/h_ratio);
			lll = (nWidth-www)/2;
		}		
		Rect dst = new Rect(0,0, nWidth, nHeight);
		Rect src = new Rect(0, 0, m_nWidth, m_nHeight);
		Rect target = new Rect(lll, ttt, www+lll, hhh+ttt);
		
		System.gc();
	}
	
	/**
	 * Paints one RGB_565 frame, w by h pixels, into m_vSurfaceView, letterboxed and centred, then
	 * writes the player's location, tip and frame time over it.
	 */
	public void drawImage(byte[] buff, int nSize,int w,int h) {
		
		// A new frame size recycles the old bitmap and makes a new one, then returns without
		// drawing, so the first frame after a size change is dropped.
		if(m_nWidth!=w||m_nHeight!=h)
		{
			m_nWidth=w;
			m_nHeight=h;
			if(m_vBitmap!=null&&!m_vBitmap.isRecycled())
			{
				m_vBitmap.recycle();
			}
			m_vBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			return;
		}
		
		int nWidth=m_vSurfaceView.getWidth();
		
		int nHeight=m_vSurfaceView.getHeight();
		
		int www = nWidth;
		int hhh = nHeight;
		int lll = 0;
		int ttt = 0;
		

		// The larger ratio decides the fit. A 640x480 frame on a 1080x512 surface gives ratios
		// 0.593 and 0.9375, so the width is 640/0.9375 = 682 and the left edge (1080-682)/2 = 199,
		// a target of (199,0)-(881,512).
		float w_ratio = ((float)(w))/nWidth;
		float h_ratio = ((float)(h))/nHeight;
					
					
		if (w_ratio>h_ratio)
		{
			hhh = (int)(h/w_ratio);
			ttt = (nHeight-hhh)/2;
		}
		else
		{
			www = (int)(w/h_ratio);
			lll = (nWidth-www)/2;
		}
					
		Rect dst = new Rect(0,0,nWidth, nHeight);
		
		Rect src = new Rect(0, 0, w, h);
		Rect target = new Rect(lll, ttt, www+lll, hhh+ttt);
	
		
	   	// lockCanvas gives null while the surface is not ready, and then the frame is skipped.
	   	Canvas canvas = m_vHolder.lockCanvas(dst);
	   
			
		if(canvas!=null)
		{			
			Paint pTest = new Paint();
		    pTest.setColor(Color.BLACK);
		    pTest.setAntiAlias(true);
			// A black fill first, so the bars outside the letterboxed image are cleared.
			canvas.drawRect(0, 0, nWidth, nHeight, pTest);
			canvas.save();
			// buff must hold at least w*h*2 bytes for RGB_565; the copy reads from position 0.
			m_vBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buff).position(0));
			if(m_vBitmap!=null)
	    	{
	    		      
				canvas.drawBitmap(m_vBitmap,src ,target, null);
	    	}
			
			pTxt.setColor(Color.GREEN);
            // The text size is one twentieth of the surface height, 25 for a height of 512.
            pTxt.setTextSize(nHeight/20);
           	String strLocation=m_vPlayer.jniGetLocation(0);
            // The location line is drawn at the top only when it contains "Audio".
            if(strLocation.indexOf("Audio")>=0)
            	canvas.drawText(strLocation, 0, pTxt.getTextSize(), pTxt);            
            // Tip at bottom-left. The frame time sits at bottom-right, shifted left by half the
            // text size per character as a width estimate.
            canvas.drawText(m_vPlayer.jniGetTip(0), 0, nHeight - pTxt.getTextSize()/3, pTxt);
            canvas.drawText(m_vPlayer.jniGetFrameTime(0),nWidth - m_vPlayer.jniGetFrameTime(0).length()*pTxt.getTextSize()/2,  nHeight - pTxt.getTextSize()/3, pTxt);
            
            canvas.restore();
            m_vHolder.unlockCanvasAndPost(canvas);
		       
		}	
		
		System.gc();
	}
	
	/**
	 * Touch logic for the frame, the progress bar and the drag bar. Positions become seconds as x
	 * / (frame width - drag width) * total seconds, and the player flags m_bOnDrag, m_bDown and
	 * m_bInBuffer are kept in step.
	 */
	private void resetDrag(int id, MotionEvent e)
	{
		// A touch on the frame seeks to where it lands; the drag bar is moved to that x.
		if(id == R.id.layoutFrame)
			{
			if(e.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(m_vPlayer.checkTouchEvent(e) && m_vPlayer.jniCheckFrame(nIndex))
				{
					int l=(int)e.getX();
					// With x 300, a frame width of 1080, a drag width of 40 and 600 total seconds:
					// 300/1040*600 = 173.07 seconds. The jump happens only below the total.
					float nSecs=(float)(l*1.0/(m_vFrame.getWidth()-m_txtDrag.getWidth())*m_vPlayer.m_nTotalSeconds);
					if(nSecs<m_vPlayer.m_nTotalSeconds)
					{
						m_vPlayer.m_bOnDrag=false;
						m_vPlayer.m_nBlankSeconds=(int) nSecs;
						Log.i(PlayerActivity_old.m_strTAG, "======> Jump to:" + m_vPlayer.m_nBlankSeconds);
						m_vPlayer.jniJumpTo(nSecs, false, nIndex);
					}
					m_txtDrag.layout(l, 0, l+m_txtDrag.getWidth(),m_txtDrag.getHeight());
				}
			}
			else if(e.getAction()==MotionEvent.ACTION_UP)
			{
				// On release nothing happens while recording, while downloading or with no total
				// time. Otherwise playback resumes when status is 2 or m_bPlaying is true, status
				// 3 clears m_bInBuffer, and dragging is marked done.
				if(m_vPlayer.m_bAVIRecording||m_vPlayer.m_bDownloading||m_vPlayer.m_nTotalSeconds==0)
				{
					//nothing
				}
				else
				{
					int nMediaStatus=m_vPlayer.jniGetMediaStatus(nIndex);
					if(nMediaStatus==2||m_vPlayer.m_bPlaying) 
					{
						//Continue Playing					
						m_vPlayer.jniReplay(nIndex);
					}
					else if(nMediaStatus==3)
					{
						m_vPlayer.m_bInBuffer=false;
					}
					m_vPlayer.m_bOnDrag=true;	
				}
			}
		}
		else if(id == R.id.txtProgress)
		{
			// On the progress bar, its left edge is added to the touch x because the event x is
			// relative to that view; the jump passes true and records m_nPlaySeconds.
			if(e.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(m_vPlayer.checkTouchEvent(e) && m_vPlayer.jniCheckFrame(nIndex))
				{
					int l=m_txtProgress.getLeft()+(int)e.getX();
					float nSecs=(float)(l*1.0/(m_vFrame.getWidth()-m_txtDrag.getWidth())*m_vPlayer.m_nTotalSeconds);
					if(nSecs<m_vPlayer.m_nTotalSeconds)
					{
						m_vPlayer.m_bOnDrag=false;
						m_vPlayer.jniJumpTo(nSecs, true, nIndex);
						m_vPlayer.m_nPlaySeconds=(int)nSecs;
					}
					m_txtDrag.layout(l, 0, l+m_txtDrag.getWidth(),m_txtDrag.getHeight());
					
				}
			}
			else if(e.getAction()==MotionEvent.ACTION_UP)
			{
				// Releasing on the progress bar also ends any drag in progress; here status 3 sets
				// m_bInBuffer to true.
				m_vPlayer.m_bDown=false;
				if(m_vPlayer.m_bAVIRecording||m_vPlayer.m_bDownloading||m_vPlayer.m_nTotalSeconds==0)
				{
					//nothing
				}
				else
				{
					int nMediaStatus=m_vPlayer.jniGetMediaStatus(nIndex);
					if(nMediaStatus==2||m_vPlayer.m_bPlaying)
					{
						//Continue Playing					
						m_vPlayer.jniReplay(nIndex);
					}
					else if(nMediaStatus==3)
					{
						m_vPlayer.m_bInBuffer=true;
					}
					m_vPlayer.m_bOnDrag=true;
				}
			}
		}
		else if(id == R.id.txtDrag)
		{
			// Pressing the drag bar records the start x and marks it down, but only when no drag
			// is already running.
			if(e.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(m_vPlayer.checkTouchEvent(e) && !m_vPlayer.m_bDown)
				{	
					m_vPlayer.m_bOnDrag=false;
					m_vPlayer.m_bDown=true;
					m_vPlayer.m_nLastX=(int)e.getX();					
				}
			}
			else if(e.getAction()==MotionEvent.ACTION_UP)
			{
				// Releasing the drag bar resumes playback, or moves to the seconds at its left
				// edge. The second argument is true when that edge lies within the progress bar's
				// span.
				m_vPlayer.m_bDown=false;
				int nMediaStatus=m_vPlayer.jniGetMediaStatus(nIndex);						
				if(nMediaStatus==2 || m_vPlayer.m_bPlaying )
				{	
					m_vPlayer.jniReplay(nIndex);
				}
				else if(m_vPlayer.jniCheckFrame(nIndex))
				{
					float nSecs=(float)(m_txtDrag.getLeft()*1.0/(m_vFrame.getWidth()-m_txtDrag.getWidth())*m_vPlayer.m_nTotalSeconds);
					if(nSecs<m_vPlayer.m_nTotalSeconds)
					{
						if(m_txtDrag.getLeft()>=m_txtProgress.getLeft() && m_txtDrag.getLeft()<=(m_txtProgress.getLeft()+m_txtProgress.getWidth()))
						{
							m_vPlayer.jniMoveTo(nSecs,true,m_vPlayer.m_bDown, nIndex);
							if(nMediaStatus==3)
							{
								m_vPlayer.m_bInBuffer=true;
							}
						}
						else
						{
							m_vPlayer.jniMoveTo(nSecs,false,m_vPlayer.m_bDown, nIndex);
							if(nMediaStatus==3)
							{
								m_vPlayer.m_bInBuffer=false;
							}
						}
					}								
				}
				m_vPlayer.m_bOnDrag=true;
			}
			else if(e.getAction()==MotionEvent.ACTION_MOVE)
			{
				// Moves under 5 pixels from the last x are ignored, which filters out jitter.
				if(m_vPlayer.m_bDown && !(Math.abs(e.getX()-m_vPlayer.m_nLastX)<5))
				{							
					// The new left is the current left plus x minus half the bar width, clamped to
					// [0, frame width - drag width]. A left of 100, an x of 60 and a width of 40
					// give 140.
					int l=m_txtDrag.getLeft()+((int)e.getX()-m_txtDrag.getWidth()/2 );
					if(l < 0)
		       			 l = 0;
					else if(l > (m_vFrame.getWidth() - m_txtDrag.getWidth()) )
		       			 l = m_vFrame.getWidth() - m_txtDrag.getWidth();
					m_txtDrag.layout(l, 0, l+m_txtDrag.getWidth(),m_txtDrag.getHeight());
					m_vPlayer.m_nLastX=(int)e.getX();
					if(m_vPlayer.jniCheckFrame(nIndex))
					{					
						float nSecs=(float)(m_txtDrag.getLeft()*1.0/(m_vFrame.getWidth()-m_txtDrag.getWidth())*m_vPlayer.m_nTotalSeconds);
						if(nSecs<m_vPlayer.m_nTotalSeconds)
						{
							if(m_txtDrag.getLeft()>=m_txtProgress.getLeft() && m_txtDrag.getLeft()<=(m_txtProgress.getLeft()+m_txtProgress.getWidth()))
							{
								m_vPlayer.jniMoveTo(nSecs, true, m_vPlayer.m_bDown, nIndex);
							}
							else
							{
								m_vPlayer.jniMoveTo(nSecs, false, m_vPlayer.m_bDown, nIndex);
							}  
						}
					}
				}
			}				
		}		
	}
	
	
	/**
	 * The three seek views go to resetDrag. Buttons only set drawableDown, which decides the
	 * return value.
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		int drawableDown=0;
				
		switch(v.getId()){
		case R.id.layoutFrame:
		case R.id.txtProgress:
		case R.id.txtDrag:
			resetDrag(v.getId(), event);
			break;
		
		case R.id.btnSearch:
			drawableDown=R.drawable.btn_video_search_down;
			break;
		
		case R.id.btnBackward:
			drawableDown=R.drawable.btn_rewind_down;
			break;
			
		case R.id.btnFast:
			drawableDown=R.drawable.btn_forward_down;
			break;
			
		case R.id.btnPause:
			drawableDown=R.drawable.btn_pause_down;
			break;
			
		case R.id.btnPlay:
			drawableDown=R.drawable.btn_play_down;
			break;
		case R.id.btnLastPage:
			drawableDown=R.drawable.btn_last_page_down;
			break;
		case R.id.btnNextPage:
			drawableDown=R.drawable.btn_next_page_down;
			break;
		case R.id.btnPrevPage:
			drawableDown=R.drawable.btn_previous_page_down;
			break;
		case R.id.btnFirstPage:
			drawableDown=R.drawable.btn_first_page_down;
			break;
		default:
			break;
		}
		// Returns true, consuming the event, for the seek views and any unlisted view. Listed
		// buttons return false, so their normal click handling still runs onClick.
		return drawableDown==0;
	}
	
	/**
	 * Landscape gives the active surface the whole height below the frame and hides the search and
	 * control layouts; portrait restores the saved height and shows them. Both then start the
	 * ON_UI_CALLBACK thread.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Common.ScreenOrientationChanged();	
		// Common.ScreenOrientationChanged runs first, so the Common screen values used below
		// belong to the new orientation.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{		
			// The portrait surface height is saved only once, at the first switch to landscape, so
			// the later portrait restore has a value.
			if(m_nPlayerHeight==0)
			{
				if(m_isHardWareCodec)
					m_nPlayerHeight=m_vSurfaceViewHW.getHeight();
				else
					m_nPlayerHeight=m_vSurfaceView.getHeight();
			}
			if(Common.dragBarHeight==0)
	        {
	            Common.dragBarHeight= m_txtDrag.getHeight();
	            Common.dragBarWidth= m_txtDrag.getWidth();
	        }
			if(m_isHardWareCodec){
				ViewGroup.LayoutParams lParams = m_vSurfaceViewHW.getLayoutParams();    
				// Height is screenHeight - screenTop - frame height; for example 720 - 25 - 60 =
				// 635.
				lParams.height = Common.screenHeight - Common.screenTop -m_vFrame.getHeight(); 
				m_vSurfaceViewHW.setLayoutParams(lParams);
			}
			else{
				ViewGroup.LayoutParams lParams = m_vSurfaceView.getLayoutParams();    
				lParams.height = Common.screenHeight -Common.screenTop -m_vFrame.getHeight();
				m_vSurfaceView.setLayoutParams(lParams);
			}
            m_vDataLayout.setVisibility(View.GONE);
            m_vControlLayout.setVisibility(View.GONE);	            
        }
		else
		{
			// Restores the height saved at the first landscape switch.
			if(m_isHardWareCodec){
				ViewGroup.LayoutParams lParams = m_vSurfaceViewHW.getLayoutParams();
				lParams.height = m_nPlayerHeight; 
				m_vSurfaceViewHW.setLayoutParams(lParams);
			}
			else{
				ViewGroup.LayoutParams lParams = m_vSurfaceView.getLayoutParams();
				lParams.height = m_nPlayerHeight; 
				m_vSurfaceView.setLayoutParams(lParams);
			}

            m_vDataLayout.setVisibility(View.VISIBLE);
            m_vControlLayout.setVisibility(View.VISIBLE);	            
        }
		
		// The thread posts four "ConfigChanged" callbacks 500 ms apart, so the player fits the new
		// layout after it has settled.
		m_vActionType = ACTION_TYPE.ON_UI_CALLBACK;
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * On return to the activity, the tip text is drawn again when status reads 3, and one
	 * "ConfigChanged" callback is posted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if(m_vPlayer.jniGetMediaStatus(0)==3)
        {
            drawTextWithImage(m_vPlayer.jniGetTip(0));
        }
        String[] args=new String[1];
        args[0]="ConfigChanged";						
        postMessage(args);
	}
	
	/* for User Interactive part*/
	private Button pickDate;
	/**
	 * pickTime sets the start time; pickDate2 and pickTime2 set the end field.
	 */
	private Button pickTime;
	
	private Button pickDate2;
	private Button pickTime2;
	
	/**
	 * Shared picker state, with mMonth 0-based like Calendar. dateandtimeHandler refills these
	 * fields from the field text each time a picker opens.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * True while the start field is being edited, false for the end field; every picker result
     * branches on it.
     */
    private static Boolean m_bSetStart = true;
    
    /**
     * SHOW_* are message codes for dateandtimeHandler; *_DIALOG_ID are the ids onCreateDialog and
     * onPrepareDialog answer.
     */
    private final static int SHOW_DATAPICK = 0;
    private final static int DATE_DIALOG_ID = 1;
    private final static int SHOW_TIMEPICK = 2;
    private final static int TIME_DIALOG_ID = 3;
    
    /**
     * Start buttons set m_bSetStart to true and end buttons set it to false before posting, so the
     * handler parses the field that is about to be edited.
     */
    private void initializeViews() {
    	pickDate = (Button) findViewById(R.id.btnSartDate);
    	pickTime = (Button) findViewById(R.id.btnStartTime);
    	pickDate2 = (Button) findViewById(R.id.btnEndDate);
    	pickTime2 = (Button) findViewById(R.id.btnEndTime);
    	// add a click listener to the button
    	pickDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	m_bSetStart = true;
     		   	Message msg = new Message();
                if(pickDate.equals(v)) 
                	msg.what = SHOW_DATAPICK;
                dateandtimeHandler.sendMessage(msg);
            
            }
        });
    	// add a click listener to the button
    	pickDate2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	m_bSetStart = false;
     		   	Message msg = new Message();
                if(pickDate2.equals(v)) 
                	msg.what = SHOW_DATAPICK;
                dateandtimeHandler.sendMessage(msg);
            
            }
        });        
    	// add a click listener to the button
    	pickTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
           	m_bSetStart = true;
     		   	Message msg = new Message();
                if(pickTime.equals(v)) 
                	msg.what = SHOW_TIMEPICK;
                dateandtimeHandler.sendMessage(msg);
            
            }
        });
    	// add a click listener to the button
    	pickTime2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	m_bSetStart = false;
     		   	Message msg = new Message();
                if(pickTime2.equals(v)) 
                	msg.what = SHOW_TIMEPICK;
                dateandtimeHandler.sendMessage(msg);
            
            }
        });        
    }
    
    /**
     * Used by the DatePickerDialog that onCreateDialog builds. It writes the chosen date into the
     * shared fields and then into the start or end field.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
            new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year, 
		                              int monthOfYear, int dayOfMonth) {
		            mYear = year;
		            mMonth = monthOfYear;
		            mDay = dayOfMonth;
		            if(m_bSetStart)
		            	updateDateDisplay();
		            else
		            	updateDateDisplay2();
		        }
    };   
        
    
    /**
     * Time counterpart of mDateSetListener; the dialog is built in 24-hour mode.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		            mHour = hourOfDay;
		            mMinute = minute;
		            if(m_bSetStart)
		            	updateTimeDisplay();
		            else
		            	updateTimeDisplay2();
		        }
    };    
    
    /**
     * Keeps the text from the first space on (the time with its space) and puts the new date in
     * front. mMonth 2 and mDay 5 give "/03/05" before the kept " 08:30".
     */
    private void updateDateDisplay() {
    	String dateString=m_vStartTime.getText().toString();
		int nIndex=dateString.indexOf(" ");
		dateString = dateString.substring(nIndex);
		m_vStartTime.setText(new StringBuilder().append(mYear)
			            .append("/").append((mMonth + 1)<10?("0"+(mMonth+1)):(mMonth+1))
			            .append("/").append((mDay<10?("0"+mDay):mDay)).append(dateString));	    
		closeInput(m_vStartTime);
    }

    private void updateDateDisplay2() {
    	String dateString=m_vEndTime.getText().toString();
		int nIndex=dateString.indexOf(" ");
		dateString = dateString.substring(nIndex);
		m_vEndTime.setText(new StringBuilder().append(mYear)
			            .append("/").append((mMonth + 1)<10?("0"+(mMonth+1)):(mMonth+1))
			            .append("/").append((mDay<10?("0"+mDay):mDay)).append(dateString));
		closeInput(m_vEndTime);
    }   
    
    /**
     * Keeps the text up to and including the first space and appends the new time, zero-padded;
     * hour 9 and minute 5 give "09:05".
     */
    private void updateTimeDisplay() {
		String dateString=m_vStartTime.getText().toString();
		int nIndex=dateString.indexOf(" ");
		dateString = dateString.substring(0,nIndex+1);
		m_vStartTime.setText(new StringBuilder()
		.append(dateString) 
		.append((mHour<10?("0"+mHour):mHour)).append(":").append((mMinute<10?("0"+mMinute):mMinute))
		);
		closeInput(m_vStartTime);
    } 

    private void updateTimeDisplay2() {
		String dateString=m_vEndTime.getText().toString();
		int nIndex=dateString.indexOf(" ");
		dateString = dateString.substring(0,nIndex+1);
		m_vEndTime.setText(new StringBuilder()
		.append(dateString) 
		.append((mHour<10?("0"+mHour):mHour)).append(":").append((mMinute<10?("0"+mMinute):mMinute))
		);
		closeInput(m_vEndTime);
    } 
    /**
     * Builds the dialog for the legacy showDialog(int) ids; any other id returns null. The
     * showDialog(String) method in this class is a different overload that shows the progress
     * dialog.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog=null;
        switch (id) {
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        case TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
        break;
    	}
        return dialog;
    }
    
    /**
     * Before each show, the cached dialog is moved to the current picker values.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch (id) {

        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        case TIME_DIALOG_ID:
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
            break;
        }
    }
    
    /**
     * The year, month and day boxes are prefilled from the picker fields, with the month shown
     * 1-based.
     */
    private void ShowDateDialog(){
    	LayoutInflater factory = LayoutInflater.from(this);
    	final View DateView = factory.inflate(R.layout.item_set_date, null);

        final EditText SetYear = (EditText)DateView.findViewById(R.id.txt_SetYear);
        final EditText SetMonth = (EditText)DateView.findViewById(R.id.txt_SetMonth);
        final EditText SetDay = (EditText)DateView.findViewById(R.id.txt_SetDay);
        
        SetYear.setText(String.valueOf(mYear));
        SetMonth.setText(String.valueOf(mMonth+1));
        SetDay.setText(String.valueOf(mDay));
        
        new AlertDialog.Builder(this).setTitle(R.string.select_date).setView(DateView).setIcon(android.R.drawable.ic_dialog_info)
         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
        	public void onClick(final DialogInterface dialog, final int which){
        		boolean day_exist=true;    		
        		String dateFormatString = "yyyy/MM/dd"; 
        		// Non-lenient parsing rejects impossible dates, such as month 13 or day 31 in a
        		// 30-day month, and an error dialog follows instead of any change.
        		SimpleDateFormat format = new SimpleDateFormat(dateFormatString); 
        		format.setLenient(false);
        		try { 
        			format.parse(SetYear.getText().toString()+"/"+SetMonth.getText().toString()+"/"+SetDay.getText().toString());    			
                    } catch (ParseException e) { 
                        day_exist = false; 
                    } catch (IllegalArgumentException e) { 
                        day_exist = false; 
                    } 
                if(day_exist){    			
                	// Once the date has parsed, the parts are read again as ints, with the month
                	// stored 0-based.
                	mYear = Integer.valueOf(SetYear.getText().toString());
                	mMonth = Integer.valueOf(SetMonth.getText().toString())-1;
                	mDay =  Integer.valueOf(SetDay.getText().toString());
                	if(m_bSetStart)
		            	updateDateDisplay();
		            else
		            	updateDateDisplay2();
                }
                else{
                	new AlertDialog.Builder(PlayerActivity_old.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.select_date)
    				.setMessage(R.string.invalid_date).setPositiveButton(android.R.string.ok, null).show();	                       
                }
                    
    	    	}
    	    }).show();
    }
    
/**
 * Hour and minute boxes are prefilled from the picker fields; the result is checked by range
 * rather than by a date parser.
 */
private void ShowTimeDialog(){
	LayoutInflater factory = LayoutInflater.from(this);
	final View TimeView = factory.inflate(R.layout.item_set_time, null);

    final EditText SetHour = (EditText)TimeView.findViewById(R.id.txt_SetHour);
    final EditText SetMinute = (EditText)TimeView.findViewById(R.id.txt_SetMinute);
    
    SetHour.setText(String.valueOf(mHour));
    SetMinute.setText(String.valueOf(mMinute));
    
    new AlertDialog.Builder(this).setTitle(R.string.select_time).setView(TimeView).setIcon(android.R.drawable.ic_dialog_info)
     .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
    	public void onClick(final DialogInterface dialog, final int which){
    		// Both start at -1, so non-numeric text fails the range check below.
    		int hour = -1;
    		int minute = -1;
    		try {
    			hour = Integer.valueOf(SetHour.getText().toString());
    			minute = Integer.valueOf(SetMinute.getText().toString());
    		} catch (NumberFormatException e) {
    			// non-numeric input is reported as an invalid time
    		}
    		// Only hours 0–23 and minutes 0–59 pass; 24 or 60 shows the invalid_time dialog.
    		if((hour >=0 && hour <24) && (minute >=0 && minute <60)){
                	mHour = hour;
                	mMinute = minute;
                	if(m_bSetStart)
		            	updateTimeDisplay();
		            else
		            	updateTimeDisplay2();
            }
            else{
            	new AlertDialog.Builder(PlayerActivity_old.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.select_date)
				.setMessage(R.string.invalid_time).setPositiveButton(android.R.string.ok, null).show();	                       
            }               
	    	}})
	    	.show();
}



/**
 * When run, posts 999 so the login happens on the UI thread through the handler.
 */
TimerTask task = new TimerTask() {
	public void run() {
Message message = new Message();
message.what = 999;
handler.sendMessage(message);
	}
};


/**
 * Any "ALARM_RECEIVE" broadcast turns the alarm button red; onAlarmClick later sets it back to the
 * active image.
 */
BroadcastReceiver AlarmReceiver = new BroadcastReceiver() 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		intent.getStringExtra("ALARM_CONTENT");
		m_btnAlarm.setBackgroundResource(R.drawable.btn_alarm_active_red);
	}

};


/**
 * Starts tracking this activity for the tracker configured in onCreate.
 */
@Override
protected void onStart() {
	super.onStart();
	EasyTracker.getInstance().activityStart(this);
}

/**
 * Ends tracking for this activity, paired with onStart.
 */
@Override
protected void onStop() {
	super.onStop();
	// Stop the tracker when it is no longer needed.	
	EasyTracker.getInstance().activityStop(this);
}

/**
 * Parses the field being edited into the picker fields, then opens the date or time dialog. The
 * text must keep the shape "yyyy/MM/dd HH:mm"; a missing part leaves the split arrays too short
 * for the indexes below.
 */
Handler dateandtimeHandler = new Handler(){
    @Override
    public void handleMessage(Message msg){
    	String strDate;
    	if(m_bSetStart)
    		strDate = m_vStartTime.getText().toString();
    	else
    		strDate = m_vEndTime.getText().toString();
    	
		// Splitting at the space gives the date and the time, which are then split at '/' and ':';
		// the month is stored 0-based.
		String d[] = strDate.split(" ");
		String dd[] = d[0].split("/");
		String dt[] = d[1].split(":");
		mYear= Integer.parseInt(dd[0]);
		mMonth= Integer.parseInt(dd[1])-1;
		mDay= Integer.parseInt(dd[2]);
		mHour= Integer.parseInt(dt[0]);
    	mMinute= Integer.parseInt(dt[1]);
    	
    	switch(msg.what) {
	        case SHOW_DATAPICK:    
	        	ShowDateDialog();
	            break;
	
	        case SHOW_TIMEPICK:
	        	ShowTimeDialog();
	            break;
        }
    }
};

/**
 * Posted 100 ms later on the view's queue, then hides the soft keyboard for that view's window.
 */
public static void closeInput(final View caller) {
    caller.postDelayed(new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) caller
                    .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(caller.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }, 100);

}
}
