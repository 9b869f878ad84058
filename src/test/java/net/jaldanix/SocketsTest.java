package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.jaldanix.IPSTools.UESocket;
import net.jaldanix.IPSTools.muse_tcpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The socket classes, driven against a server socket on 127.0.0.1 (the app does not call them yet). */
@RunWith(RobolectricTestRunner.class)
public class SocketsTest
{
	@Test
	public void listenerPassesTextOnAndEndsWhenThePeerResets() throws Exception
	{
		// Port 0 lets the system pick a free port, and the backlog is 50; the socket is bound to
		// loopback only.
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")))
		{
			Socket socket = new Socket("127.0.0.1", server.getLocalPort());
			Socket peer = server.accept();
			List<Object> got = new ArrayList<Object>();
			Handler handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					got.add(msg.obj);
				}
			};
			muse_tcpListener listener = new muse_tcpListener(socket, handler, RuntimeEnvironment.getApplication());
			listener.start();
			peer.getOutputStream().write("hello".getBytes());
			assertTrue(TestSupport.waitFor(3000, () -> got.contains("hello")));
			// Linger on with a timeout of 0 makes close() reset the connection instead of closing
			// it normally, so the listener's read fails and the thread ends.
			peer.setSoLinger(true, 0);
			peer.close();
			// Waits at most 5 seconds for the listener thread to end.
			listener.join(5000);
			assertFalse(listener.isAlive());
			// Delivers the messages still queued on the main looper, including the disconnect
			// notice, before got is compared.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("hello", "Disconnected"), got);
		}
	}

	@Test
	public void listenerWithoutAConnectionToastsOnTheMainThread() throws Exception
	{
		// A new, unconnected Socket makes the listener fail at once; the toast must still be shown
		// through the main looper.
		muse_tcpListener listener = new muse_tcpListener(new Socket(), new Handler(Looper.getMainLooper()),
			RuntimeEnvironment.getApplication());
		listener.start();
		listener.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Socket is not connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void socketTaskCancelledBeforeItRunsEndsQuietly() throws Exception
	{
		List<Runnable> waiting = new ArrayList<Runnable>();
		UESocket task = new UESocket("127.0.0.1", "8000");
		// This executor only stores the task's runnable and never runs it, so cancel comes before
		// any background work.
		task.executeOnExecutor(waiting::add);
		task.cancel(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
	}

	@Test
	public void socketTaskSendsNothingWhileItIsStillConnecting() throws Exception
	{
		// Backlog of 1, and this server never accepts, so its queue fills.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// The server takes no more connections into its full queue, so a connect waits.
			List<Socket> queued = new ArrayList<Socket>();
			try
			{
				while (true)
				{
					Socket s = new Socket();
					queued.add(s);
					// Each connect that completes adds to the queue; the first one that times out
					// after 300 ms ends the loop, with the queue full.
					s.connect(server.getLocalSocketAddress(), 300);
				}
			}
			catch (SocketTimeoutException e)
			{
			}
			UESocket task = new UESocket("127.0.0.1", String.valueOf(server.getLocalPort()));
			task.execute();
			// For 2 seconds, while the task's connect waits, every sendMessage call must return
			// false.
			assertFalse(TestSupport.waitFor(2000, () -> task.sendMessage("hello".getBytes())));
			// Closing the queued sockets frees the server's queue before the server itself is
			// closed.
			for (Socket s : queued)
				s.close();
		}
	}
}
