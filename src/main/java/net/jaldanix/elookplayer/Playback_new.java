/*
 * Shows recorded video for one camera at a time. Buttons or a horizontal swipe move between
 * cameras. It lists either schedule recordings grouped by day in a ListView or event recordings in
 * a grid inside a scroll view. Each load runs load_camera_list on a new thread; on its first run
 * that thread also fetches the camera count, then it calls the SDK for a batch of records and
 * stores them in m_al_plbc, one entry per camera index. The thread reports back only through
 * handler1 messages, which change views on the main thread. Reaching the end of a list starts the
 * next batch from the stored last-loaded time, while m_a_bLoading keeps the scroll triggers from
 * starting a second load for a busy page and m_nLoading counts live threads for onDestroy.
 */
package net.jaldanix.elookplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.jaldanix.IPSTools.NonScrollableGridView;
import net.jaldanix.IPSTools.R;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.SDK.UniXML;

public class Playback_new extends Activity {
	private static String TAG="Playback";
	/**
	 * Set to this activity in onCreate; the grid click listener uses it to start the player
	 * activity.
	 */
	public static Context g_context = null;	
	
	// for GUI components
	private ImageButton m_btnRefresh = null;
	private ImageButton m_btnVideoType = null;
	private TextView m_txtPage = null;
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private TextView m_txtPageDesc = null;
	private ListView m_lstCamera = null;
	/**
	 * Touch-down point, saved on ACTION_DOWN so that ACTION_UP can measure how far the finger
	 * moved sideways.
	 */
	public static float g_fx0, g_fy0;
	/**
	 * Minimum sideways travel that counts as a page swipe, derived from the screen width in
	 * onCreate.
	 */
	private int m_nThredshold_W;
	private RelativeLayout m_layoutPage;	
	private InteractiveScrollView m_svContent;
	private RelativeLayout m_layoutContent;
	private TextView m_txtNothing;
	private ProgressBar m_pbWaiting;
	private ProgressBar m_pbWaiting_Event;	
	private RelativeLayout m_layoutContainer;
	private NonScrollableGridView m_gvEventFile = null;
	
	// for GA
	private Tracker m_tracker = null;
	/**
	 * Passed to the tracker's setSampleRate in onCreate.
	 */
	private double m_dSampleRate = 100;
	
	/**
	 * Index of the camera shown, from 0 to m_nCamera-1; it is also the index into m_al_plbc and
	 * m_a_bLoading.
	 */
	private int m_nPage = 0;
	/**
	 * Page whose adapter is attached to the list or grid. Message 21 reuses an adapter only when
	 * this equals m_nPage, and the starting value of -1 means the first result always builds a new
	 * one.
	 */
	private int m_nPage_old = -1;
	/**
	 * One entry per camera, in camera order. The loader thread appends entries in index order, so
	 * once entry i exists it belongs to camera i; the handler and the scroll callbacks read it on
	 * the main thread.
	 */
	private ArrayList<Playback_List_by_Camera_Item> m_al_plbc = new ArrayList<Playback_List_by_Camera_Item>();
	/**
	 * Number of pages: the device list size, capped at the supported count.
	 */
	private int m_nCamera = 0;
	/**
	 * Becomes true once load_camera_basic_info has set m_nCamera and m_a_bLoading. Until then
	 * load_camera_list does that basic load on its own thread, and the scroll callbacks do
	 * nothing.
	 */
	private boolean m_bLoaded_camera_basic_info = false;
	private Playback_List_by_Day_Adapter m_lstCamera_adapter = null;
	private Playback_File_Adapter m_gvFile_adapter = null;
	private int m_nScreenWidth;
	/**
	 * True for a page while a loader thread for it runs; the scroll and bottom-reached triggers
	 * skip a page whose flag is set.
	 */
	private boolean[] m_a_bLoading = null;
	/**
	 * 1 shows schedule recordings grouped by day in m_lstCamera; 2 shows event recordings in the
	 * grid inside m_svContent.
	 */
	private int m_nVideoType = 1;
	// loader threads still running; they use m_al_plbc until they end
	private AtomicInteger m_nLoading = new AtomicInteger(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);		
		g_context = this;	
		
		// for GA
		EasyTracker.getInstance().setContext(g_context);
		m_tracker = EasyTracker.getTracker();
		m_tracker.setSampleRate(m_dSampleRate);	
		
		Intent intent = getIntent();
		Uri referringUri = intent.getData();
		// Campaign data comes from the launching URI. With a utm_source parameter, the whole URI
		// goes to setCampaign; otherwise a referrer parameter is passed on as it is.
		if (referringUri != null) {
			if (referringUri.getQueryParameter("utm_source") != null) {
				EasyTracker.getTracker().setCampaign(referringUri.toString());
			} else if (referringUri.getQueryParameter("referrer") != null) {
				EasyTracker.getTracker().setReferrer(referringUri.getQueryParameter("referrer"));
			}
		}
		
		// screen dimensions
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		m_nScreenWidth = displaymetrics.widthPixels;
		// A fifth of the width: on a 1080-pixel-wide screen, a swipe must cover more than 216
		// pixels.
		m_nThredshold_W = m_nScreenWidth / 5;
		
		m_btnRefresh = (ImageButton) findViewById(R.id.butRefresh);
		m_btnRefresh.setOnClickListener(btnClickListener);		
		m_btnVideoType = (ImageButton) findViewById(R.id.btnVideoType);
		m_btnVideoType.setOnClickListener(btnClickListener);			
		m_txtPage = (TextView) findViewById(R.id.lblPage);
		m_btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		m_btnLeft.setOnClickListener(btnClickListener);
		m_btnRight = (ImageButton) findViewById(R.id.btnRight);
		m_btnRight.setOnClickListener(btnClickListener);
		m_txtPageDesc = (TextView) findViewById(R.id.lblPageDesc);
		
