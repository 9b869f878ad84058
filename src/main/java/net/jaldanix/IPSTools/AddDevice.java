/*
 * Screen for entering a network camera or device: its address, ports, name and login. Each field
 * is checked as it is typed, and the result is sent through the shared SDK on a background thread.
 * The brand spinner switches between a generic RTSP form and a model list. Each switch resets the
 * fields and shows only the matching option panel. The spinner-building methods chain together:
 * picking an encode type rebuilds the size list, and picking a size writes the stream path string.
 * CustomTextWatcher keeps one pass flag per field, and btn_OK submits only when the six flags it
 * reads are all true. A CameraListLoadType is built, the camera limit is checked, and AddCamera
 * runs off the UI thread. Its reply goes to add_Device_Handler, which reports the outcome and
 * closes the screen on success.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldanix.SDK.CameraListLoadType;
import net.jaldanix.SDK.Common;

public class AddDevice extends Activity {

	private ImageView btn_titleback1,btn_titleback2;
	private Button btn_OK,btn_ONVIF;
	/**
	 * The _R, _D and _L suffixes mark three parallel stream settings, each with its own spinner
	 * here and its own state string below.
	 */
	private Spinner m_spnDeviceBrand,m_spnDeviceModel,m_spnVideoChannel,m_spnEncodeType_SBTIPC_D,m_spnEncodeType_SBTIPC_L,
	m_spnEncodeType_JaldaNix_D,m_spnEncodeType_JaldaNix_L,m_spnVideoSize_JaldaNix_D,m_spnVideoSize_JaldaNix_L,m_spnProtocol_RTSP_L,
	m_spnProtocol_RTSP_D,m_spnProtocol_RTSP_R,m_spnEncodeType_USBCAM_D,m_spnVideoSize_USBCAM_D,m_spnToken_ONVIF_D,m_spnToken_ONVIF_L;
	
	private RelativeLayout m_pDeviceAddingActivityLayout;
	private ScrollView m_scrlview;
	private ProgressDialog progressDialogLoading;
	private DeviceInfo info;
	
	private EditText txt_DeviceName,txt_IP,txt_Port,txt_DeviceID,txt_DevicePwd,m_txtPort_RTSP,m_txtStreamParam_RTSP_R,m_txtStreamParam_RTSP_D,m_txtStreamParam_RTSP_L;
	private TextView m_lblEncodeType_ONVIF_D,m_lblEncodeType_ONVIF_L,m_lblVideoSize_ONVIF_D,m_lblVideoSize_ONVIF_L;
	
	public String tag="DEVICE_ADDING";
	/**
	 * Working values written by the spinner listeners. TextChange clears the stream-related ones
	 * whenever the brand changes.
	 */
	private String 	m_szDeviceBrand	=	"", m_szDeviceModel		= 	"", m_szNetworkIP	=	"", m_szDeviceName	=	"", m_szDeviceAccount	=	"",
					m_szDevicePassword=	"", m_szDeviceKey		= 	"", m_szParentDeviceKey = "", m_szDeviceLib="", m_szDeviceMAC="", m_szVideoChannel	=	"", m_szDetailXML =	"",
					m_szStreamXML = "", m_szType_R = "", m_szStreamPort="";
	
	/**
	 * Per-stream choices written by the encode, size, profile, protocol and channel listeners and
	 * cleared by TextChange. btn_OK builds its request from the widgets directly and does not read
	 * these strings.
	 */
	private String  m_szEncodeType_D	=	"", m_szVideoSize_D	=	"", m_szProfile_D="", m_szStreamParam_D		= 	"", m_szType_D="";
	private String	m_szEncodeType_L	=	"", m_szVideoSize_L	=	"", m_szProfile_L="", m_szStreamParam_L		= 	"", m_szType_L="";
	
	private DeviceType searchDevice;
	
	/**
	 * Index into Classify of the group whose first entry's DeviceMaker matches the chosen brand.
	 * ChooseDevice sets it, and the model listener reads it for every selection.
	 */
	private int idx0=0;
	private int pos;
	private int timerCount;
	private LinearLayout m_LinearLayout_JaldaNix, m_LinearLayout_USB_CAM, m_LinearLayout_SBT_IPC,m_LinearLayout_Device,
	m_LinearLayout_RTSP, m_LinearLayout_ONVIF, m_LinearLayout_SearchONVIF, m_LinearLayout_Channel_selection;
	
	/**
	 * Raw list of groups. Each group is an ArrayList of DeviceType entries, and the first entry's
	 * DeviceMaker names the group's brand.
	 */
	private ArrayList Classify	 = new ArrayList();
	/**
	 * Option lists copied by reference from the selected DeviceType. The encode and size builders
	 * below iterate them.
	 */
	private ArrayList<String> m_lstSz_EncodeType_JaldaNix, m_lstSz_VideoSize_H264_JaldaNix, m_lstSz_VideoSize_MJPEG_JaldaNix, m_lstSz_VideoSize_MPEG4_JaldaNix, m_lstSz_Profile_SBTIPC;
    
	private InputMethodManager keyboard;
	
	/**
	 * Despite the names, true means the field's latest check passed. Every flag starts false, so a
	 * field whose watcher has not run counts as failing.
	 */
	private boolean m_bCheckError_DeviceIP=false,m_bCheckError_DevicePort=false,m_bCheckError_Port_RTSP=false,m_bCheckError_DeviceName=false
	,m_bCheckError_DeviceID=false,m_bCheckError_DevicePWD=false,m_bCheckError_StreamParam_RTSP_R=false,m_bCheckError_StreamParam_RTSP_D=false
	,m_bCheckError_StreamParam_RTSP_L=false;
	
	/**
	 * Compared with the SDK's m_nDeviceSupport before any add that uses a command other than
	 * "101". It is 0 when the intent carries no "VedioNumber" extra.
	 */
	private int camera_number=0;
	/**
	 * IP_changed stays false until the IP field first loses focus, which keeps the IP error hidden
	 * on a fresh form. first_open lets the model listener skip its reset once, on its first
	 * position-0 selection.
	 */
	private boolean IP_changed=false,first_open=true;
	
	/** Called when the activity is first created. */  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_add_device);  
  
        // Read once, so an add made on this screen does not raise it. A second add in the same
        // session is checked against the original count.
        camera_number=this.getIntent().getIntExtra("VedioNumber", 0);
        
        txt_IP=(EditText)this.findViewById(R.id.txt_IP);
        // Watchers are attached before the default setText calls further down, so those defaults
        // run through the checks and set the flags.
        txt_IP.addTextChangedListener(new CustomTextWatcher(txt_IP));
        
        txt_Port=(EditText)this.findViewById(R.id.txt_Port);
        txt_Port.addTextChangedListener(new CustomTextWatcher(txt_Port));
        
        txt_DeviceName=(EditText)this.findViewById(R.id.txt_DeviceName);
        txt_DeviceName.addTextChangedListener(new CustomTextWatcher(txt_DeviceName));
        
        txt_DeviceID=(EditText)this.findViewById(R.id.txt_DeviceID);
        txt_DeviceID.addTextChangedListener(new CustomTextWatcher(txt_DeviceID));
        
        txt_DevicePwd=(EditText)this.findViewById(R.id.txt_DevicePwd);
        txt_DevicePwd.addTextChangedListener(new CustomTextWatcher(txt_DevicePwd));
        
        m_spnDeviceBrand=(Spinner)this.findViewById(R.id.spn_brand);
        m_spnDeviceModel=(Spinner)this.findViewById(R.id.spn_device);
        m_spnVideoChannel=(Spinner)this.findViewById(R.id.spn_ConnectChannel);
        
        m_spnEncodeType_JaldaNix_D=(Spinner)this.findViewById(R.id.spn_EncodeType_JaldaNix_D);
        m_spnEncodeType_JaldaNix_L=(Spinner)this.findViewById(R.id.spn_EncodeType_JaldaNix_L);
        m_spnVideoSize_JaldaNix_D=(Spinner)this.findViewById(R.id.spn_VideoSize_JaldaNix_D);
        m_spnVideoSize_JaldaNix_L=(Spinner)this.findViewById(R.id.spn_VideoSize_JaldaNix_L);
        
        m_spnEncodeType_USBCAM_D=(Spinner)this.findViewById(R.id.spn_EncodeType_USB_D);
        m_spnVideoSize_USBCAM_D=(Spinner)this.findViewById(R.id.spn_VideoSize_USB_D);
        
        m_spnEncodeType_SBTIPC_D=(Spinner)this.findViewById(R.id.spn_EncodeType_SBT_D);
        m_spnEncodeType_SBTIPC_L=(Spinner)this.findViewById(R.id.spn_EncodeType_SBT_L);
        
        m_txtStreamParam_RTSP_R=(EditText)this.findViewById(R.id.txt_StreamParam_RTSP_R);
        m_txtStreamParam_RTSP_D=(EditText)this.findViewById(R.id.txt_StreamParam_RTSP_D);
        m_txtStreamParam_RTSP_L=(EditText)this.findViewById(R.id.txt_StreamParam_RTSP_L);
        
        m_spnProtocol_RTSP_R=(Spinner)this.findViewById(R.id.spn_Protocol_RTSP_R);
        m_spnProtocol_RTSP_D=(Spinner)this.findViewById(R.id.spn_Protocol_RTSP_D);
        m_spnProtocol_RTSP_L=(Spinner)this.findViewById(R.id.spn_Protocol_RTSP_L);
        
        m_txtPort_RTSP=(EditText)this.findViewById(R.id.txt_Port_RTSP);
        m_txtPort_RTSP.addTextChangedListener(new CustomTextWatcher(m_txtPort_RTSP));
        
        m_spnToken_ONVIF_D=(Spinner)this.findViewById(R.id.spn_ONVIF_D);
        m_spnToken_ONVIF_L=(Spinner)this.findViewById(R.id.spn_ONVIF_L);
        m_lblEncodeType_ONVIF_D=(TextView)this.findViewById(R.id.lbl_EncodeType_ONVIF_D);
        m_lblEncodeType_ONVIF_L=(TextView)this.findViewById(R.id.lbl_EncodeType_ONVIF_L);
        m_lblVideoSize_ONVIF_D=(TextView)this.findViewById(R.id.lbl_VideoSize_ONVIF_D);
        m_lblVideoSize_ONVIF_L=(TextView)this.findViewById(R.id.lbl_VideoSize_ONVIF_L);
        
        m_LinearLayout_JaldaNix=(LinearLayout)this.findViewById(R.id.LinearLayout_JaldaNix);
        m_LinearLayout_USB_CAM=(LinearLayout)this.findViewById(R.id.LinearLayout_USB_CAM);
        m_LinearLayout_SBT_IPC=(LinearLayout)this.findViewById(R.id.LinearLayout_SBT);
        m_LinearLayout_RTSP=(LinearLayout)this.findViewById(R.id.LinearLayout_RTSP);
        m_LinearLayout_ONVIF=(LinearLayout)this.findViewById(R.id.LinearLayout_ONVIF);
        m_LinearLayout_SearchONVIF=(LinearLayout)this.findViewById(R.id.LinearLayout_SearchONVIF);
        m_LinearLayout_Channel_selection=(LinearLayout)this.findViewById(R.id.Linearlayout_Channel_selection);
        m_LinearLayout_Device=(LinearLayout)this.findViewById(R.id.LinearLayout_device);
        
        btn_OK=(Button)this.findViewById(R.id.btn_OK);  
        btn_OK.setOnClickListener(btnListener);
        btn_ONVIF=(Button)this.findViewById(R.id.btn_ONVIF);
        btn_ONVIF.setOnClickListener(btnListener);
        // Kept off until the IP watcher sees a valid address while the parent key is "608".
        btn_ONVIF.setEnabled(false);
     
    	// Each setText fires that field's watcher. "admin" passes the character check and sets the
    	// account and password flags. The empty IP fails, but its error stays hidden because
    	// IP_changed is still false. The empty port fails and shows its error.
    	txt_DeviceName.setText("");
        txt_DeviceID.setText("admin");
        txt_DevicePwd.setText("admin");
        txt_IP.setText("");
        txt_Port.setText("");
        m_txtStreamParam_RTSP_R.setText("");
        m_txtStreamParam_RTSP_D.setText("");
        m_txtStreamParam_RTSP_L.setText("");
        m_txtPort_RTSP.setText("554");
        m_lblEncodeType_ONVIF_D.setText("");
        m_lblEncodeType_ONVIF_L.setText("");
        m_lblVideoSize_ONVIF_D.setText("");
        m_lblVideoSize_ONVIF_L.setText("");
        m_szDeviceModel="";
        m_szDeviceName="";
        m_szDeviceAccount="";
        m_szDevicePassword="";
        m_szDeviceLib="";
        m_szDeviceKey="";

        btn_titleback2=(ImageView)this.findViewById(R.id.titleback2);
        btn_titleback2.setOnClickListener(btnListener);
        // Cached for MyOnTouch, which hides the keyboard on background touches.
        keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        // touching the background hides the soft keyboard
        m_pDeviceAddingActivityLayout = (RelativeLayout) findViewById(R.id.settingdevicelayout);
        m_pDeviceAddingActivityLayout.setOnTouchListener(new MyOnTouch());
        
        m_scrlview = (ScrollView) findViewById(R.id.sclview);
        // The scroll view gets its own listener too, because a touch inside it reaches the scroll
        // view's listener rather than the layout's.
        m_scrlview.setOnTouchListener(new MyOnTouch());
        
        txt_IP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only on focus loss. It arms IP error display and, when the name is still
				// empty, builds a default name.
				if(hasFocus==false)
				{
					IP_changed=true;
					if(txt_DeviceName.getText().toString().equals(""))
					{
						 String IP=txt_IP.getText().toString();
						  
						  String[] Array_IP=IP.split("\\.");
						  if(Array_IP.length==4)
						  {
							  if(m_spnDeviceBrand.getSelectedItemPosition()==0)  // GeneralRTSP
							  {
								  txt_DeviceName.setText(m_spnDeviceBrand.getSelectedItem().toString()+"-"+Array_IP[2]+"-"+Array_IP[3]);
							  }
							  else if(m_spnDeviceBrand.getSelectedItemPosition()==1)  //JaldaNix
							  {
								  txt_DeviceName.setText(m_spnDeviceModel.getSelectedItem().toString()+"-"+Array_IP[2]+"-"+Array_IP[3]);
							  }
						  }
					}	
				}
			}
		}); 
        
		/****Device Brand Selection****/  
        m_spnDeviceModel.setClickable(false);
        // Brand position 0 is the RTSP camera and 1 is JaldaNix. The focus listener and btn_OK test
        // these positions, so the add order must stay.
        ArrayAdapter<String> adpt_Brand = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
        adpt_Brand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpt_Brand.add("General RTSP IPCam");
        adpt_Brand.add("JaldaNix");
        m_spnDeviceBrand.setAdapter(adpt_Brand);
        m_spnDeviceBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				// TextChange runs first and wipes the IP, ports and stream state. Every panel is
				// then hidden, so only the panel the case below shows remains visible.
				m_szDeviceBrand = adapterView.getSelectedItem().toString();
				TextChange();
	            m_LinearLayout_JaldaNix.setVisibility(View.GONE);
	            m_LinearLayout_USB_CAM.setVisibility(View.GONE);
	            m_LinearLayout_SBT_IPC.setVisibility(View.GONE);
	            m_LinearLayout_RTSP.setVisibility(View.GONE);
	            m_LinearLayout_ONVIF.setVisibility(View.GONE);
	            m_LinearLayout_SearchONVIF.setVisibility(View.GONE);
	            m_LinearLayout_Channel_selection.setVisibility(View.GONE);
	            m_LinearLayout_Device.setVisibility(View.GONE);
	            switch(position){
	            	case 0 :  // General RTSP IP Cam
	            		txt_Port.setText("80");
	            		m_txtPort_RTSP.setText("554");
	            		txt_DeviceID.setText("admin");
	                    txt_DevicePwd.setText("admin");
	            		// All three protocol spinners are rebuilt, and each one starts on UDP,
	            		// stored as "0".
	            		ChooseProtocol_RTSP_R();
	                    ChooseProtocol_RTSP_D();
	                    ChooseProtocol_RTSP_L();
	                    m_LinearLayout_RTSP.setVisibility(View.VISIBLE);
	                    Log.d("addDevice", "1");
	                    break;
	            	// The login is blanked and port 103 is set, then the model panel is shown. The
	            	// model listener applies its own defaults when a model is picked.
	            	case 1 :  //JaldaNix 
	            		txt_Port.setText("103");
	            		txt_DeviceID.setText("");
                        txt_DevicePwd.setText("");
	            		m_LinearLayout_Device.setVisibility(View.VISIBLE);
	            		Log.d("addDevice", "2");
	            		break;
	            		}
	            	m_spnDeviceModel.setClickable(true);
	            }
			public void onNothingSelected(AdapterView parent) {
			}
		});  
		// Brand position 0 is the starting form.
		m_spnDeviceBrand.setSelection(0);
		Log.d("addDevice", "3");
        /****Device Model Selection****/
		
		ArrayAdapter<String> adpt_Device = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
        adpt_Device.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpt_Device.add("UBox2");
        adpt_Device.add("CAM-HD-WEP-04");
        m_spnDeviceModel.setAdapter(adpt_Device);
        m_spnDeviceModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				m_LinearLayout_JaldaNix.setVisibility(View.GONE);
				switch(position){
				
				// The first position-0 selection is skipped. Otherwise it would blank the "admin"
				// login that the start-up defaults give the RTSP form.
				case 0: if(first_open == false)
					    {
						txt_Port.setText("103");
	            		txt_DeviceID.setText("");
                        txt_DevicePwd.setText("");
                        Log.d("addDevice", "4");
					    }
					    else first_open = false;
					    break;
				// Position 1 resets on every selection: account "admin", empty password, port 80.
				case 1: txt_DeviceID.setText("admin");
        				txt_DevicePwd.setText("");
 					    txt_Port.setText("80");
 					    Log.d("addDevice", "5");
 					    break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        m_spnDeviceModel.setSelection(0);
        Log.d("addDevice", "6");
        // The starting defaults for brand position 0, written after both spinners have their
        // selections set.
        txt_Port.setText("80");
		m_txtPort_RTSP.setText("554");
        txt_DeviceID.setText("admin");
        txt_DevicePwd.setText("admin");
        Log.d("addDevice", "7");
        
        /***********Send_Data_Dialog Setting**********/
        progressDialogLoading = new ProgressDialog(this);
    	progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialogLoading.setMessage(getString(R.string.lblSendindData)+"...");
    	progressDialogLoading.setCanceledOnTouchOutside(true);
    	progressDialogLoading.setCancelable(false);
    }//ONCREATE
    
    /****Device Model Selection****/
    private void ChooseDevice(){
    	
    	// ChooseDevice fills the model spinner from Classify, and its listener applies each
    	// model's settings. The listener reads idx0, so idx0 must be set before any model
    	// selection fires.
    	ArrayAdapter<String> adpt_Device = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
        adpt_Device.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// Walks the groups from index 0 and stops at the first group whose head entry's
    	// DeviceMaker equals m_szDeviceBrand.
    	idx0 = 0;
    	/** Spinner**/
		while(!((DeviceType)((ArrayList) Classify.get(idx0)).get(0)).DeviceMaker.equals(m_szDeviceBrand))
			idx0++;
		// Model names are listed in group order, so a spinner position equals the DeviceType index
		// inside group idx0.
		for (int x = 0; x< ((ArrayList) Classify.get(idx0)).size(); x++) {	
    		String devModel = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(x))).DeviceModel;		
			adpt_Device.add(devModel);
    	}
    	m_spnDeviceModel.setAdapter(adpt_Device);
    	m_spnDeviceModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
	    		
				// TextChange clears the previous model's stream state. The option lists are then
				// taken from the chosen DeviceType, and the chain builders called below depend on
				// them.
				TextChange();
				m_lstSz_Profile_SBTIPC = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).m_lstSz_Profile;
				m_lstSz_EncodeType_JaldaNix = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).m_lstSz_VEncodeType;
				m_lstSz_VideoSize_H264_JaldaNix = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).m_lstSz_SizeH264;
				m_lstSz_VideoSize_MJPEG_JaldaNix = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).m_lstSz_SizeMJPEG;
				m_lstSz_VideoSize_MPEG4_JaldaNix = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).m_lstSz_SizeMPEG4;
				
				m_LinearLayout_JaldaNix.setVisibility(View.GONE);
				m_LinearLayout_USB_CAM.setVisibility(View.GONE);
				m_LinearLayout_SBT_IPC.setVisibility(View.GONE);
				m_LinearLayout_RTSP.setVisibility(View.GONE);
				m_LinearLayout_ONVIF.setVisibility(View.GONE);
				m_LinearLayout_SearchONVIF.setVisibility(View.GONE);
				
				// Inputs are re-enabled here because the "622" branch below disables them, and
				// they must not stay locked after another model is picked.
				txt_IP.setEnabled(true);
				txt_Port.setEnabled(true);
				
				txt_DeviceID.setEnabled(true);
				txt_DevicePwd.setEnabled(true);
				
				// Channel choice is off by default. Only parent key "610" turns it back on.
				m_spnVideoChannel.setEnabled(false);
				
				// The model entry's name, account and password overwrite whatever the user typed.
				txt_DeviceName.setText(((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).DeviceModel);
				txt_DeviceID.setText(((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).DeviceAccount);
				txt_DevicePwd.setText(((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).DevicePassword);
	    		m_szVideoChannel = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).VideoCount;
	    		m_szDeviceLib = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).DeviceLib;
				m_szParentDeviceKey = ((DeviceType)(((ArrayList) Classify.get(idx0)).get(position))).DeviceKey;
				
				// VideoCount must parse as an integer. For example, "4" fills the channel spinner
				// with "1" to "4".
				ChooseVideoChannel(Integer.parseInt(m_szVideoChannel));
				
				// The branch follows DeviceKey. A key not listed here keeps the reset state:
				// panels hidden and the port as set by TextChange.
				if(m_szParentDeviceKey.equals("607")){		// Acti_IPCAM
					txt_Port.setText("8080");
	    		}
	    		else if(m_szParentDeviceKey.equals("609")){	// SONY_SNCDM_IPCAM
	    			txt_Port.setText("8080");
	    		}
	    		else if(m_szParentDeviceKey.equals("610")){	// SONY_CHClient(dm) - G2
	    			txt_Port.setText("8080");
	    			m_spnVideoChannel.setEnabled(true);
	    		}
	    		else if(m_szParentDeviceKey.equals("615")){ // UniData_NVR
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
	    		}
	    		else if(m_szParentDeviceKey.equals("616")){ // UniData_DVR_SD
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
	    		}
	    		else if(m_szParentDeviceKey.equals("617")){ // UniData_NVR_PC
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
	    		}
	    		else if(m_szParentDeviceKey.equals("618")){ // UniData_DVR_HD
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
	    		}
	    		
	    		else if(m_szParentDeviceKey.equals("622")){	// USB_CAM
	    			txt_Port.setText("80");
	    			txt_IP.setText("127.0.0.1");
	    			txt_IP.setEnabled(false);
	    			txt_Port.setEnabled(false);
	    			
	    			txt_DeviceID.setEnabled(false);
	    			txt_DevicePwd.setEnabled(false);
	    			// USB uses the same encode list as the panel builders but has only a single
	    			// stream, the D side.
	    			ChooseEncodeType_USBCAM_D();
	    			m_LinearLayout_USB_CAM.setVisibility(View.VISIBLE);
				}
	    		else if(m_szParentDeviceKey.equals("623")){	//SBTIPC-G1
	    			txt_Port.setText("80");
					ChooseEncodeType_SBTIPC_D();
					ChooseEncodeType_SBTIPC_L();
					m_LinearLayout_SBT_IPC.setVisibility(View.VISIBLE);
				}
	    		else if(m_szParentDeviceKey.equals("624")){	//SBTIPC-G2
	    			txt_Port.setText("80");
					ChooseEncodeType_SBTIPC_D();
					ChooseEncodeType_SBTIPC_L();
					m_LinearLayout_SBT_IPC.setVisibility(View.VISIBLE);
				}
	    		else if(m_szParentDeviceKey.equals("625")){	//UniLBRD- LabView
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
				}
	    		else if(m_szParentDeviceKey.equals("626")){	// AVer_NVR
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
				}
	    		else if(m_szParentDeviceKey.equals("628")){	// AM-TKXCAM
	    			txt_Port.setText("80");
					ChooseEncodeType_JaldaNix_D();
					ChooseEncodeType_JaldaNix_L();
					m_LinearLayout_JaldaNix.setVisibility(View.VISIBLE);
				}
	    		
	    		else if(m_szParentDeviceKey.equals("258")){ // General RTSP IP Cam
	    			txt_Port.setText("80");
	    			m_txtPort_RTSP.setText("554");
	    			
	    			ChooseProtocol_RTSP_D();
	                ChooseProtocol_RTSP_L();
	                m_LinearLayout_RTSP.setVisibility(View.VISIBLE);
	    		}
	    		else if(m_szParentDeviceKey.equals("608")){ // Onvif
	    			txt_Port.setText("80");
	    			
	    			 // The ONVIF button mirrors the current IP check, because the watcher will not
	    			 // run again until the IP text changes.
	    			 if (m_bCheckError_DeviceIP==true)
	           		 	btn_ONVIF.setEnabled(true);
	           	 	else
	           		 	btn_ONVIF.setEnabled(false);
	           	 	m_LinearLayout_SearchONVIF.setVisibility(View.VISIBLE);
	           	 	m_LinearLayout_ONVIF.setVisibility(View.VISIBLE);
	           	 	
	           	 	// Token spinners start disabled, and their encode and size labels start empty.
	           	 	m_spnToken_ONVIF_D.setEnabled(false);
	           	 	m_spnToken_ONVIF_L.setEnabled(false);
	           	 	m_lblEncodeType_ONVIF_D.setText("");
					m_lblEncodeType_ONVIF_L.setText("");
					m_lblVideoSize_ONVIF_D.setText("");
					m_lblVideoSize_ONVIF_L.setText("");
				}	
			}
			public void onNothingSelected(AdapterView parent) {
			}
    	});
    	// Starts on the first model, so the listener applies that model's settings.
    	m_spnDeviceModel.setSelection(0);
    }
    
    /****Video Channel Selection****/  
	private void ChooseVideoChannel(int n) {
		// Fills the channel spinner with "1" to "n". When n is 0 or less, the spinner is empty.
		ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	for(int i=1; i<=n; i++) adpt_Protocol.add(i+"");
    	m_spnVideoChannel.setAdapter(adpt_Protocol);
    	m_spnVideoChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				// The text of the chosen item is the channel number. The stream type and port are
				// forced to "1" and "0" on every channel pick.
				m_szVideoChannel = adapterView.getSelectedItem().toString();
				m_szType_D = "1";
				m_szType_L = "1";
				m_szStreamPort = "0";
			}
			public void onNothingSelected(AdapterView parent) {
	              
			}
		});
		m_spnVideoChannel.setSelection(0);
	}
    
    /****Encode Type Selection****/
    private void ChooseEncodeType_JaldaNix_D(){
    	// Builds the encode spinner for the D stream. The display labels can differ from the
    	// stored values.
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    	String EncodeType = "";
    	// For example, "h264" is shown as "H.264", and "mjpeg" is shown as "MJPEG".
    	for(Iterator<String> iter=m_lstSz_EncodeType_JaldaNix.iterator(); iter.hasNext();){
    		EncodeType = iter.next().toString();
    		if(EncodeType.equalsIgnoreCase("h264")) EncodeType = "H.264";
        	adpt_Protocol.add(EncodeType.toUpperCase());
    	}
    	
    	m_spnEncodeType_JaldaNix_D.setAdapter(adpt_Protocol);
    	m_spnEncodeType_JaldaNix_D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				// The raw list entry at the same position is stored, not the label. Picking
				// "H.264" stores "h264".
				m_szEncodeType_D = m_lstSz_EncodeType_JaldaNix.get(position);
				// The case-insensitive match picks the size list. A type outside these three
				// leaves the size spinner as it was.
				if(m_szEncodeType_D.equalsIgnoreCase("H264"))
					ChooseVideoSize_JaldaNix_D(m_lstSz_VideoSize_H264_JaldaNix);
				else if(m_szEncodeType_D.equalsIgnoreCase("MJPEG"))
					ChooseVideoSize_JaldaNix_D(m_lstSz_VideoSize_MJPEG_JaldaNix);
				else if(m_szEncodeType_D.equalsIgnoreCase("MPEG4"))
					ChooseVideoSize_JaldaNix_D(m_lstSz_VideoSize_MPEG4_JaldaNix);
			}
			public void onNothingSelected(AdapterView parent) {}
		});
		m_spnEncodeType_JaldaNix_D.setSelection(0);
    }
	
    private void ChooseEncodeType_JaldaNix_L(){
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    	String EncodeType = "";
    	for(Iterator<String> iter=m_lstSz_EncodeType_JaldaNix.iterator(); iter.hasNext();){
    		EncodeType = iter.next().toString();
    		if(EncodeType.equalsIgnoreCase("h264")) EncodeType = "H.264";
        	adpt_Protocol.add(EncodeType.toUpperCase());
    	}
    	
    	m_spnEncodeType_JaldaNix_L.setAdapter(adpt_Protocol);
    	m_spnEncodeType_JaldaNix_L.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szEncodeType_L = m_lstSz_EncodeType_JaldaNix.get(position);
				if(m_szEncodeType_L.equalsIgnoreCase("H264"))
					ChooseVideoSize_JaldaNix_L(m_lstSz_VideoSize_H264_JaldaNix);
				else if(m_szEncodeType_L.equalsIgnoreCase("MJPEG"))
					ChooseVideoSize_JaldaNix_L(m_lstSz_VideoSize_MJPEG_JaldaNix);
				else if(m_szEncodeType_L.equalsIgnoreCase("MPEG4"))
					ChooseVideoSize_JaldaNix_L(m_lstSz_VideoSize_MPEG4_JaldaNix);
			}
			public void onNothingSelected(AdapterView parent) {}
		});
		m_spnEncodeType_JaldaNix_L.setSelection(0);
    }
    
    /****Video Size Selection****/
    private void ChooseVideoSize_JaldaNix_D(ArrayList<String> Arr){
    	// Lists the sizes in the given order and builds the D stream path from the current encode
    	// type.
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	for(Iterator<String> iter=Arr.iterator(); iter.hasNext();)
    		adpt_Protocol.add(iter.next().toString());
    	
    	m_spnVideoSize_JaldaNix_D.setAdapter(adpt_Protocol);
    	m_spnVideoSize_JaldaNix_D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szVideoSize_D = adapterView.getSelectedItem().toString();
				
				// For example, type "h264" with size "640x480" gives
				// "/h264/media.amp?resolution=640x480".
				m_szStreamParam_D = "/"+m_szEncodeType_D+"/media.amp?resolution="+m_szVideoSize_D;
			}
			public void onNothingSelected(AdapterView parent) {}
    	});
    	m_spnVideoSize_JaldaNix_D.setSelection(0);
    }
	
    /**
     * The L-side twin of the builder above. It writes m_szVideoSize_L and m_szStreamParam_L from
     * m_szEncodeType_L.
     */
    private void ChooseVideoSize_JaldaNix_L(ArrayList<String> Arr){
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	for(Iterator<String> iter=Arr.iterator(); iter.hasNext();)
    		adpt_Protocol.add(iter.next().toString());
    	
    	m_spnVideoSize_JaldaNix_L.setAdapter(adpt_Protocol);
    	m_spnVideoSize_JaldaNix_L.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szVideoSize_L = adapterView.getSelectedItem().toString();
				
				m_szStreamParam_L = "/"+m_szEncodeType_L+"/media.amp?resolution="+m_szVideoSize_L;
			}
			public void onNothingSelected(AdapterView parent) {}
    	});
    	m_spnVideoSize_JaldaNix_L.setSelection(0);
    }
    
    /****Encode Type Selection****/    
    private void ChooseEncodeType_USBCAM_D(){
    	// The USB variant reads the same encode list and writes the D-side fields, so a USB pick
    	// replaces any D choice made before.
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    	String EncodeType = "";
    	for(Iterator<String> iter = m_lstSz_EncodeType_JaldaNix.iterator(); iter.hasNext();){
    		EncodeType = iter.next().toString();
    		if(EncodeType.equalsIgnoreCase("h264")) EncodeType = "H.264";
    		adpt_Protocol.add(EncodeType.toUpperCase());
    	}
    	
    	m_spnEncodeType_USBCAM_D.setAdapter(adpt_Protocol);
    	m_spnEncodeType_USBCAM_D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szEncodeType_D = m_lstSz_EncodeType_JaldaNix.get(position);
				if(m_szEncodeType_D.equalsIgnoreCase("H264")) 
					ChooseVideoSize_USBCAM_D(m_lstSz_VideoSize_H264_JaldaNix);
				else if(m_szEncodeType_D.equalsIgnoreCase("MJPEG"))
					ChooseVideoSize_USBCAM_D(m_lstSz_VideoSize_MJPEG_JaldaNix);
				else if(m_szEncodeType_D.equalsIgnoreCase("MPEG4"))
					ChooseVideoSize_USBCAM_D(m_lstSz_VideoSize_MPEG4_JaldaNix);
			}
			public void onNothingSelected(AdapterView parent) {}
		});
		m_spnEncodeType_USBCAM_D.setSelection(0);
    }
    
    /****Video Size Selection****/
    private void ChooseVideoSize_USBCAM_D(ArrayList<String> Arr){
    	// Same path format as the D-side builder: "/" + type + "/media.amp?resolution=" + size.
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	for(Iterator<String> iter = Arr.iterator(); iter.hasNext();)
    		adpt_Protocol.add(iter.next().toString());
    	
    	m_spnVideoSize_USBCAM_D.setAdapter(adpt_Protocol);
    	m_spnVideoSize_USBCAM_D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szVideoSize_D = adapterView.getSelectedItem().toString();
				
				m_szStreamParam_D = "/"+m_szEncodeType_D+"/media.amp?resolution="+m_szVideoSize_D;
			}
			public void onNothingSelected(AdapterView parent) {}
		});
    	// Starts on the second size entry, not the first.
    	m_spnVideoSize_USBCAM_D.setSelection(1);
    }
    
    /****Profile Selection****/
    private void ChooseEncodeType_SBTIPC_D(){
    	// Profile strings fill the spinner, and the chosen one is stored both as the D encode type
    	// and as the D profile.
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	for(Iterator<String> iter = m_lstSz_Profile_SBTIPC.iterator(); iter.hasNext();)
    		adpt_Protocol.add(iter.next().toString());
    	
    	m_spnEncodeType_SBTIPC_D.setAdapter(adpt_Protocol);
    	m_spnEncodeType_SBTIPC_D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szEncodeType_D = adapterView.getSelectedItem().toString();
				m_szProfile_D = m_szEncodeType_D;
			}
			public void onNothingSelected(AdapterView parent) {}
		});
    	m_spnEncodeType_SBTIPC_D.setSelection(0);
    }
    private void ChooseEncodeType_SBTIPC_L(){
    	// The L-side twin of the profile builder above.
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	for(Iterator<String> iter = m_lstSz_Profile_SBTIPC.iterator(); iter.hasNext();)
    		adpt_Protocol.add(iter.next().toString());
    	
    	m_spnEncodeType_SBTIPC_L.setAdapter(adpt_Protocol);
    	m_spnEncodeType_SBTIPC_L.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szEncodeType_L = adapterView.getSelectedItem().toString();
				m_szProfile_L = m_szEncodeType_L;
			}
			public void onNothingSelected(AdapterView parent) {}
		});
    	m_spnEncodeType_SBTIPC_L.setSelection(0);
    }
    
    /****Protocol Selection for Setting Adding Device****/
    private void ChooseProtocol_RTSP_R(){
    	// Position 0 is UDP and position 1 is TCP. The listener stores the position as text, "0"
    	// or "1".
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	adpt_Protocol.add("UDP");
    	adpt_Protocol.add("TCP");
    	m_spnProtocol_RTSP_R.setAdapter(adpt_Protocol);
    	m_spnProtocol_RTSP_R.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szType_R = ""+position;
			}
			public void onNothingSelected(AdapterView parent) {}
		});
		m_spnProtocol_RTSP_R.setSelection(0);
    }
    
    /****Protocol Selection for Device's Streaming****/
    private void ChooseProtocol_RTSP_D(){
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	adpt_Protocol.add("UDP");
    	adpt_Protocol.add("TCP");
    	m_spnProtocol_RTSP_D.setAdapter(adpt_Protocol);
    	m_spnProtocol_RTSP_D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szType_D = ""+position;
			}
			public void onNothingSelected(AdapterView parent) {}
		});
		m_spnProtocol_RTSP_D.setSelection(0);
    }
    
    /****Protocol Selection for Device's Streaming****/
    private void ChooseProtocol_RTSP_L(){
    	ArrayAdapter<String> adpt_Protocol = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
    	adpt_Protocol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	adpt_Protocol.add("UDP");
    	adpt_Protocol.add("TCP");
    	m_spnProtocol_RTSP_L.setAdapter(adpt_Protocol);
    	m_spnProtocol_RTSP_L.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				m_szType_L = ""+position;
			}
			public void onNothingSelected(AdapterView parent) {}
		});
    	m_spnProtocol_RTSP_L.setSelection(0);
    }
    
    /**
     * Dotted-quad check that allows leading zeros in each part.
     */
    private boolean checkIP(String ip_address)  
    {  
       final Pattern PATTERN;
    	String ipAddressPattern = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	    PATTERN = Pattern.compile(ipAddressPattern);
        Matcher matcher = PATTERN.matcher(ip_address);
        return  matcher.matches();
    }
    
    /**
     * Wraps the content in the tag with no escaping. ("554", "StreamPort") gives
     * "<StreamPort>554</StreamPort>".
     */
    private String make_streamxml_tag(String _context, String _tag){
    	return "<"+_tag+">"+_context+"</"+_tag+">";
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
	}
	
	/**
	 * Used by the IP watcher. Leading zeros are rejected here.
	 */
	public boolean isIPValid(String IP){
		String regExpn =
				"((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}";
		
		CharSequence inputStr = IP;
		
		Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		
		if(matcher.matches())
			return true;
	    else
	    	return false;
	}
	
	/**
	 * Accepts "0" or digits without a leading zero. "080" fails, and the empty string fails.
	 */
	public boolean isNumberValid(String num){
		String regExpn0 = "(0|[1-9][0-9]*)";
		
		CharSequence inputStr = num;
		
		Pattern pattern = Pattern.compile(regExpn0, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		
		if(matcher.matches())
			return true;
	    else 
	    	return false;
		
	}
 	
	/**
	 * Returns true when the text contains none of the listed characters. The empty string returns
	 * true.
	 */
	public boolean isSpecialCharacter(String num){
		// The first ^ negates the class, and each later ^ is a literal. So ^ is rejected along
		// with < > ' " & \ / : ? * |.
		String regExpn = "^[^<^>^'^\"^&^\\\\^/^:^?^\\*^|]*$";
		
		CharSequence inputStr = num;
		
		Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		
		if(matcher.matches())
			return true;
	    else 
	    	return false;
		
	}
	
	/**
	 * btn_OK validates, builds the request and sends it. The back image closes the screen.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener(){  
  
    public void onClick(View v) {  
    	
    	if(v == btn_OK){
    		
    		InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard before any dialog shows.
			keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			
			// A field that failed its check stops the add; nothing is sent. The stream path fields
			// have no watcher, so their flags are never set and are not read here.
			if(!(m_bCheckError_DeviceIP && m_bCheckError_DevicePort && m_bCheckError_DeviceName && m_bCheckError_DeviceID
					&& m_bCheckError_DevicePWD && m_bCheckError_Port_RTSP)){
				new AlertDialog.Builder(AddDevice.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.cInformation)
				.setMessage(R.string.strUnAcceptable)
				.setPositiveButton(android.R.string.ok, null).show();
				return;
			}
			
			// The progress dialog is shown before the limit check, so the limit branch must
			// dismiss it again.
			if(!progressDialogLoading.isShowing()) progressDialogLoading.show();	
		
			final CameraListLoadType device = new CameraListLoadType();
			
			String	addCmdID="";
    		// Brand 0 maps to device key "258" and command "321", with the stream settings packed
    		// into StreamXML.
    		if (m_spnDeviceBrand.getSelectedItemPosition() == 0) {	// General RTSP IP Cam
        		device.ServiceID 		= 	"V";							
    			device.NetworkIP		= 	txt_IP.getText().toString();
    			device.NetworkPort		= 	txt_Port.getText().toString();
    			device.DeviceAccount	= 	txt_DeviceID.getText().toString();
    			device.DevicePassword	= 	txt_DevicePwd.getText().toString();
    			device.MacAddress		= 	"";
    			device.DeviceKey		= 	"258";
    			device.DeviceLib		= 	"di_RTSPCam";
    			device.DeviceName		= 	txt_DeviceName.getText().toString();
    			device.ConnectType		= 	"I";
    			device.RoleName			= 	"";
    			device.ONVIF			= 	"";
				
				String StreamXML = "";
				// Tag order is port, then R, D and L. Each stream gives its path text and its
				// protocol position, "0" for UDP or "1" for TCP.
				StreamXML+=make_streamxml_tag(m_txtPort_RTSP.getText().toString(), "StreamPort");
				StreamXML+=make_streamxml_tag(m_txtStreamParam_RTSP_R.getText().toString(), "R-StreamParam");
				StreamXML+=make_streamxml_tag(m_spnProtocol_RTSP_R.getSelectedItemPosition()+ "", "R-Type");
				StreamXML+=make_streamxml_tag(m_txtStreamParam_RTSP_D.getText().toString(), "D-StreamParam");
				StreamXML+=make_streamxml_tag(m_spnProtocol_RTSP_D.getSelectedItemPosition()+ "", "D-Type");
				StreamXML+=make_streamxml_tag(m_txtStreamParam_RTSP_L.getText().toString(), "L-StreamParam");
				StreamXML+=make_streamxml_tag(m_spnProtocol_RTSP_L.getSelectedItemPosition()+ "", "L-Type");
				
				// Wraps the tags in UniMSG, then turns each angle bracket into "&amp;lt;" or
				// "&amp;gt;". The entity is escaped a second time, so one round of XML decoding
				// still leaves "&lt;StreamPort&gt;554..." as text. Only < and > are replaced;
				// field contents go in exactly as typed.
				StreamXML=make_streamxml_tag(StreamXML, "UniMSG").replace("<", "&amp;lt;").replace(">", "&amp;gt;");
				device.StreamXML = StreamXML;

				// Command "321" is subject to the camera limit below.
				addCmdID="321";
    		}
			else if(m_spnDeviceBrand.getSelectedItemPosition()==1){
				// Model position 0 uses service "I", key "601" and command "101", and sends no
				// StreamXML.
				if(m_spnDeviceModel.getSelectedItemPosition()==0){  //UBox
					device.ServiceID 		= 	"I";							
	    			device.NetworkIP		= 	txt_IP.getText().toString();
	    			device.NetworkPort		= 	txt_Port.getText().toString();
	    			device.DeviceAccount	= 	txt_DeviceID.getText().toString();
	    			device.DevicePassword	= 	txt_DevicePwd.getText().toString();
	    			device.MacAddress		= 	"";
	    			device.DeviceKey		= 	"601";
	    			device.DeviceLib		= 	"di_UBoxIO";
	    			device.DeviceName		= 	txt_DeviceName.getText().toString();
	    			device.ConnectType		= 	"I";
	    			device.RoleName			= 	"";
	    			device.ONVIF			= 	"";
					
					device.StreamXML = "";

					// "101" is the only command the camera-limit check skips.
					addCmdID="101";
				}
				else if(m_spnDeviceModel.getSelectedItemPosition()==1){  //CAM-HD-WEP-04
					// Model position 1 uses key "628". The background thread fetches its MAC
					// before adding.
					device.ServiceID 		= 	"V";							
	    			device.NetworkIP		= 	txt_IP.getText().toString();
	    			device.NetworkPort		= 	txt_Port.getText().toString();
	    			device.DeviceAccount	= 	txt_DeviceID.getText().toString();
	    			device.DevicePassword	= 	txt_DevicePwd.getText().toString();
	    			device.MacAddress		= 	"";
	    			device.DeviceKey		= 	"628";
	    			device.DeviceLib		= 	"di_AMTKXCam";
	    			device.DeviceName		= 	txt_DeviceName.getText().toString();
	    			device.ConnectType		= 	"I";
	    			device.RoleName			= 	"";
	    			device.ONVIF			= 	"";
					
					device.StreamXML = "";

					addCmdID="321";
				}
			}
			// Any command other than "101" is refused once camera_number reaches m_nDeviceSupport.
			// For example, with support 4 and 4 cameras, the dialog shows and nothing is sent.
			if(!addCmdID.equals("101") && camera_number>=Common.m_pSDK.m_nDeviceSupport)
			{
				AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(AddDevice.this);
				settingAlertDialog.setMessage(R.string.lblNoMoreCamera);
				settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
				settingAlertDialog.setTitle(R.string.lblAddCamera);
				settingAlertDialog.setCancelable(false);
				settingAlertDialog.setPositiveButton(android.R.string.ok,null);
				settingAlertDialog.show();
				if (progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
			}
			else
			{
				// A final copy, so the anonymous Runnable can read the command ID.
				final String final_cmdidString=addCmdID;
				
				// The SDK calls run off the UI thread. Results come back only through
				// add_Device_Handler.
				Thread m_Thread=new Thread(new Runnable() {
					public void run() {
						String szMsg="";
						// For key "628", the text between the first "<MAC>" and the first "</MAC>"
						// in the basic-info reply becomes the MAC address.
						if(device.DeviceKey.equals("628"))
						{
							szMsg=Common.m_pSDK.GetBasicInfo(device);
							int macStart=szMsg.indexOf("<MAC>");
							int macEnd=szMsg.indexOf("</MAC>");
							// The second test requires the end tag at or after the opening tag's
							// end. "<MAC>X1</MAC>" yields "X1". When either tag is missing,
							// MacAddress stays "".
							if(macStart>=0 && macEnd>=macStart+"<MAC>".length())
							{
								device.MacAddress=szMsg.substring(macStart+"<MAC>".length(),macEnd);
							}
						}
						
						// AddCamera's reply is reused both as the message object and as the basis
						// for the result code.
						szMsg=Common.m_pSDK.AddCamera(device,final_cmdidString);
						Message msg = add_Device_Handler.obtainMessage();
						// An empty reply gives 0, a reply containing "DeviceOID" gives 1, and
						// anything else gives 2.
						if(szMsg.equals(""))
							msg.what = 0;
						else if(szMsg.contains("DeviceOID"))
							msg.what = 1;
						else
							msg.what = 2;
						msg.obj=szMsg;
						add_Device_Handler.sendMessage(msg);
					}
				});
				m_Thread.start();
			}
		}
    	else if(v == btn_titleback1 || v == btn_titleback2){
		finish();
		}
	      
	}
};

	/**
	 * This handler is created on the main thread, so handleMessage runs there and can touch the
	 * dialogs.
	 */
	private Handler add_Device_Handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// The progress dialog is closed before the result is shown.
			if (progressDialogLoading.isShowing()) progressDialogLoading.dismiss();
			final String add_result=(String) msg.obj;
			final int result=msg.what;
			
			String showResule;
			// Success is judged by the same "DeviceOID" test as code 1. Codes 0 and 2 both show
			// the failure text.
			if(add_result.contains("DeviceOID"))
				showResule=getString(R.string.lblAddCameraSuccess);
			else
				showResule=getString(R.string.lblAddCameraFailed);
			
			new AlertDialog.Builder(AddDevice.this)
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setTitle(R.string.lblAddCamera)
    		.setMessage(showResule)
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing OK closes the screen only after a successful add. After a failure
					// the form stays open for another try.
					if(result==1)
					finish();
				}
			})
    		.show();
		}
	};
 /**
  * Its worker thread starts with the activity. onDestroy cancels it.
  */
 private Timer _timer = new Timer();    
 
 // Handler on the UI thread that counts the timer ticks
 Handler doActionHandler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
         super.handleMessage(msg);
         // Runs on the UI thread for each timer tick, so timerCount changes only there.
         timerCount++;
     }
 };

 // 設定timer
 private void setTimerTask() {
     // The first tick comes after 3 ms, then one tick every 1000 ms. Each tick posts a message
     // with what = 1 to doActionHandler.
     _timer.schedule(new TimerTask() {

         @Override
         public void run() {
             Message message = new Message();  
             message.what = 1;  
             doActionHandler.sendMessage(message);
         }
     }, 3, 1000);
 }
 
 // The timer's thread starts with the screen, so it is ended with it.
 @Override
 protected void onDestroy() {
     _timer.cancel();
     super.onDestroy();
 }
 
 /**
  * Resets the RTSP flags, the IP and port text and all stream state. The RTSP port goes back to
  * "554".
  */
 private void TextChange() {
     m_bCheckError_Port_RTSP=false;
     m_bCheckError_StreamParam_RTSP_R=false;
     m_bCheckError_StreamParam_RTSP_D=false;
     m_bCheckError_StreamParam_RTSP_L=false;
     // Each setText here fires that field's watcher, so the flags are recomputed from the new
     // text. The empty IP shows no error until IP_changed is set.
     txt_IP.setText("");
     txt_Port.setText("");
     m_txtPort_RTSP.setText("554");
     m_txtStreamParam_RTSP_R.setText("");
     m_txtStreamParam_RTSP_D.setText("");
     m_txtStreamParam_RTSP_L.setText("");
     m_szEncodeType_D="";
     m_szEncodeType_L="";
     m_szVideoSize_D="";
     m_szVideoSize_L="";
     m_szProfile_D="";
     m_szProfile_L="";
     m_szStreamParam_D="";
     m_szStreamParam_L="";
     m_szType_R="";
     m_szType_D="";
     m_szType_L="";
     m_szStreamPort="";
 }
 
 /**
  * One instance is created per field. The field's id decides which check runs, and each check
  * writes one pass flag and that field's error text.
  */
 public class CustomTextWatcher implements TextWatcher  
 {  
     private View m_view;
     
     public CustomTextWatcher(View view)  
     {  
          m_view = view;
     }  
     @Override  
     public void onTextChanged(CharSequence s, int start, int before, int count)  
     {
         
     }  
     @Override  
     public void beforeTextChanged(CharSequence s, int start,int count, int after)  
     {

     }  
     @Override  
     public void afterTextChanged(Editable s)  
     {
         switch (m_view.getId())  
         {
         // The IP error appears only after the first focus loss. A valid IP enables ONVIF only
         // when the parent key is "608".
         case R.id.txt_IP:
        	 m_bCheckError_DeviceIP=isIPValid(s.toString());
        	 if(m_bCheckError_DeviceIP==false && IP_changed==true ){
				 txt_IP.setError(getString(R.string.lblIP)+" "+getString(R.string.lblIsNotValid));
				 btn_ONVIF.setEnabled(false);
        	 }	 
        	else{
				 txt_IP.setError(null);
				 if (m_szParentDeviceKey.equals("608"))// Onvif Device
	           		 btn_ONVIF.setEnabled(true);
	           	 else
	           		btn_ONVIF.setEnabled(false);
        	}	 
         break;
         
         case R.id.txt_Port:
        	 // Port check: digits without a leading zero, at most five characters, and a value
        	 // from 1 to 65535.
        	 m_bCheckError_DevicePort=isNumberValid(s.toString());
        	 if(m_bCheckError_DevicePort==true){
        		 // The length limit runs before parseInt, so the value always fits in an int. For
        		 // example, "65536" passes the length test, then fails the range test.
        		 if(s.length()>5)
        			 m_bCheckError_DevicePort=false;
        		 else{
        		 int Port = Integer.parseInt(txt_Port.getText().toString());
	             if(Port<1 || Port>65535){
	            	 m_bCheckError_DevicePort=false;
	             }
        		 }
        	 }
        	 if(m_bCheckError_DevicePort==false){
				 txt_Port.setError(getString(R.string.lblPort)+" "+getString(R.string.lblIsNotValid));
        	 }	 
        	 else{
				 txt_Port.setError(null);
        	}	
         break;
         
         // Name, account and password share the character check. A pass also makes btn_OK visible.
         case R.id.txt_DeviceName:
        	 	 m_bCheckError_DeviceName=isSpecialCharacter(s.toString());
        		 if(m_bCheckError_DeviceName==false)
        			 txt_DeviceName.setError(getString(R.string.strUnAcceptable));
        		 else{
					 txt_DeviceName.setError(null);
					 btn_OK.setVisibility(View.VISIBLE);
        		}	
          break;

         case R.id.txt_DeviceID:
        	 	 m_bCheckError_DeviceID=isSpecialCharacter(s.toString());
        		 if(m_bCheckError_DeviceID==false)
        			 txt_DeviceID.setError(getString(R.string.strUnAcceptable));
        		 else{
						txt_DeviceID.setError(null);
						btn_OK.setVisibility(View.VISIBLE);
        		}	 
         break;

         case R.id.txt_DevicePwd:
        	 	 m_bCheckError_DevicePWD=isSpecialCharacter(s.toString());
        		 if(m_bCheckError_DevicePWD==false)
        			 txt_DevicePwd.setError(getString(R.string.strUnAcceptable));
        		 else{
					 txt_DevicePwd.setError(null);
					 btn_OK.setVisibility(View.VISIBLE);
        		}
         break;
         
         // While the RTSP panel is visible, the path text must pass the character check. While it
         // is hidden, the flag is set to true.
         case R.id.txt_StreamParam_RTSP_R:
        	 	 if(m_LinearLayout_RTSP.getVisibility()==View.VISIBLE) {
        	 		 m_bCheckError_StreamParam_RTSP_R=isSpecialCharacter(s.toString());
        	 		 if(m_bCheckError_StreamParam_RTSP_R==false)
	       			 	m_txtStreamParam_RTSP_R.setError(getString(R.string.strUnAcceptable));
	        		 else{
	        			 	m_txtStreamParam_RTSP_R.setError(null);
	        			 	btn_OK.setVisibility(View.VISIBLE);
	        		}	 
        	 	 }	 	
        	 	 else
        	 		m_bCheckError_StreamParam_RTSP_R=true;
        	
         break;
         
         case R.id.txt_StreamParam_RTSP_D:
        			 if(m_LinearLayout_RTSP.getVisibility()==View.VISIBLE){
	        		 m_bCheckError_StreamParam_RTSP_D=isSpecialCharacter(s.toString());
		       		 if(m_bCheckError_StreamParam_RTSP_D==false)
		       			 m_txtStreamParam_RTSP_D.setError(getString(R.string.strUnAcceptable));
		       		 else{
		       			 	m_txtStreamParam_RTSP_D.setError(null);
		       			 	btn_OK.setVisibility(View.VISIBLE);
		       		}	
        			 }
        			 else
        				 m_bCheckError_StreamParam_RTSP_D=true;
         break;
         
         case R.id.txt_StreamParam_RTSP_L:
        			 if(m_LinearLayout_RTSP.getVisibility()==View.VISIBLE){
	        		 m_bCheckError_StreamParam_RTSP_L=isSpecialCharacter(s.toString());
		       		 if(m_bCheckError_StreamParam_RTSP_L==false)
		       			 m_txtStreamParam_RTSP_L.setError(getString(R.string.strUnAcceptable));
		       		 else{
		       			 	m_txtStreamParam_RTSP_L.setError(null);
		       			 	btn_OK.setVisibility(View.VISIBLE);
		       		}	
       				 }
         	         else
         	        	 m_bCheckError_StreamParam_RTSP_L=true;
         break;
         
         case R.id.txt_Port_RTSP:
                     // The RTSP port uses the same 1–65535 rule as the device port, but only while
                     // the RTSP panel is visible. While the panel is hidden, the flag is true, so
                     // the port does not block other brands.
                     if(m_LinearLayout_RTSP.getVisibility()==View.VISIBLE){
                     	m_bCheckError_Port_RTSP=isNumberValid(s.toString());
                    	 if(m_bCheckError_Port_RTSP==true){
                    		 if(s.length()>5)
                    			 m_bCheckError_Port_RTSP=false;
                    		 else{
                    		 int Port = Integer.parseInt(m_txtPort_RTSP.getText().toString());
               	             if(Port<1 || Port>65535){
               	            	 m_bCheckError_Port_RTSP=false;
               	             }
                    		 }
                       	 }
                       	 if(m_bCheckError_Port_RTSP==false){
                       		m_txtPort_RTSP.setError(getString(R.string.lblPort)+" "+getString(R.string.lblIsNotValid));
                       	 }	 
                       	 else {
                       		 	m_txtPort_RTSP.setError(null);
                       		 	btn_OK.setVisibility(View.VISIBLE);
                       	}	
                     }
                     else
                    	 m_bCheckError_Port_RTSP=true;
         break;
         }//Switch
     }  
  }
 /**************************************************************************/
 // touching the background hides the soft keyboard
 public class MyOnTouch implements View.OnTouchListener {
 	@Override
 	public boolean onTouch(View v, MotionEvent event) {
 		// Only pageFlip decides the touch behavior, and the return value never consumes the event.
 		return pageFlip(v, event);
 	}
 	
 	/**
 	 * On ACTION_DOWN, hides the keyboard when a focused view with a window token exists. Other
 	 * actions do nothing.
 	 */
 	public boolean pageFlip(View v, MotionEvent event) {
 		switch (event.getAction()) {
 		// 按下螢幕
 		case MotionEvent.ACTION_DOWN:
 			if (event.getAction() == MotionEvent.ACTION_DOWN) {					
 					Log.d("onTouchEvent", "ACTION_DOWN");
 					// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
 					if((getCurrentFocus()!=null)&&(getCurrentFocus().getWindowToken()!=null))
 						keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 				}
 		default:
 			break;
 		}
 		
 		// Returning false leaves the event to the view, so the scroll view still scrolls.
 		return false;
 	}
 }
 
 /**
  * Returns the first path segment after the third colon-separated part, or "" when there are too
  * few parts.
  */
 private String URL_Param(String str) {
	 
	 String param ="", parts[]=null;
	 parts = str.split(":");
	 if (parts.length < 3) return param;
	 parts = parts[2].split("/");
	 if (parts.length < 2) return param;
	 param = parts[1];
	 
	 return param;
}
 
}
