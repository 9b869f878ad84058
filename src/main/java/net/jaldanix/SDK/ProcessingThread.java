package net.jaldanix.SDK;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Worker for the camhub and YouTube jobs. This build does none of those jobs: run() ends every
 * type with FAIL and reports it through ProcessingThread_Handler, as the pollers expect.
 * The handler is created in run() on this thread's own Looper, so construction needs none.
 */
public class ProcessingThread extends Thread
{
	private static final String tag = "ProcessingThread";

	public enum ENUM_THREADTYPE
	{
		SearchServer,
		Login,
		QueryServer,
		UpdateServer,
		UpdatePWD,
		SearchCamera,
		AddCamera,
		DeleteCamera,
		UpdateCamera,
		QueryCamera,
		QueryRecord,
		Relink,
		PushRTMP,
		PushHLS,
		YouTube_Send_RTMP,
		YouTube_LiveShow_Query,
		YouTube_LiveShow_Prepare,
		Youtube_LiveShow_Active,
		Youtube_LiveShow_Stop,
		Youtube_QueryChannels,
		YouTube_DeleteChannel
	}

	public enum ENUM_THREADSTATE
	{
		IDLE,
		RUNNING,
		DONE,
		FINISH,
		FAIL,
		TIMEOUT,
		CANCELED
	}

	public volatile ENUM_THREADTYPE TYPE = null;
	public volatile ENUM_THREADSTATE STATE = ENUM_THREADSTATE.IDLE;
	private int m_nPosition = -1;
	private YouTube_Parameter m_Parameter = null;

	public ProcessingThread()
	{
	}

	public void setState(ENUM_THREADSTATE state)
	{
		STATE = state;
	}

	public void setType(ENUM_THREADTYPE type)
	{
		TYPE = type;
	}

	public void setContent(int pos)
	{
		m_nPosition = pos;
	}

	public void setContent(int pos, YouTube_Parameter info)
	{
		m_nPosition = pos;
		m_Parameter = info;
	}

	@Override
	public void run()
	{
		Log.i(tag, "job " + TYPE + " not available");
		if(STATE == ENUM_THREADSTATE.RUNNING)
		{
			STATE = ENUM_THREADSTATE.FAIL;
		}
		if(TYPE == null)
		{
			return;
		}
		Looper.prepare();
		ProcessingThread_Handler handler = new ProcessingThread_Handler();
		handler.SetThread(this);
		handler.CallBack_Handler.dispatchMessage(Message.obtain());
		Looper.myLooper().quit();
	}
}
