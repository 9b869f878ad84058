/*
 * Holds process-wide static state and helpers. The state covers user credentials, screen sizes and
 * hardware facts, and the helpers cover name validation, view-sized bitmap decoding, and starting
 * or stopping a background server by broadcast. The PUBLIC FUNCTIONS are thin wrappers that
 * forward to the SDKInterface in m_pSDK, so it must be assigned before any of them runs.
 * set_CPU_ethernet fills the hardware fields from sysfs files.
 */
package net.jaldanix.SDK;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
    /**
     * Every forwarding method dereferences this, so a call before assignment throws
     * NullPointerException.
     */
    public static SDKInterface m_pSDK                   = null;

    public static int WhichPos_DeviceDetail             = 0;

    public static String strUserID						= "";
    public static String strUserPwd						= "";
    public static String strUserMD5Pwd					= "";

    public static String m_strProductVer				= "1.0";
    public static boolean g_bLocalTVMode				= false;

    /**
     * Also used as the broadcast action in startNVRServer and stopNVRServer.
     */
    public static final String PREF						= new String("net.jaldanix.iNVR");
    public static final String PREF_USERPWD				= new String("USERPWD");
    public static final String PREF_FIRST_TIME 			= new String("FIRST_TIME");

    public static boolean _CVC = false;
    public static boolean Device_with_ethernet          = false;
    public static int Device_CPU_Core                   = 1;
    public static String Device_CPU_Hz                  = "0";
    public static String Android_device_type            = "auto";
    public static String Image_decode_method            = "auto";
    public static boolean m_bUserLogout = true;
    public static boolean isBACKPressed					= false;
    public static boolean storage_available			    = false;
    public static String m_szLocale = "EN";

    public static int screenWidth 						= 0;
    public static int screenHeight 						= 0;
    public static int screenTop = 0;
    public static int dragBarHeight 					= 0;
    public static int dragBarWidth                      = 0;
    public static boolean used_streaming 				= false;
    /**
     * Compared with the class names of running services in isNVRServerRunning.
     */
    public static String iNVR_Server					= "net.jaldanix.SDK.UAWDSvr";

    private String tag = "Common";
    /**
     * Swaps width and height, so calling it twice restores the original values.
     */
    public static void ScreenOrientationChanged(){
        int tmpScreenHeight = screenHeight;
        screenHeight = screenWidth;
        screenWidth = tmpScreenHeight;
    }

    /**
     * The text passes only if every character is outside the class. Inside the brackets, each ^
     * after the first is a literal, so a caret is rejected too. "a/b" fails and "" passes.
     */
    public static boolean isValid(String _text){
        String regExpn = "^[^<^>^'^\"^&^\\\\^/^:^?^\\*^|^%]*$";

        Pattern pattern = Pattern.compile(regExpn,  Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(_text);

        return (matcher.matches() );
    }

    /**
     * Returns true when find() sees no character outside the listed ranges. An empty string
     * returns true.
     */
    public static boolean isAlphanumeric(String _text){
        String regExpn = "[^a-zA-A0-9]";
        Pattern pattern = Pattern.compile(regExpn,  Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(_text);

        return (! matcher.find() );
    }

    public static void set_CPU_ethernet(){
        // The mere presence of the file sets the flag. Nothing here ever sets it back to false.
        final File file = new File("/sys/class/net/eth0/operstate");
        if(file.exists())       Device_with_ethernet = true;

        Device_CPU_Core =getNumCores();
        Device_CPU_Hz = getCpuHz();
    }

    private static int getNumCores()
    {
        // Stays 1 if the directory listing throws. A null result from listFiles also ends up here
        // through the caught exception.
        int cores = 1;
        try
        {
            class CpuFilter implements FileFilter
            {
                @Override
                public boolean accept(File pathname)
                {
                    // Matches names like cpu0 or cpu12 and skips sibling entries such as cpufreq
                    // or cpuidle.
                    if(Pattern.matches("cpu[0-9]+", pathname.getName()))
                    {
                        return true;
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cores = files.length;

        }
        catch(Exception e)
        {
        }
        return cores;
    }

    private static String getCpuHz(){
        // Keeps "0" when the file is missing or empty or the read fails. Otherwise it holds the
        // raw first line, which sysfs reports in kHz.
        String mips ="0";
        File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if(file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String aLine;
                aLine= br.readLine();
                if(aLine != null) mips = aLine;
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mips;
    }


    /*============================================================================================
        Decodes the resource sampled to the ImageView's size once the view has been laid out
	============================================================================================*/
    public static void setImageViewPicture(final Context context, final ImageView imgView, final int resourceID)
    {
        // post() defers the work until after layout, so getWidth and getHeight report real sizes.
        // If both are still 0, no decode happens.
        imgView.post(new Runnable() {
            @Override
            public void run() {
                int finalHeight = imgView.getHeight();
                int finalWidth = imgView.getWidth();
                if(finalHeight > 0 || finalWidth > 0)
                {
                    imgView.setImageBitmap(Common.decodeSampledBitmapFromResource(context.getResources(), resourceID, finalWidth, finalHeight));
                }
            }
        });
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // 第一次解析將inJustDecodeBounds設置為true，來獲取圖片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, which gives
        // calculateInSampleSize the source size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // 調用calculateInSampleSize計算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使用獲取到的inSampleSize值再次解析圖片
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels, downscaled by the power-of-two inSampleSize.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // 源圖片的高度和寬度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only the width drives the loop. For width 2000 and reqWidth 300, widthRatio is 1000.
        // Since 1000>300 the factor becomes 2, since 500>300 it becomes 4, and 250≤300 stops it,
        // so the bitmap decodes 500 px wide.
        if (height > reqHeight  || width > reqWidth){
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 以2的倍數增加inSampleSize，直到半寬除以inSampleSize不大於目標寬度
            while((widthRatio / inSampleSize) > reqWidth)	inSampleSize*=2;
        }
        return inSampleSize;
    }


    private static Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight, int inSampleSize) {
        //如果是放大圖片，filter決定是否平滑，如果是縮小圖片，filter無影響，我們這裡是縮小圖片，所以直接設置為false
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst) { // 如果沒有縮放，那麼不回收
            src.recycle(); // 釋放Bitmap的native像素數組
        }
        return dst;
    }

    public static boolean isNVRServerRunning(Context _context){
        final ActivityManager manager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service, so the match is not cut off by a
        // result limit.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (iNVR_Server.equals(service.service.getClassName()))        return true;
        }
        return false;
    }

    public static void startNVRServer( Context _context){
        final Intent intent = new Intent();
        intent.setAction(PREF);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
        // stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The "ACTION" extra is the only thing that tells start apart from stop, since both send
        // the same action.
        intent.putExtra("ACTION", "start");
        _context.sendBroadcast(intent);
    }

    public static void stopNVRServer( Context _context){
        final Intent intent = new Intent();
        intent.setAction(PREF);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("ACTION", "stop");
        _context.sendBroadcast(intent);
    }
    
    /*
            PUBLIC FUNCTIONS
    */
    public static int Get_DeviceAmount(){
        // Counts the list returned by m_pSDK on every call. It keeps no cached count.
        return m_pSDK.Get_DeviceArrayList().size();
    }

    public static ArrayList<CameraNode_Info> Get_DeviceArrayList(){
        return m_pSDK.Get_DeviceArrayList();
    }


    public static String Get_OAUTH_URL(){
        return m_pSDK.Get_OAUTH_URL();
    }
    public static boolean Is_Authorized(){
        return m_pSDK.Authorized();
    }

    public static void SAVECODE(String CODE){
        // Forwards the code to Verify_CODE, so the save and the verification happen inside the
        // SDK.
        m_pSDK.Verify_CODE(CODE);
    }
    public static void DO_QueryCamera(){
        m_pSDK.Do_QueryCamera();
    }

    public static ProcessingThread.ENUM_THREADSTATE Get_ProcessingState(ProcessingThread.ENUM_THREADTYPE TYPE){
        return m_pSDK.Get_ProcessingState(TYPE);
    }

    public static void DO_Terminate_OnWorking_Job(ProcessingThread.ENUM_THREADTYPE TYPE){
        m_pSDK.Do_Terminating_Task(TYPE);
    }

    public static void DO_Terminate_Time_Out(ProcessingThread.ENUM_THREADTYPE TYPE){
        // Forwards to the timeout variant, which is a separate SDK call from Do_Terminating_Task.
        m_pSDK.DO_Terminating_TimeOut(TYPE);
    }



    public static void DO_YouTube_SendRTMP(int pos){
        m_pSDK.Do_YouTube_SendRTMP(pos);
    }

    public static void DO_Init_YouTube(int pos, YouTube_Parameter info){
        m_pSDK.Do_YouTube_Init_LiveShow(pos, info);
    }

    public static void DO_Active_YouTube(int pos){
        m_pSDK.Do_YouTube_Active_LiveShow(pos);
    }

    public static void DO_Query_YouTube(int which) {
        m_pSDK.Do_YouTube_Query_LiveShow(which);
    }

    public static void DO_Stop_YouTube(int which){
        m_pSDK.Do_YouTube_Stop_LiveShow(which);
    }

    public static YouTube_Parameter Get_YouTube_QueryResult(int pos){
        return m_pSDK.Get_YouTube_QueryResult(pos);
    }

    /**
     * Limits input by encoded bytes in the default charset (UTF-8 on Android), not by characters.
     * With MAX_EN 10 and dest "abcdefgh" (8 bytes), typing "中" (3 bytes) makes 11, so it is
     * refused.
     */
    public static class NameLengthFilter implements InputFilter{
        int MAX_EN ;
        public NameLengthFilter(int mAX_EN){
            MAX_EN = mAX_EN;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The selected bytes dest[dstart, dend) are replaced, so they are not counted.
            int destCount = dest.toString().getBytes().length - dest.subSequence(dstart, dend).toString().getBytes().length;
            int sourceCount = source.toString().getBytes().length;
            // Returning "" rejects the whole insertion rather than truncating it. Returning source
            // accepts it unchanged.
            if(destCount + sourceCount > MAX_EN)    return "";
            else return source;
        }
    }

    public static void DO_Relink(){
        // Forwards straight to Do_Relink; no local state changes here.
        m_pSDK.Do_Relink();
    }
}
