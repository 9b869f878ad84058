/*
 * Wraps the native video player libraries. Java calls start and control per-instance video
 * sessions, and the native side calls the static stc*CB and CallBack_to_VideoDecoder methods.
 * These forward frames, audio and connection state to the SDKInterface of the last constructed
 * object, so that object must exist before any callback arrives. Library load failures are only
 * logged, so the class still loads, but native calls then throw UnsatisfiedLinkError.
 */
package net.jaldanix.SDK;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class libVideoPlayer 
{
	public static  final String tag = "libVideoPlayer";
	/**
	 * Written by each constructor. Every static callback dereferences it, so a callback before the
	 * first construction throws a NullPointerException.
	 */
	static	libVideoPlayer	myself;
	private SDKInterface m_pMain = null;
	
	static 
	{
		try
		{
			// Loaded in this order; the first failure skips the remaining loads and lands in the
			// catch.
			System.loadLibrary("ffmpeg");			
			System.loadLibrary("HermesProxy");
			System.loadLibrary("HermesSDK");
			System.loadLibrary("VideoPlayer");	
			Log.i(tag, "LoadLibrary ffmpeg and VideoPlayer Success");
		} 
		catch (UnsatisfiedLinkError ule) 
		{
		    Log.i(tag, "LoadLibrary ffmpeg and VideoPlayer Error: "  + ule.getMessage());
		} 
		
		PASSED = false;
	}
	
	/**
	 * Assigned in the static block above, which Java allows for a plain assignment. With no
	 * initializer here, it stays false unless set elsewhere.
	 */
	public static boolean PASSED;
	

	//native MEthod
	public native void SDKInit(Object weak_this, boolean isHWCodecDecode);
	public native void SDKCleanup();
	
	public native int NewInstance();
	public native boolean DelInstance(int nSDKInstance);
	
	public native void VPConnect(int nSDKInstance, int isp, String p2p,
			int type, String username, String password,
			String ip, String port, String user, String pass, int width);
	public native boolean StopVideo(int nSDKInstance);
	public native int StartVideo(int nSDKInstance);
	public native boolean PauseVideo(int nSDKInstance);
	public native boolean ResumeVideo(int nSDKInstance);		
	public native boolean CheckReceiveStatus(int nSDKInstance);
	public native void AudioDecode(int nSDKInstance);
	public native void SetParameters(int nSDKInstance, String FrameCache, String FrameRate);
	public native void SetFullDecodeStatus(int nSDKInstance, boolean bResult);
	
	public native void AddYUV(byte[] Y, int w, int h, int index, int length);
	public native void GoBackNDK_DecodeThread(byte[] frameData, int frameSize, int frameType, int quality, int format, int w, int h);
	
	public libVideoPlayer(SDKInterface pMain)
	{
	    myself = this;
	    m_pMain = pMain; 
	    Log.i(tag,"CREATE CLASS");
	}
	public void CreateLogFolder() 
    {
        // mkdir creates one level only, so /jaldanix has to exist before UniMediaSDK. Both calls do
        // nothing when the folder already exists.
        File file = new File(Environment.getExternalStorageDirectory().toString(), "/jaldanix");
        file.mkdir();
        File logfile = new File(Environment.getExternalStorageDirectory().toString(), "/jaldanix/UniMediaSDK");
        
        if (!logfile.exists()) 
        {
            if (logfile.mkdir()) 
            {
                Log.i(tag, "Create Log Folder OK");
            }
        }
    }
	public void InitSDK()
	{
		// Reads the hardware-decoding flag from m_pMain, so the constructor's SDKInterface must be
		// non-null; the weak reference lets native code refer to this object without keeping it
		// alive.
		SDKInit(new WeakReference<libVideoPlayer>(this), m_pMain.isHWCodecDecode);
	}
	public void setCallBack() 
	{
	}
	//from c/c++ call back to java
	public static void stcFrameCB(int nSDKInstance, byte[] frame, int length, int w, int h, int f, int x)
	{	
	}
	public static void stcVideoCB(int nSDKInstance, byte[] frame, int length, int w, int h)
	{
		myself.m_pMain.stcVideoCB(nSDKInstance, frame, length, w, h);
	}
	public static void stcAudioCB(int nSDKInstance, byte[] frame, int length, int numBitsPerSample, int channels, int sampleRate)
	{
		myself.m_pMain.stcAudioCB(nSDKInstance, frame, length, numBitsPerSample, channels, sampleRate);
	}
	public static void stcItemCB(int nSDKInstance, int conn) 
	{
		myself.m_pMain.stcItemCB(nSDKInstance, conn);
	}
	public static void CallBack_to_VideoDecoder(int nSDKInstance, byte[] frame, int length, int codec, int frametype, int frameSeq, int w, int h)
	{	
		// Frames are dropped when null or while Common.m_pSDK.isScreenMinimized is set; only the
		// others reach m_pMain.Decoding.
		if(frame == null)
			return;
		else if(Common.m_pSDK.isScreenMinimized)
			return;
		else 
		{
			long t_start = System.currentTimeMillis();
			myself.m_pMain.Decoding(nSDKInstance, frame, length, codec, frametype, frameSeq, w, h);
		}
	}	
}
