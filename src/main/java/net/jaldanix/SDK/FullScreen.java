/*
 * Draws decoded video frames onto one of two SurfaceViews, a software view and a hardware-display
 * view, and acts as a SurfaceHolder by forwarding most holder calls to whichever holder is
 * current. Init must run first to bind both views and pick the software holder. SetVisible later
 * switches the current holder and shows one view. OnVideoDecode turns each RGB_565 frame into a
 * bitmap and letterboxes it onto the surface over black. It can also add an FPS overlay read from
 * the source PlayView.
 */
package net.jaldanix.SDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

public class FullScreen implements SurfaceHolder {

	public static final String tag = "FullScreen";
	/**
	 * Holder that drawing and the forwarded SurfaceHolder calls go to; Init sets it to the
	 * software view's holder and SetVisible reassigns it.
	 */
	private SurfaceHolder m_SurfHolder = null;
	private SurfaceView m_pSurface = null,m_pSurfaceHW = null;
	private PlayView m_pPlayView = null;
	/**
	 * Bitmap of the last frame; each OnVideoDecode call recycles it and replaces it.
	 */
	private Bitmap mBitmap = null;
	private SDKInterface m_pMain = null;

	public FullScreen(SDKInterface pMain) {
		m_pMain = pMain ;
	}
	/**
	 * Must be called before any drawing or holder call, since the views and holder start null;
	 * both views start hidden.
	 */
	public void Init(SurfaceView pSurface,SurfaceView pSurfaceHW) {
		m_pSurface = pSurface;
		m_pSurfaceHW = pSurfaceHW;
		m_pSurface.setVisibility(View.GONE);
		m_pSurfaceHW.setVisibility(View.GONE);
		m_SurfHolder = m_pSurface.getHolder();
	}
	
    public void SetSourcePlayView(PlayView p)
    {
        m_pPlayView = p;
    }

	/**
	 * The frame is read as RGB_565, two bytes per pixel, so it must hold at least w*h*2 bytes for
	 * copyPixelsFromBuffer.
	 */
	public void OnVideoDecode( byte[] frame, int size, int w, int h ) 
	{
		if(null != mBitmap && !mBitmap.isRecycled())
				mBitmap.recycle();

		mBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );

		int ww = 0, hh = 0, lll = 0, ttt = 0;
		ww = m_pSurface.getWidth();
		hh = m_pSurface.getHeight();
		int www = ww, hhh = hh;

		// The axis with the larger ratio limits the fit. Example: a 640x480 frame on a 1280x600
		// surface gives w_ratio 0.5 and h_ratio 0.8, so the else branch fits the height: www =
		// 640/0.8 = 800, lll = (1280-800)/2 = 240, and dst is (240,0,1040,600), leaving black bars
		// at the sides.
		float w_ratio = (float) w / ww;
		float h_ratio = (float) h / hh;
		
		//移动畫面位置
		if (w_ratio > h_ratio) {
			hhh = (int) (h / w_ratio); //抓原圖的相同比例高度
			ttt = (hh - hhh) / 2;	//框框y軸起點 

		} else {
			www = (int) (w / h_ratio);
			lll = (ww - www) / 2;   // 框框x軸起點
		}
		
		Rect dst = new Rect( lll, ttt, lll + www, ttt + hhh );
		
		Rect src = new Rect(0, 0, w, h);

		Rect old = new Rect(0, 0, ww, hh);
		// The whole surface is locked because the lockCanvas(Rect) overload below does not pass
		// its rectangle on; the black fill covers the bars outside dst.
		Canvas canvas = lockCanvas(old);
		if (canvas != null) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setAntiAlias(true);
			canvas.drawRect(0, 0, (float) ww, (float) hh, p);
			canvas.save();

			mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));

			if (mBitmap != null) {
				// Called with the frame's own size and no rotation, so the scale is 1 and the
				// result stays w by h, matching src.
				Bitmap bmp = gerZoomRotateBitmap(mBitmap,
						w, h, 0);
				if (bmp == null)
						Log.e(
								"FullScreen",
								"gerZoomRotateBitmap bmp == null");
				
				canvas.drawBitmap(bmp, src, dst, null);
			}

			// Overlay: a yellow box a quarter of the width and a tenth of the height in the
			// top-left corner, with red text of size hh/10 on a baseline at hh/11.
			if( m_pMain.m_bShowFPS )
			{
				Paint pTxt = new Paint( Paint.FAKE_BOLD_TEXT_FLAG);
				pTxt.setColor( Color.YELLOW );
				canvas.drawRect( new Rect( 0,0,ww/4,hh/10 ),pTxt );
				
				pTxt.setColor( Color.RED );
				pTxt.setTextSize( hh/10 );
				canvas.drawText( String.valueOf( m_pPlayView.m_nFPS) + "fps", 0, hh/11, pTxt );
			}
			canvas.restore(); 

			unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * Scales by the smaller of the width and height factors so the aspect ratio is kept, then
	 * rotates by rotate degrees. Example: 640x480 to 320x320 gives sw 0.5 and sh about 0.667, so
	 * both become 0.5 and the result is 320x240.
	 */
	public Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int newWidth, int newheight, int rotate)
	{
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		
		float sw = ((float)newWidth) / width;
		float sh = ((float)newheight) / height;
		
		if(sw > sh) sw = sh;
		else sh = sw;
		
		Matrix matrix = new Matrix();
		matrix.postScale( sw, sh ); // 長和寬放大縮小的比例
		matrix.postRotate( rotate ); //旋轉
		
		return Bitmap.createBitmap( bmpOrg, 0, 0, width, height, matrix, true );
	}
	
	/**
	 * Fills the current holder's whole surface with black; if the surface cannot be locked it logs
	 * and returns.
	 */
	void ClearDraw()
	{
		Canvas canvas = lockCanvas(null);
		if( canvas == null)
		{
			Log.e(tag, "ClearDraw canvas == null" );
			return;
		}
		
		
		canvas.drawColor( Color.BLACK);
		m_SurfHolder.unlockCanvasAndPost( canvas);
	}
	public void Release(){
		m_pSurface.destroyDrawingCache();
		ClearDraw();
	}
	
	/**
	 * The holder is switched first so that the No camera drawing and any later lockCanvas or
	 * callback calls go to the chosen view; hiding sets both views to GONE.
	 */
	public void SetVisible( boolean bVisilbe, boolean isHWDisplay)
	{
		if( isHWDisplay)
			m_SurfHolder = m_pSurfaceHW.getHolder();
		else
			m_SurfHolder = m_pSurface.getHolder();
		
		if (bVisilbe == true) {
			if(isHWDisplay){
				m_pSurface.setVisibility(View.GONE); // 畫面消失
				m_pSurfaceHW.setVisibility(View.VISIBLE); // 出現畫面
			}
			else{
				m_pSurface.setVisibility(View.VISIBLE); // 出現畫面
				m_pSurfaceHW.setVisibility(View.GONE); // 畫面消失
			}
		} else {
			m_pSurface.setVisibility(View.GONE); // 畫面消失
			m_pSurfaceHW.setVisibility(View.GONE);// 畫面消失
		}

		
		// 加上NO camera
		if( m_pPlayView != null && m_pPlayView.m_nInstance == -1 )
		{
			int ww = 0, hh = 0;
			ww = m_pSurface.getWidth();
			hh = m_pSurface.getHeight();
			Log.i(tag, "ww = " + ww );
			Log.i(tag, "hh = " + hh );
			
			Rect old = new Rect( 0, 0, ww, hh );
			Canvas canvas = lockCanvas( old );
			Log.i(tag, "canvas = " + canvas );
			if (canvas != null) 
			{
				Paint p = new Paint();
				p.setColor( Color.BLACK );
				p.setAntiAlias( true );
				canvas.drawRect( 0, 0, (float) ww, (float) hh, p );
				canvas.save();
				
				Paint pTxt = new Paint( Paint.FAKE_BOLD_TEXT_FLAG);
				pTxt.setColor( Color.WHITE );
				pTxt.setTextSize( hh/10 );
				canvas.drawText( "No camera", 0, hh/11, pTxt );
				
				canvas.restore(); 

				unlockCanvasAndPost(canvas);
			}	
		}
		
		
	}
	
	
	
	@Override
	public void addCallback(Callback callback) {
		m_SurfHolder.addCallback( callback );

	}

	@Override
	public Surface getSurface() {
		// Always the software view's surface, whichever holder SetVisible chose; getSurfaceHW
		// gives the other one.
		return m_pSurface.getHolder().getSurface();
	}
	public Surface getSurfaceHW() {
		return m_pSurfaceHW.getHolder().getSurface();
	}

	@Override
	public Rect getSurfaceFrame() {
		return m_SurfHolder.getSurfaceFrame();
	}

	@Override
	public boolean isCreating() {
		return m_SurfHolder.isCreating();
	}

	@Override
	public Canvas lockCanvas() {
		return m_SurfHolder.lockCanvas();
	}

	/**
	 * The dirty rectangle is not passed on, so the current holder's whole surface is locked.
	 */
	@Override
	public Canvas lockCanvas(Rect dirty) {
		return m_SurfHolder.lockCanvas();
	}

	@Override
	public void removeCallback(Callback callback) {
		m_SurfHolder.removeCallback( callback );
	}

	@Override
	public void setFixedSize(int width, int height) {
		m_SurfHolder.setFixedSize( width, height );

	}

	@Override
	public void setFormat(int format) {
		m_SurfHolder.setFormat( format );

	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
		m_SurfHolder.setKeepScreenOn( screenOn );

	}

	@Override
	public void setSizeFromLayout() {
		m_SurfHolder.setSizeFromLayout();
	}

	@Override
	public void setType(int type) {
		m_SurfHolder.setType( type );
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		m_SurfHolder.unlockCanvasAndPost( canvas );
	}

}