		m_lstCamera = (ListView) findViewById(R.id.ListView1);
		// Touches on the list also go to the swipe listener, so a sideways swipe over the list
		// changes camera.
		m_lstCamera.setOnTouchListener(lsnrMain);
		m_lstCamera.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next schedule batch when the last row is on screen. For example, 5
				// visible rows starting at row 10 out of 15 give lastItem 15, equal to the total,
				// so a load starts unless the page is already loading or fully loaded.
				if(m_bLoaded_camera_basic_info && totalItemCount!=0){ 
					int lastItem=firstVisibleItem+visibleItemCount; 
					if(lastItem==totalItemCount){ 
						Log.d(TAG, "Scroll to Last"); 
						// While the first load for a page runs, m_al_plbc may still be shorter
						// than m_nPage+1; this size check keeps the get in range.
						if(m_nPage < m_al_plbc.size()){ 
							Log.i("", "m_a_bLoading["+m_nPage+"]="+m_a_bLoading[m_nPage]+", m_al_plbc.get("+m_nPage+").get_all_loaded()="+m_al_plbc.get(m_nPage).get_schedule_all_loaded()); 
							if(!m_a_bLoading[m_nPage] && !m_al_plbc.get(m_nPage).get_schedule_all_loaded()) {
								Log.d(TAG, "Scroll to Last - loading more..."); 
								load_camera_list(m_nPage, false);
							}
						}
					}
				}				
			}
		});
		
		m_layoutContainer = (RelativeLayout) findViewById(R.id.container);
		m_layoutContainer.setOnTouchListener(lsnrMain);		
		m_layoutContent = (RelativeLayout) findViewById(R.id.layoutContent); 
		m_txtNothing = (TextView) findViewById(R.id.lblNothing); 
		m_pbWaiting = (ProgressBar) findViewById(R.id.pgWaiting);
		m_pbWaiting_Event = (ProgressBar) findViewById(R.id.pgWaiting_Event);		
		m_layoutPage = (RelativeLayout) findViewById(R.id.layoutPage);				
		m_svContent = (InteractiveScrollView) findViewById(R.id.svContent);
        m_svContent.setOnBottomReachedListener(
                new InteractiveScrollView.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                    	Log.i("", "m_svContent, onBottomReached()");
                    	// Event-mode counterpart: a further batch is requested only when the page
                    	// already shows files, no load for it is running, and the last batch did
                    	// not report everything loaded.
                    	if(m_bLoaded_camera_basic_info && m_nPage < m_al_plbc.size() && m_al_plbc.get(m_nPage).get_pfi().size()!=0){ 
    						if(!m_a_bLoading[m_nPage] && !m_al_plbc.get(m_nPage).get_event_all_loaded()) {
    							Log.d(TAG, "m_svContent, onBottomReached() - loading more..."); 
    							load_camera_list(m_nPage, false);
    						}
    					}
                    }
                });		
		m_gvEventFile = (NonScrollableGridView) findViewById(R.id.gv1);
		m_gvEventFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {				
				// position indexes the current page's event list, the same list the grid adapter
				// was built from, so the clicked cell and the file details match.
				ArrayList<Playback_File_Item> al_pfi = m_al_plbc.get(m_nPage).get_pfi();
				Intent intent = new Intent(g_context, Playback_Player.class);
				Bundle bundle = new Bundle();
				bundle.putInt("OID", 888);
				bundle.putString("FileName", al_pfi.get(position).get_FileName());
				bundle.putString("StartTime", al_pfi.get(position).get_Start());
				bundle.putString("EndTime", al_pfi.get(position).get_End());
				bundle.putString("FileSize", al_pfi.get(position).get_Size());
				bundle.putString("Type", al_pfi.get(position).get_Type());
				intent.putExtras(bundle);				
				g_context.startActivity(intent);
			}
		});
		
		// Until the first load reports back, only the full-page spinner shows; the footer appears
		// when message 20 or 21 draws it.
		m_pbWaiting.setVisibility(View.VISIBLE);
		m_txtNothing.setVisibility(View.INVISIBLE);
		m_layoutContent.setVisibility(View.INVISIBLE);
		m_layoutPage.setVisibility(View.GONE);	
		
		m_nPage = 0;
		
		// m_bLoaded_camera_basic_info is still false here, so this thread also loads the camera
		// count before fetching page 0.
		load_camera_list(0, false);		
		
	} // end onCreate()
	
	@Override
	protected void onStart() {
		super.onStart();		
		// Starts the analytics session for this activity; onStop ends it.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// While a loader thread runs, the list stays for it to finish with.
		if(m_al_plbc != null && m_nLoading.get() == 0) {
			// Queued messages are dropped first because message 21 reads m_al_plbc, which is set
			// to null just below.
			handler1.removeCallbacksAndMessages(null);
			m_al_plbc.clear();
			m_al_plbc = null;
		}		
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == m_btnRefresh){
				// A forced load refetches the page from the start. show_video_list_by_camera then
				// redraws the footer and either posts message 21 with the stored data or, for a
				// page without data, starts a further load.
				load_camera_list(m_nPage, true);
				show_video_list_by_camera(m_nPage);
			}else if(v == m_btnVideoType){
				// Switching mode swaps which view is visible and loads the current page for the
				// new mode. The thread reads m_nVideoType when it runs, so the mode has to be set
				// before the call.
				if(m_nVideoType==1){
					m_nVideoType = 2;
					m_btnVideoType.setImageResource(R.drawable.but_video_type_schedule);
					m_lstCamera.setVisibility(View.GONE);
					m_svContent.setVisibility(View.VISIBLE);
					load_camera_list(m_nPage, false);
				}else{
					m_nVideoType = 1;
					m_btnVideoType.setImageResource(R.drawable.but_video_type_event);
					m_lstCamera.setVisibility(View.VISIBLE);
					m_svContent.setVisibility(View.GONE);
					load_camera_list(m_nPage, false);
				}				
			}else if(v == m_btnLeft){
				// Clearing both adapters and recording the old page makes message 21 build fresh
				// adapters for the new page instead of refreshing the old page's lists.
				if(m_nPage>0){
					m_nPage_old = m_nPage;
					m_nPage--;
					m_lstCamera_adapter = null;
					m_gvFile_adapter = null;
					show_video_list_by_camera(m_nPage);	
				}
			}else if(v == m_btnRight){
				if(m_nPage < m_nCamera-1){
					m_nPage_old = m_nPage;
					m_nPage++;
					m_lstCamera_adapter = null;
					m_gvFile_adapter = null;
					show_video_list_by_camera(m_nPage);
				}
			}
		}
	};
	
	// swipe left/right to switch between cameras
	private View.OnTouchListener lsnrMain = new View.OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean retval = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				g_fx0 = event.getX();
		        g_fy0 = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A rightward move longer than the threshold goes to the previous camera, and a
				// leftward one goes to the next. With a 216-pixel threshold, touching down at
				// x=100 and releasing at x=400 is 300 pixels to the right, so the page goes back
				// one.
				if((event.getX() - g_fx0) > m_nThredshold_W){
					if(m_nPage>0){
						m_nPage_old = m_nPage;
						m_nPage--;
						m_lstCamera_adapter = null;
						m_gvFile_adapter = null;
						show_video_list_by_camera(m_nPage);	
					}
				}else if((g_fx0 - event.getX()) > m_nThredshold_W){
					if(m_nPage < m_nCamera-1){
						m_nPage_old = m_nPage;
						m_nPage++;
						m_lstCamera_adapter = null;
						m_gvFile_adapter = null;
						show_video_list_by_camera(m_nPage);
					}
				}else{
					// A shorter move returns false, so the view's own touch handling receives the
					// release.
					retval = false;
				}				
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				break;
			// Moves and other actions are left to the view.
			default:
				retval = false;
			}
			return retval;
		}
		
	};
	
	/**
	 * Messages from the loader thread. 13 shows the full-page spinner. 14 shows the event footer
	 * spinner when arg1 is non-zero and hides it when arg1 is 0. 20 redraws the footer for page
	 * arg1. 21 redraws the list for page arg1 while it is still the shown page. 22 shows the "no
	 * camera" state.
	 */
	public Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	// Runs on the main thread, because the Handler is created with the activity; every
        	// view change requested by the loader threads passes through here.
        	int nOpt = msg.what;
        	if(nOpt==0){
        		
        	}else if(nOpt == 13){
        		m_pbWaiting.setVisibility(View.VISIBLE);
				m_txtNothing.setVisibility(View.INVISIBLE);
				m_layoutContent.setVisibility(View.INVISIBLE);
        	}else if(nOpt == 14){
        		int arg = msg.arg1;
        		if(arg==0){
        			m_pbWaiting_Event.setVisibility(View.GONE);
        		}else{
        			m_pbWaiting_Event.setVisibility(View.VISIBLE);
        		}
        	}else if(nOpt == 20){
        		int nShowPage = msg.arg1;
        		show_video_list_footer(nShowPage);
        	}else if(nOpt == 21 && msg.arg1 == m_nPage){
        		boolean bNothing = true;
        		int nShowPage = msg.arg1;
				if(m_nVideoType==1){
				    if((m_al_plbc.size()-1)>=nShowPage){		    		
			    		ArrayList<Playback_List_by_Day_Item> al_plbdi = m_al_plbc.get(nShowPage).get_plbdi();					    		
			    		// The adapter is kept only when the same page is still attached and the
			    		// adapter wraps the very list object now stored. A fresh load stores a new
			    		// list through set_plbdi, so the reference comparison fails and a new
			    		// adapter is built.
			    		if(m_nPage_old == m_nPage && (m_lstCamera_adapter!=null) && m_lstCamera_adapter.get_list() == al_plbdi){
			    			Log.i("", "m_lstCamera_adapter - just notifyDataSetChanged()");
			        		m_lstCamera_adapter.notifyDataSetChanged();
			        	}else{
			        		Log.i("", "m_lstCamera_adapter - reassigned");
			        		m_lstCamera_adapter = new Playback_List_by_Day_Adapter(Playback_new.this, 
				    				R.layout.playback_list_by_day, al_plbdi);
			        		m_lstCamera.setAdapter(m_lstCamera_adapter);
			        		m_nPage_old = m_nPage;
			        	}
			    		
			    		// The page counts as empty unless some day item holds at least one file,
			    		// so a list made only of empty items shows the 'nothing' text.
			    		for(int i=0;i<al_plbdi.size();i++){
			    			if(al_plbdi.get(i).get_pvfi().size()>0){
			    				bNothing = false;
			    				break;
			    			}
			    		}
				    }else{
				    	bNothing = true;
				    }
		    		
		    		m_pbWaiting.setVisibility(View.INVISIBLE);
			    	if(bNothing){
			    		m_txtNothing.setVisibility(View.VISIBLE);
						m_layoutContent.setVisibility(View.INVISIBLE);
					}else{
						m_txtNothing.setVisibility(View.INVISIBLE);
						m_layoutContent.setVisibility(View.VISIBLE);			    		
					}    		
		    		show_video_list_footer(nShowPage);
				}else{			    		
					if((m_al_plbc.size()-1)>=nShowPage){		    		
			    		ArrayList<Playback_File_Item> al_pfi = m_al_plbc.get(nShowPage).get_pfi();
			    		// An empty event list leaves the grid adapter untouched and shows the
			    		// 'nothing' text.
			    		if(al_pfi.size() == 0){
			        		bNothing = true;
			        	}else{
			        		bNothing = false;
			        	}
			    		if(!bNothing){
			    			if(m_nPage_old == m_nPage && m_gvFile_adapter!=null && m_gvFile_adapter.get_list() == al_pfi){
				        		m_gvFile_adapter.notifyDataSetChanged();
				        	}else{
				        		m_gvFile_adapter = new Playback_File_Adapter(Playback_new.this, 
					    				R.layout.playback_video_file_event, al_pfi);
				        		m_gvEventFile.setAdapter(m_gvFile_adapter);
				        		m_nPage_old = m_nPage;
				        	}
			    		}
			    		
				    }else{
				    	bNothing = true;
				    }
					
					m_pbWaiting.setVisibility(View.INVISIBLE);
			    	if(bNothing){
			    		m_txtNothing.setVisibility(View.VISIBLE);
						m_layoutContent.setVisibility(View.INVISIBLE);
					}else{
						m_txtNothing.setVisibility(View.INVISIBLE);
						m_layoutContent.setVisibility(View.VISIBLE);			    		
					}  
					
					show_video_list_footer(nShowPage);
				}
        	}else if(nOpt == 22){
        		// No cameras: paging and the mode and refresh buttons are hidden, and the
        		// no-camera text replaces the content.
        		m_btnRefresh.setVisibility(View.INVISIBLE);
        		m_btnVideoType.setVisibility(View.INVISIBLE);
        		m_layoutPage.setVisibility(View.GONE);
        		m_layoutContent.setVisibility(View.VISIBLE);
        		m_pbWaiting.setVisibility(View.INVISIBLE);
        		m_pbWaiting_Event.setVisibility(View.INVISIBLE);
        		m_txtNothing.setVisibility(View.VISIBLE);
        		m_txtNothing.setText(R.string.lblNoCamera);
        	}
        	
        }
    };
	
    /**
     * Request template whose single %s slot sits inside an XML-escaped inner message, so text
     * placed there is nested one level deep.
     */
    private String UE_SQL_COMMAND = "<UniMSG><MsgType>RunOnlineJob</MsgType><JobProgID>ArgusDBLib.ArgusDB</JobProgID><JobCommand>ExecuteSQLReturnRows</JobCommand><JobUniMsg>&lt;UniMSG&gt;&lt;SQLCommand&gt;%s&lt;/SQLCommand&gt;&lt;/UniMSG&gt;</JobUniMsg><DBName></DBName><AuthUser>Admin</AuthUser><AuthPass></AuthPass></UniMSG>";
	
    private void load_camera_basic_info() {
    	
    	// Runs on the loader thread. The SDK is initialised and logged in from the stored server
    	// and user settings when that has not been done yet.
    	if(!SDKInterface.isInit)
		{
			Common.m_pSDK.InitSDK();
			Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, 
					Common.m_pSDK.m_nServerPort, 
					Common.m_pSDK.m_szUserID, 
					Common.m_pSDK.m_szUserPwd);
		}
    	
    	// The supported camera count is read once, from the MaxVideo element of LoadMaxCount's
    	// reply, and kept in the SDK object.
    	if(Common.m_pSDK.m_nDeviceSupport == 0){
			String strMaxVideo = Common.m_pSDK.LoadMaxCount();
				
			if(strMaxVideo.equals("")){		
				Common.m_pSDK.m_nDeviceSupport = 4;
			}else{
				// For a reply holding MaxVideo 16, start lands just after the opening tag and end
				// at the closing tag, giving "16". With neither tag present, indexOf gives -1, so
				// start is 9 and end is -1; start is not less than end, and the count falls back
				// to 4, as it does for an empty reply.
				int start_position = strMaxVideo.indexOf("<MaxVideo>") + "<MaxVideo>".length();
				int end_position = strMaxVideo.indexOf("</MaxVideo>");
					
				if(start_position < end_position){
					Common.m_pSDK.m_nDeviceSupport = Integer.valueOf(strMaxVideo.substring(start_position, end_position));
				}else{
					Common.m_pSDK.m_nDeviceSupport = 4;
				}
			}
		}
    	
    	// The device list is fetched only when the SDK has none cached.
    	if(Common.m_pSDK.m_DeviceDetailArray.size() == 0){
			Common.m_pSDK.LoadDeviceList();			
		}
    	
        m_nCamera = Common.m_pSDK.m_DeviceDetailArray.size();    
        // Pages are capped at the supported count: 6 devices with support for 4 give 4 pages, so
        // devices past index 3 never appear.
        if(m_nCamera > Common.m_pSDK.m_nDeviceSupport) {
        	m_nCamera = Common.m_pSDK.m_nDeviceSupport;
        }
              
        // Emptied so that entries are appended again from index 0 and stay aligned with camera
        // indexes.
        m_al_plbc.clear();
        
        m_a_bLoading = new boolean[m_nCamera];
        for(int i=0;i<m_nCamera;i++){
        	m_a_bLoading[i]=false;
        }
        
        // Set only after m_a_bLoading exists, because the scroll callbacks index that array once
        // this flag is true.
        m_bLoaded_camera_basic_info = true;
		
		// Message 20 draws the footer for page 0, now that the camera count is known.
		Message msg = new Message();
		msg.what = 20;
		msg.arg1 = 0;
		handler1.sendMessage(msg);
    }
    
    private void load_camera_list(final int v_nIndex, final boolean v_bForce) {
    	
    	if(m_bLoaded_camera_basic_info){
    		// With zero cameras no thread starts; message 22 shows the no-camera state.
    		if(m_nCamera == 0){
    			Message msg = new Message();
    			msg.what = 22;
    			handler1.sendMessage(msg);
    			return;
    		}
    		// The page is marked busy before the thread starts, so a scroll event in between
    		// cannot start a second load for it.
    		m_a_bLoading[v_nIndex] = true;
    	}
    	
    	// Counted before the thread starts and uncounted on both of its exits, so onDestroy sees
    	// any thread that may still use m_al_plbc.
    	m_nLoading.incrementAndGet();
        new Thread(new Runnable() {
            public void run() {
            	
            	if(!SDKInterface.isInit)
        		{
        			Common.m_pSDK.InitSDK();
        			Common.m_pSDK.LoginViaIP(Common.m_pSDK.m_szServerIP, 
        					Common.m_pSDK.m_nServerPort, 
        					Common.m_pSDK.m_szUserID, 
        					Common.m_pSDK.m_szUserPwd);
        		}            	
            	
            	// First call only: the camera count and m_a_bLoading are set up here on the
            	// thread, and only then can this page be marked busy.
            	if(!m_bLoaded_camera_basic_info){
            		load_camera_basic_info();
            		if(m_nCamera == 0){
            			Message msg = new Message();
            			msg.what = 22;
            			handler1.sendMessage(msg);
            			m_nLoading.decrementAndGet();
            			return;
            		}
            		m_a_bLoading[v_nIndex] = true;
            	}      
            	
        		Log.i("", "load_camera_list() in thread, m_nCamera="+m_nCamera+", v_nIndex="+v_nIndex+", m_nVideoType="+m_nVideoType+" (1:schd, 2:event)");
                // Each camera index is visited in order. The requested index is loaded for the
                // current mode, and any other index without an entry gets one with empty lists, so
                // after the loop m_al_plbc holds an entry for every page.
                for (int i = 0; i < m_nCamera; i++) {
                	CameraDetailInfo camera = Common.m_pSDK.m_DeviceDetailArray.get(i);
                	
                	if(i == v_nIndex){     
                		if(m_nVideoType==1){
                			// Schedule mode: a forced load always runs. Otherwise, a page with an
                			// entry loads more only while not everything is loaded, and a page
                			// without an entry loads from the start. Forced and first loads show
                			// the full-page spinner through message 13.
                			boolean bGo_load_schedule = true;
                			if(v_bForce){
                				bGo_load_schedule = true;
                				Message msg = new Message();
                    			msg.what = 13;
                    			handler1.sendMessage(msg);
                			}else{
                				if((m_al_plbc.size()-1)>=i){	                        		
    	                    		if(m_al_plbc.get(i).get_schedule_all_loaded()){
    	                    			bGo_load_schedule = false;
    	                    			Log.i("", "m_al_plbc.get(i).get_all_loaded()="+m_al_plbc.get(i).get_schedule_all_loaded());
    	                    		}else{bGo_load_schedule = true;}	   
    	                    	}else{
    	                    		bGo_load_schedule = true;
    	                    		Message msg = new Message();
    	                			msg.what = 13;
    	                			handler1.sendMessage(msg);
    	                    	}
                			}
	                    	
	                    	if(bGo_load_schedule){                		
	                    		String strStart = "";
	                    		String strEnd = "";
	                    		
	                    		boolean bPartillayLoaded = true;
	                    		
	                    		Calendar calendar = Calendar.getInstance();            		
	                        	
	                        	Date date = new Date();
	                        	SimpleDateFormat dateFormat;
	                        	
	                    		Log.i("", "v_nIndex="+v_nIndex+", m_al_plbc.size()="+m_al_plbc.size());
	                    		
	                    		// The load continues from the stored last-loaded time unless it is
	                    		// forced, the page has no entry yet, or its schedule was never
	                    		// loaded. In those cases a new empty list is filled and strEnd
	                    		// stays empty.
	                    		if(v_bForce){
	                    			Log.i("", "0");
	                				bPartillayLoaded = false;
	                			}else{
	                				
	                				if(v_nIndex >= m_al_plbc.size()){
	                					Log.i("", "1");
	                					bPartillayLoaded = false;
	                				}else{
	                					if(m_al_plbc.get(v_nIndex).get_schedule_not_loaded()){
	                						Log.i("", "2");
	                						bPartillayLoaded = false;
	                					}else{
	                						Log.i("", "3");
	                					}
	                				}
	                				
	                			}
	                    		ArrayList<Playback_List_by_Day_Item> al_plbd = null;
	                    		if(bPartillayLoaded){
	                            	// The stored time is formatted with dashes in the time part,
	                            	// the form the schedule query takes. al_plbd is the stored
	                            	// list itself, so new days are added to what the page already
	                            	// shows.
	                            	calendar.setTime(m_al_plbc.get(v_nIndex).get_schedule_last_loaded());
	                            	dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
	                            	strEnd = dateFormat.format(calendar.getTime());
	                            	                            	
	                            	al_plbd = m_al_plbc.get(v_nIndex).get_plbdi();	                        		
	                            	
	                        	}else{	                        	
		                            calendar.setTime(date);
		                        	calendar.add(Calendar.DATE, -1);		                        	                                                    	
		                        	
		                        	al_plbd = new ArrayList<Playback_List_by_Day_Item>();
	                        	}
	                    		Log.i("", "load video file, strStart="+strStart+", strEnd="+strEnd);                            
	                            
	                    		PBR r_lastLoaded = new PBR("", false);
	                            // Fills al_plbd and reports through r_lastLoaded the point to
	                            // resume from and whether the server had no more rows.
	                            load_video_list_new(al_plbd, camera.OID, strEnd, r_lastLoaded);
	
	                            
	                            Log.i(TAG, "the last loaded date = "+r_lastLoaded.get_last_loaded_date()+", bAll_loaded="+r_lastLoaded.get_all_loaded());
	                            
	                            Date lastLoadedTime = null;
	                            try {
	                            	// An empty date means nothing came back, so the current time
	                            	// is stored. The reply's date uses colons in the time part,
	                            	// unlike the query format; a parse failure leaves
	                            	// lastLoadedTime null.
	                            	if(r_lastLoaded.get_last_loaded_date().equals("")){
	                            		lastLoadedTime = new Date();
	                            	}else{
	                            		lastLoadedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(r_lastLoaded.get_last_loaded_date());
	                            	}
								} catch (ParseException e) {
									e.printStackTrace();
								}
	                            
	                            //delete "loading more..."
	                            Log.i("", "al_plbd.size()="+al_plbd.size()+", pbr1.get_b2()="+r_lastLoaded.get_all_loaded());
	                            // Once everything is loaded, the trailing item with an empty OID,
	                            // the 'loading more...' row, is removed from the stored list.
	                            if(m_al_plbc.size() > v_nIndex && al_plbd.size() > 0 && r_lastLoaded.get_all_loaded()){	    
	                            	Log.i("", "delete the [loading more...] item");	                            	
	                            	ArrayList<Playback_List_by_Day_Item> alTmp = m_al_plbc.get(v_nIndex).get_plbdi();
	                            	if(alTmp.size() > 0 && alTmp.get(alTmp.size()-1).get_oid().equals("")){	                            		
	                            		alTmp.remove(alTmp.size()-1);
	                            	}
	                            }
	                            //add "loading more..."
	                            if(al_plbd.size() > 0 && !r_lastLoaded.get_all_loaded()){                                
	                                if(al_plbd.get(al_plbd.size()-1).get_oid().equals("")){
	                                	Log.i("", "already has [loading more...] item, bypass");
	                                }else{
	                                	Log.i("", "add a [loading more...] item");
	                                	al_plbd.add(new Playback_List_by_Day_Item());	
	                                }
	                                	
	                            }
	                                                    
	                            // The first load for this index appends its entry; the list size
	                            // equals i here, because every earlier index was given an entry in
	                            // this loop or before it.
	                            if((m_al_plbc.size()-1)<i){
	                        		m_al_plbc.add(new Playback_List_by_Camera_Item(camera.DeviceName, 
	                        				camera.OID, al_plbd, new ArrayList<Playback_File_Item>(), false, true));	                        		
	                        	}else{
	                        		m_al_plbc.get(i).set_plbdi(al_plbd);
	                        	}                            
	                            m_al_plbc.get(i).set_schedule_last_loaded(lastLoadedTime);
	                            // No rows at all marks the schedule fully loaded, so the scroll
	                            // trigger stops asking for more.
	                            if(r_lastLoaded.get_last_loaded_date().equals("")){
	                            	m_al_plbc.get(i).set_schedule_all_loaded(true);
	                            }else{
	                            	m_al_plbc.get(i).set_schedule_all_loaded(r_lastLoaded.get_all_loaded());
	                            }	                        
	                            // Clearing the not-loaded flag makes later calls continue from the
	                            // stored time instead of starting over.
	                            m_al_plbc.get(i).set_schedule_not_loaded(false);
	                        }//end if(bGo_load_schedule)
                		}else{  
                			// Event mode: forced loads, and pages whose events were never loaded,
                			// start from an empty list with the full-page spinner. Fully loaded
                			// pages are skipped, and any other page continues from its last-loaded
                			// time.
                			boolean bPartialLoaded_event = true;                			
	                    	boolean bGo_load_event = true;
                			if(v_bForce){
                				bGo_load_event = true;
                				bPartialLoaded_event = false;
                				
                				Message msg = new Message();
                    			msg.what = 13;
                    			handler1.sendMessage(msg);
                			}else{
                				if((m_al_plbc.size()-1)>=i){
    	                    		if(m_al_plbc.get(i).get_event_not_loaded()){
    	                    			bGo_load_event = true;    	                    			
    	                    			bPartialLoaded_event = false;	    
    	                    			Message msg = new Message();
	                        			msg.what = 13;
	                        			handler1.sendMessage(msg);
    	                    		}else if(m_al_plbc.get(i).get_event_all_loaded()){
    	                    			bGo_load_event = false;
    	                    			Log.i("", "m_al_plbc.get(i).get_event_all_loaded()="+m_al_plbc.get(i).get_event_all_loaded());		                    		
    	                    		}else{
    	                    			Log.i("", "[event] continuous loading...");
    	                    			bGo_load_event = true;    	         
    	                    			bPartialLoaded_event = true;
    	                    		}	   
    	                    	}else{
    	                    		bGo_load_event = true;
    	                    		bPartialLoaded_event = false;
    	                    		Message msg = new Message();
                        			msg.what = 13;
                        			handler1.sendMessage(msg);	                    		
    	                    	}	
                			}
    	                    
                			if(bGo_load_event){    
                				String strStart = "";
	                    		String strEnd = "";
	                    		
	                    		Calendar calendar = Calendar.getInstance();
	                    		
	                    		ArrayList<Playback_File_Item> al_pfi = null;
	                    		if(bPartialLoaded_event){
	                    			calendar.setTime(m_al_plbc.get(v_nIndex).get_event_last_loaded());
	                    			// The stored time moves back one second before formatting, so
	                    			// a stored 10:00:00 becomes 09-59-59 in the query format.
	                    			calendar.add(Calendar.SECOND, -1);
	                    			
	                    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US); 
	                    			strEnd = dateFormat.format(calendar.getTime());
	                    			
	                    			// Partial loads append to the stored list, so the grid keeps
	                    			// its files and gains the new ones.
	                    			al_pfi = m_al_plbc.get(v_nIndex).get_pfi();	                        		
	                            	
	                        	}else{	                        	
		                        	al_pfi = new ArrayList<Playback_File_Item>();
	                        	}
	                    		
	                    		Log.i("", "[event] load video file, strStart="+strStart+", strEnd="+strEnd);	                    		                            
	                            
	                    		PBR r_lastLoaded = new PBR("", false);
	                            load_video_list_event(al_pfi, camera.OID, strEnd, r_lastLoaded);
	
	                            
	                            Log.i(TAG, "[event] the last loaded date = "+r_lastLoaded.get_last_loaded_date()+", bAll_loaded="+r_lastLoaded.get_all_loaded());
	                            
	                            Date lastLoadedTime = null;
	                            try {
	                            	if(r_lastLoaded.get_last_loaded_date().equals("")){
	                            		lastLoadedTime = new Date();
	                            	}else{
	                            		lastLoadedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(r_lastLoaded.get_last_loaded_date());
	                            	}
								} catch (ParseException e) {
									e.printStackTrace();
								}
	                            
	                            //show or hide "loading more..."
	                            Log.i("", "[event] al_pfi.size()="+al_pfi.size()+", pbr1.get_b2()="+r_lastLoaded.get_all_loaded());
	                            // Message 14 hides the footer spinner when the page already has an
	                            // entry and the batch reported everything loaded; in every other
	                            // case it shows the spinner.
	                            if(m_al_plbc.size() > v_nIndex && r_lastLoaded.get_all_loaded()){
	                            	Log.i("", "hide the [loading more...] item");
	                            	
	                            	Message msg = new Message();
	                    			msg.what = 14;
	                    			msg.arg1=0;
	                    			handler1.sendMessage(msg);	
	                            }else{
	                            	Log.i("", "show the [loading more...] item");
	                            	
	                            	Message msg = new Message();
	                    			msg.what = 14;
	                    			msg.arg1=1;
	                    			handler1.sendMessage(msg);	                            	
	                            }
	                            
	                            // The first event load for this index appends its entry at index
	                            // i, with an empty day list.
	                            if((m_al_plbc.size()-1)<i){
	                        		m_al_plbc.add(new Playback_List_by_Camera_Item(camera.DeviceName, 
	                        				camera.OID, new ArrayList<Playback_List_by_Day_Item>(), al_pfi, true, false));	                        		
	                        	}else{
	                        		m_al_plbc.get(i).set_pfi(al_pfi);
	                        	}
	                            m_al_plbc.get(i).set_event_last_loaded(lastLoadedTime);
	                            
	                            // An empty reply marks all events loaded, so bottom-reached stops
	                            // asking for more.
	                            if(r_lastLoaded.get_last_loaded_date().equals("")){
	                            	m_al_plbc.get(i).set_event_all_loaded(true);
	                            }else{
	                            	m_al_plbc.get(i).set_event_all_loaded(r_lastLoaded.get_all_loaded());
	                            }	                        
	                            m_al_plbc.get(i).set_event_not_loaded(false);
	                        }//end if(bGo_load_event)
                		}//end if(m_nVideoType==1)
                	}else{                		
                		if((m_al_plbc.size()-1)<i){
                    		m_al_plbc.add(new Playback_List_by_Camera_Item(camera.DeviceName, 
                    				camera.OID, new ArrayList<Playback_List_by_Day_Item>(), new ArrayList<Playback_File_Item>(), true, true));	                        		
                    	}
                	}                                                          
                }//end for (int i = 0; i < m_nCamera; i++) {
                
                // Message 21 goes out for the requested page after the loop, and the handler
                // ignores it if another page is shown by then. The busy flag and the thread count
                // drop only after it is sent.
                Message msg = new Message();
    			msg.what = 21;
    			msg.arg1 = v_nIndex;
    			handler1.sendMessage(msg);                
                
                m_a_bLoading[v_nIndex] = false;
                m_nLoading.decrementAndGet();
            }//end run()
        }).start(); 
    }
    
    // result of a load: the last loaded date and whether all records are loaded
    public class PBR{
    	/**
    	 * Resume point: an empty string when the query returned nothing, otherwise a date string
    	 * taken from the reply.
    	 */
    	private String lastLoadedDate;
    	/**
    	 * True when the last query returned fewer rows than the batch limit, or none at all.
    	 */
    	private boolean allLoaded;
    	
    	public PBR(String _lastLoadedDate, boolean _allLoaded){
    		lastLoadedDate = _lastLoadedDate;
    		allLoaded = _allLoaded;
    	}
    	
    	public String get_last_loaded_date(){
    		return lastLoadedDate;
    	}
    	public void set_last_loaded_date(String _lastLoadedDate){
    		lastLoadedDate = _lastLoadedDate;
    	}
    	
    	public boolean get_all_loaded(){
    		return allLoaded;
    	}
    	public void set_all_loaded(boolean _allLoaded){
    		allLoaded = _allLoaded;
    	}
    	
    }
    
    /**
     * Fetches schedule rows ending at v_strEnd and groups them by start day into r_al_plbd.
     * Columns 0 to 5 hold file name, start, end, size, type and device name. The first ten
     * characters of the start time are the day, and a day item is named by the month and day
     * characters joined with a slash. Files of size "0" are skipped, and r_pbr1 receives the
     * resume point and whether everything is loaded.
     */
    private void load_video_list_new(ArrayList<Playback_List_by_Day_Item> r_al_plbd,
    		String v_strOID, String v_strEnd, PBR r_pbr1) {
    	// Batch size the reply is compared with; a reply shorter than this means there are no more
    	// rows.
    	int nLimit = 25;
    	
    	// Whether the list was empty on entry decides between plain appends and merging into an
    	// existing list.
    	int nSizeBefore = r_al_plbd.size();
    	
        String[][] row = Common.m_pSDK.getScheduleRecord(v_strOID, v_strEnd);
        
        int nCnt = row.length;	
        if(nCnt==0){
        	r_pbr1.set_last_loaded_date("");
        	r_pbr1.set_all_loaded(true);
        }else{        	
	        String strLastLoadedDate = "";
	        String strDate1 = row[0][1].substring(0, 10);        
	        ArrayList<Playback_File_Item> al_pvf = new ArrayList<Playback_File_Item>();
	        strLastLoadedDate = strDate1;
	        for(int i=0;i<nCnt;i++){
	        	Log.i("", "--- "+strDate1+" ---");
	        	Log.i("", "device name = "+row[i][5]);
	            Log.i("", "file name   = "+row[i][0]);
	            Log.i("", "start time  = "+row[i][1]);
	            Log.i("", "end time    = "+row[i][2]);
	            Log.i("", "file size   = "+row[i][3]);
	            Log.i("", "type        = "+row[i][4]);
	        	// Rows of the same day collect in al_pvf. A new day flushes the collected group
	        	// into the list and starts a new group with the current row.
	        	if(strDate1.equals(row[i][1].substring(0, 10))){
	        		if(!row[i][3].equals("0")){
	                    al_pvf.add(new Playback_File_Item(
	                    		row[i][0], row[i][1], row[i][2], row[i][3], row[i][4], row[i][5]));	                    
	                }                  
	        	}else{
	        		// Merging into a list that already had items works against the second-to-last
	        		// item, because the last one is the 'loading more...' row. A group for the
	        		// same day joins that item's files; otherwise a new day item is inserted just
	        		// before the last item.
	        		if(nSizeBefore==0){
	        			r_al_plbd.add(new Playback_List_by_Day_Item(strDate1.substring(5, 7)+"/"+strDate1.substring(8, 10), v_strOID, al_pvf));
	        		}else{
	        			Playback_List_by_Day_Item plbdi = r_al_plbd.get(r_al_plbd.size()-2);
	        			String _date = strDate1.substring(5, 7)+"/"+strDate1.substring(8, 10);
	        			if(plbdi.get_name().equals(_date)){	        				
	        				plbdi.get_pvfi().addAll(plbdi.get_pvfi().size(), al_pvf);
	        				r_al_plbd.set(r_al_plbd.size()-2, plbdi);
	        			}else{
	        				r_al_plbd.add(r_al_plbd.size()-1, 
	        	        			new Playback_List_by_Day_Item(strDate1.substring(5, 7)+"/"+strDate1.substring(8, 10), v_strOID, al_pvf));
	        			}	        			
	        		}
	        		        		
	             	//update prepared for the next session
					strLastLoadedDate = strDate1;
                    strDate1 = row[i][1].substring(0, 10);                    
                    al_pvf = new ArrayList<Playback_File_Item>();
                    if(!row[i][3].equals("0")){
	                    al_pvf.add(new Playback_File_Item(
	                    		row[i][0], row[i][1], row[i][2], row[i][3], row[i][4], row[i][5]));                    
	                }                                  
	        	}
	        }//end for
	        
	        // The last group is flushed only when the reply fits in one batch. For example, 10
	        // rows are all stored and mark everything loaded, and exactly 25 rows are all stored
	        // but leave more to load. With 30 rows the final day's group is held back, and the
	        // resume point is the day of the last group stored, or the first row's day if no group
	        // was stored.
	        if(nCnt<=nLimit){
	        	if(nSizeBefore==0){
	        		r_al_plbd.add(new Playback_List_by_Day_Item(strDate1.substring(5, 7)+"/"+strDate1.substring(8, 10), v_strOID, al_pvf));
	        	}else{	        		
        			Playback_List_by_Day_Item plbdi = r_al_plbd.get(r_al_plbd.size()-2);
        			String _date = strDate1.substring(5, 7)+"/"+strDate1.substring(8, 10);
        			if(plbdi.get_name().equals(_date)){	        				
        				plbdi.get_pvfi().addAll(plbdi.get_pvfi().size(), al_pvf);
        				r_al_plbd.set(r_al_plbd.size()-2, plbdi);
        			}else{
        				r_al_plbd.add(r_al_plbd.size()-1, 
        	        			new Playback_List_by_Day_Item(strDate1.substring(5, 7)+"/"+strDate1.substring(8, 10), v_strOID, al_pvf));
        			}	 
	        	}	    
	        	r_pbr1.set_all_loaded(nCnt<nLimit);
	        	// A reply that fits in one batch resumes from the end time of its last row.
	        	strLastLoadedDate = row[nCnt-1][2];
	        }else{
	    		r_pbr1.set_all_loaded(false);
	    	}
	        
	        r_pbr1.set_last_loaded_date(strLastLoadedDate);	        
        }  
    }
    
    /**
     * Fetches event rows ending at v_strEnd and appends each file whose size is not "0" to
     * r_al_pfi, in reply order. The columns are the same as in load_video_list_new.
     */
    private void load_video_list_event(ArrayList<Playback_File_Item> r_al_pfi,
    		String v_strOID, String v_strEnd, PBR r_pbr1) {    	
    	int nLimit = 25;
    	
    	int nSizeBefore = r_al_pfi.size();
    	
        String[][] row = Common.m_pSDK.getEventRecord(v_strOID, v_strEnd);
        
        int nCnt = row.length;	
        if(nCnt==0){
        	r_pbr1.set_last_loaded_date("");
        	r_pbr1.set_all_loaded(true);
        }else{        	
	        // The resume point is the end time of the reply's last row, even when that row's file
	        // was skipped for zero size.
	        String strLastLoadedDate = row[nCnt-1][2];	        
	        for(int i=0;i<nCnt;i++){
	        	Log.i("", "device name = "+row[i][5]);
	            Log.i("", "file name   = "+row[i][0]);
	            Log.i("", "start time  = "+row[i][1]);
	            Log.i("", "end time    = "+row[i][2]);
	            Log.i("", "file size   = "+row[i][3]);
	            Log.i("", "type        = "+row[i][4]);
        		        		
	            if(!row[i][3].equals("0")){
                	r_al_pfi.add(new Playback_File_Item(
                    		row[i][0], row[i][1], row[i][2], row[i][3], row[i][4], row[i][5]));                    
                }
	        	                           
	        }//end for
	        
	        
	        // Fewer than 25 rows means everything is loaded: 24 rows finish the list, while 25 or
	        // more leave more to ask for.
	        if(nCnt<=nLimit){
	        	r_pbr1.set_all_loaded(nCnt<nLimit);	        	
	        }else{
	    		r_pbr1.set_all_loaded(false);
	    	}
	        
	        r_pbr1.set_last_loaded_date(strLastLoadedDate);	        
        }  
    }
    
    /**
     * Sends a LoadAllRecording request for one device's files between v_strStart and v_strEnd,
     * asking for the first page of up to 200. Files whose size is not "0" are appended to
     * v_al_pvf.
     */
    private void load_video_list_old(ArrayList<Playback_File_Item> v_al_pvf,
    		String v_strOID, String v_strStart, String v_strEnd) {     
        
        //Get the video list between the specific start and end time.        
    	UniXML uXml = new UniXML();
		uXml.addNode(null, "Pwd",Common.strUserMD5Pwd);
		uXml.addNode(null, "UserID", Common.m_pSDK.m_pTask.m_strUser);
		uXml.addNode(null, "StartTime",v_strStart);
		uXml.addNode(null, "EndTime",v_strEnd);
		uXml.addNode(null, "DeviceDetailOID", v_strOID);
		uXml.addNode(null, "PageNo","0");
		uXml.addNode(null, "PageSize","200");
		uXml.addNode(null, "TopCount","200");
		 
		Log.i(TAG, "loadRowsByPage:"+uXml.getXML());
		 
		String strRet;
		String strCommand = "LoadAllRecording";
		strRet = Common.m_pSDK.m_pTask.SubmitRequest(strCommand, uXml.getXML());
		uXml.loadXML(strRet);

		// Each SearchResult/Record child becomes one row with the same six columns the other
		// loaders use; an empty reply adds nothing.
		int nCnt = uXml.getChildCount("SearchResult/Record");
		
		if(nCnt==0){
    	}else{
    		String[][] row = new String[nCnt][6];
	    	for(int i=0;i<nCnt;i++){
	        	row[i][0] = uXml.query("SearchResult/Record["+i+"]/VideoFileName");
	            row[i][1] = uXml.query("SearchResult/Record["+i+"]/StartTime");
	            row[i][2] = uXml.query("SearchResult/Record["+i+"]/EndTime");
	            row[i][3] = uXml.query("SearchResult/Record["+i+"]/VideoFileSize");
	            row[i][4] = uXml.query("SearchResult/Record["+i+"]/Type");
	            row[i][5] = uXml.query("SearchResult/Record["+i+"]/DeviceName");
	            
	            Log.i("", "device name = "+row[i][5]);
	            Log.i("", "file name   = "+row[i][0]);
	            Log.i("", "start time  = "+row[i][1]);
	            Log.i("", "end time    = "+row[i][2]);
	            Log.i("", "file size   = "+row[i][3]);
	            Log.i("", "type        = "+row[i][4]);
	            
	            if(!row[i][3].equals("0")){
                	v_al_pvf.add(new Playback_File_Item(
                    		row[i][0], row[i][1], row[i][2], row[i][3], row[i][4], row[i][5]));                    
                }
            }
    	}        
        
    }
    
    private void show_video_list_by_camera(int v_nPage) {
    	// Does nothing when there are no cameras.
    	if(m_nCamera == 0){
    		
    	}else{
	    	// Hides the full-page spinner and draws the footer straight away, then either loads
	    	// the page or redraws it.
	    	m_pbWaiting.setVisibility(View.INVISIBLE);
			show_video_list_footer(v_nPage);
			
			if(m_nVideoType==1){
				// A page is loaded on its first visit, or while the first load has not yet added
				// its entry; after that it is only redrawn from stored data.
				if(m_al_plbc.size() <= v_nPage || m_al_plbc.get(v_nPage).get_schedule_not_loaded()){
		    		load_camera_list(v_nPage, false);
		    	}else{
		    		Message msg = new Message();
		    		msg.what = 21;
		    		msg.arg1 = v_nPage;
		    		handler1.sendMessage(msg);
		    	}
			}else{
				// Each mode keeps its own not-loaded flag, so a page already loaded in schedule
				// mode still loads the first time event mode shows it.
				if(m_al_plbc.size() <= v_nPage || m_al_plbc.get(v_nPage).get_event_not_loaded()){
		    		load_camera_list(v_nPage, false);
		    	}else{
		    		Message msg = new Message();
		    		msg.what = 21;
		    		msg.arg1 = v_nPage;
		    		handler1.sendMessage(msg);
		    	}
			}
    	}
    	
    }
    
    private void show_video_list_footer(int v_nPage){
    	// The page indicator is drawn only for more than one camera; otherwise the footer is
    	// hidden.
    	if(m_nCamera > 1){
			m_layoutPage.setVisibility(View.VISIBLE);
			String pageText = "";
			// Pages are shown in groups of ten. The indicator holds one marker per page of the
			// group containing v_nPage, with that page's marker switched on.
			int nPage = v_nPage / 10;
			
			for(int i=nPage*10; i<nPage*10+10 && i<m_nCamera; i++){
				if(i == v_nPage){
					pageText = pageText + getString(R.string.lblScreenOn);
				}else{
					pageText = pageText + getString(R.string.lblScreenOff);
				}
				// Markers are separated by two spaces, with no separator after the very last
				// camera.
				if(i < m_nCamera - 1){
					pageText = pageText + "  ";
				}
				
			}
			// A leading '-' shows that earlier groups exist, and a trailing '+' shows that later
			// ones do. With 23 cameras the last group starts at (23-1)/10*10 = 20. Page 12 then
			// shows markers 10 to 19 with both '-' and '+', and page 21 shows markers 20 to 22
			// with '-' and no '+'.
			if(v_nPage > 9){
				pageText = "-  " + pageText;
			}else{
				pageText = "   " + pageText;
			}
			if(v_nPage < (m_nCamera - 1) / 10 * 10){
				pageText = pageText + "+";
			}else{
				pageText = pageText + " ";
			}
			m_txtPage.setText(pageText);
			
			// The caption is the device name at the same index in the SDK's device list, since
			// page indexes map directly to device indexes.
			CameraDetailInfo camera = Common.m_pSDK.m_DeviceDetailArray.get(v_nPage);
			m_txtPageDesc.setText(camera.DeviceName);
			
			// The left arrow is hidden on the first page and the right arrow on the last.
			if(v_nPage == 0){
				m_btnLeft.setVisibility(View.INVISIBLE);
				m_btnRight.setVisibility(View.VISIBLE);
			}else if(v_nPage == m_nCamera-1){
				m_btnLeft.setVisibility(View.VISIBLE);
				m_btnRight.setVisibility(View.INVISIBLE);
			}else{
				m_btnLeft.setVisibility(View.VISIBLE);
				m_btnRight.setVisibility(View.VISIBLE);
			}
		}else{
			m_layoutPage.setVisibility(View.GONE);
		}
    }
    
}
