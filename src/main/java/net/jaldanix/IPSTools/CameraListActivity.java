/*
 * Lets the user search the network for cameras, tick some and add them through the SDK. onCreate
 * wires the list, the OK button and a progress dialog, then starts searchCamera. Its background
 * thread runs three SDK searches one after another and posts a snapshot of the found list to
 * search_handler after each one, then message 2 at the end. camera_chosen is shared with
 * CameraList_Adapter, whose checkbox listener fills it. The OK thread waits for the search thread,
 * passes camera_chosen to AddCamera and hands the reply to add_camera_handler. That handler
 * reports the result and closes the activity.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.jaldanix.SDK.CameraListLoadType;
import net.jaldanix.SDK.Common;

public class CameraListActivity extends Activity {
	
	/**
	 * One flag per row index, shared by reference with the adapter, which grows it and sets
	 * entries. The whole list is passed to AddCamera.
	 */
	private ArrayList<Boolean> camera_chosen= new ArrayList<Boolean>();
	// The rows shown: a copy of the SDK's result list, changed only on the UI thread.
	private ArrayList<CameraListLoadType> camera_found = new ArrayList<CameraListLoadType>();
    private CameraList_Adapter cameraList_Adapter;
    private ListView cameraListView;
    private Button btn_commit;
    private ProgressDialog m_progressDialogLoading;
    private Thread searchCamera_Thread; 
    private TextView foundNoCamera;
    /**
     * Taken from the "VedioNumber" extra (0 if absent) and passed to the adapter, which adds it to
     * the number of ticked rows when checking the device limit.
     */
    private int camera_number;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_list);
        
        camera_number = getIntent().getIntExtra("VedioNumber", 0);
        
    	cameraListView = (ListView)this.findViewById(R.id.list_camrea);
        cameraList_Adapter = new CameraList_Adapter(this, R.layout.item_camera_list, camera_found, touchViewListener, camera_chosen, camera_number);
        cameraListView.setAdapter(cameraList_Adapter);
        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		Log.d("CameraListAct", "List item click, position = " + position + ", view = " + view);
        		
        		// The row's tag is the adapter's cameraHolder. Clearing isNotify first makes the
        		// checkbox listener record the toggle that performClick causes.
        		CameraList_Adapter.cameraHolder holder =
        				(CameraList_Adapter.cameraHolder) view.getTag();
        		
        		cameraList_Adapter.isNotify = false;
        		holder.chk_selected.performClick();
        	}
        });
        btn_commit = (Button)this.findViewById(R.id.btn_OK);
        btn_commit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		m_progressDialogLoading.setMessage(getString(R.string.lblSendindData)+"...");
        		if(!m_progressDialogLoading.isShowing()) m_progressDialogLoading.show();
        		
        		Thread thread = new Thread(new Runnable() {
        			@Override
        			public void run() {
        				try {
        					// join makes AddCamera wait until the search thread has finished, so
        					// the progress dialog keeps its sending message until then. The thread
        					// is already set, because searchCamera runs at the end of onCreate.
        					searchCamera_Thread.join();
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
        				String add_resultString = Common.m_pSDK.AddCamera(camera_chosen);
        				// The result goes through add_camera_handler because dialogs must be shown
        				// on the UI thread.
        				Message msg = add_camera_handler.obtainMessage();
        				msg.obj = add_resultString;
        				add_camera_handler.sendMessage(msg);
        			}
        		});  
        		thread.start();     		
        	}
        });
        
        foundNoCamera = (TextView)this.findViewById(R.id.NoCameraFound);
        foundNoCamera.setVisibility(View.GONE);
        
        m_progressDialogLoading = new ProgressDialog(this);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogLoading.setMessage(getString(R.string.lblSearching)+"...");
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
		
		m_progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling acts only while the search thread is still running. It interrupts the
				// thread, shows the no-camera text if nothing has been found yet, and sets the
				// SDK's interrupt_searchcamera flag, which the thread resets to false once it sees
				// the interrupt.
				if(searchCamera_Thread!=null && searchCamera_Thread.isAlive()) {
					searchCamera_Thread.interrupt();
					if(Common.m_pSDK.m_CameraAddList.size() == 0) foundNoCamera.setVisibility(View.VISIBLE);
					Common.m_pSDK.interrupt_searchcamera = true;
				}
			}
		});
    	
        searchCamera();
    }
    
    private void searchCamera(){

        if(!m_progressDialogLoading.isShowing()) m_progressDialogLoading.show();			
		searchCamera_Thread = new Thread(){
	        public void run() {
	        	// Each search starts from empty SDK lists and a cleared interrupt flag.
	        	Common.m_pSDK.m_CameraAddList.clear();
	        	Common.m_pSDK.m_CameraListArray.clear();
	        	Common.m_pSDK.m_CameraListLoadTypeArray.clear();
	        	Common.m_pSDK.interrupt_searchcamera = false;
	             
	            Common.m_pSDK.SearchHerculesCamera();
	            // LoadDeviceType is skipped once the thread is interrupted.
	            if(!isInterrupted()) Common.m_pSDK.LoadDeviceType();
	            // This first refresh is sent even after an interrupt.
	            sendFoundSoFar();
	            
	            if(!isInterrupted()){
	            	// Only the two working arrays are cleared between searches. m_CameraAddList is
	            	// cleared only at the start, so this thread drops no earlier results before
	            	// the next search.
	            	Common.m_pSDK.m_CameraListArray.clear();
	                Common.m_pSDK.m_CameraListLoadTypeArray.clear();
		            Common.m_pSDK.SearchHermesBoxCamera();
		            if(!isInterrupted()) Common.m_pSDK.LoadDeviceType();
	            }

				if(!isInterrupted()) sendFoundSoFar();
					
				if(!isInterrupted()){
					Common.m_pSDK.m_CameraListArray.clear();
	                Common.m_pSDK.m_CameraListLoadTypeArray.clear();
		            Common.m_pSDK.SearchUPNPCamera();
		            if(!isInterrupted()) Common.m_pSDK.LoadDeviceType();
	            }
				
				if(!isInterrupted()) sendFoundSoFar();
				
				// The final message 2 is sent only after an uninterrupted run. After a cancel, the
				// flag is reset so the next search starts with it false.
				if(isInterrupted()){
					Common.m_pSDK.interrupt_searchcamera = false;
				}else search_handler.sendEmptyMessage(2);
	        }
	    };
	    searchCamera_Thread.start();
    }
    
    /** Message 0 carries a copy of what has been found so far, which the handler shows. */
    private void sendFoundSoFar(){
    	// The message carries a copy, so the UI thread never holds the list the search thread
    	// keeps changing.
    	search_handler.obtainMessage(0, new ArrayList<CameraListLoadType>(Common.m_pSDK.m_CameraAddList)).sendToTarget();
    }
    
    private Handler search_handler = new Handler(){ 
        public void handleMessage(Message msg) {
            // Message 0 replaces the rows with the snapshot. Any other code (the thread sends 2)
            // closes the dialog, refreshes the list and shows the no-camera text if the SDK found
            // nothing.
            switch (msg.what) {
            case 0:
                camera_found.clear();
                camera_found.addAll((ArrayList<CameraListLoadType>) msg.obj);
                cameraList_Adapter.notifyDataSetChanged();
                break;
            default:
            	if(m_progressDialogLoading.isShowing()) m_progressDialogLoading.dismiss();
            	cameraList_Adapter.notifyDataSetChanged();
            	if(Common.m_pSDK.m_CameraAddList.size() == 0) foundNoCamera.setVisibility(View.VISIBLE);
                break;
            }
        }
    };
    
    private Handler add_camera_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(m_progressDialogLoading.isShowing()) m_progressDialogLoading.dismiss();
			// The same dialog is reused for searching, so its message is put back after the
			// sending phase.
			m_progressDialogLoading.setMessage(getString(R.string.lblSearching)+"...");
			String showResule;
			// A reply containing "DeviceOID" counts as success. Otherwise the failure text is
			// shown if any row was ticked, and the none text if not; for example, chosen [false,
			// true] with a reply lacking "DeviceOID" gives the failure text.
			if(((String)msg.obj).contains("DeviceOID")) showResule = getString(R.string.lblAddCameraSuccess);
			else{
				showResule = getString(R.string.lblAddCameraNone);
				for(int i=0;i<camera_chosen.size();i++){
					if(camera_chosen.get(i)==true){
						showResule = getString(R.string.lblAddCameraFailed);
						break;
					}
				}
			}
			new AlertDialog.Builder(CameraListActivity.this)
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setTitle(R.string.lblAddCamera)
	        .setMessage(showResule)
	        .setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {  
		        @Override
		        public void onClick(DialogInterface dialog,
		          int which) {  
					// Acknowledging the result closes the activity.
					finish();  
		        }
	        }).show();
		}    	
    };
	
	/**
	 * The adapter attaches this to every checkbox. On ACTION_DOWN it clears isNotify and clicks
	 * the view, so the box toggles on press and the listener records it; returning true consumes
	 * the down event.
	 */
	private View.OnTouchListener touchViewListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean result = false;

			CameraList_Adapter.cameraHolder holder = (CameraList_Adapter.cameraHolder) v.getTag();

			if (holder != null) {
				Log.d("SettingDevice", "OnTouch, camera position = "
						+ holder.listposition);
			}

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				cameraList_Adapter.isNotify = false;
				v.performClick();
				result = true;
				Log.d("CameraListAct", "OnTouch, view = " + v);
				break;

			default:
				break;
			}

			return result;
		}
	};
}
