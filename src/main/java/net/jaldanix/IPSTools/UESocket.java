package net.jaldanix.IPSTools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Connects over TCP to the given host and port, then publishes each chunk of received bytes as
 * progress. It stops at end of stream, on a failure or on cancel, and then closes the connection.
 */
public class UESocket extends AsyncTask<Void, byte[], Boolean> {
	private Socket mSocket = null;
	private OutputStream out_stream;
	private InputStream in_stream;
	private String target_IP;
	private String target_port;
	private String TAG = "UESocket";
	
	public UESocket(String _ipAddress, String _port) {
		target_IP = _ipAddress;
		target_port = _port;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// The port string is parsed here. A non-numeric port throws NumberFormatException,
			// which is caught below, and the task returns null.
			SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(target_IP), Integer.valueOf(target_port));
			mSocket = new Socket();
			// The connect attempt times out after 5000 ms.
			mSocket.connect(socketAddress, 5000);
			
			if(mSocket.isConnected()){
				in_stream = mSocket.getInputStream();
				out_stream = mSocket.getOutputStream();
			} else {
				
				return null;
			}
			
			int readCount = 0; // Read byte count
			byte[] data = new byte[1024];
			// Blocks until data arrives. Each read returns at most 1024 bytes.
			readCount = in_stream.read(data, 0, 1024);
			Log.i(TAG, "nis read something."+readCount);
			
			// Cancellation is checked only between reads, so a blocked read keeps the loop
			// waiting.
			while (readCount != -1 && !this.isCancelled()) {
				
				// Exactly readCount bytes are copied because data is overwritten by the next read
				// while the published array may still be in use.
				byte[] tempdata = new byte[readCount];
				System.arraycopy(data, 0, tempdata, 0, readCount);
				
				Log.d(TAG, "receive : "+tempdata.toString());
				publishProgress(tempdata);
				
				Log.i(TAG, "Received.");
				readCount = in_stream.read(data, 0, 1024);
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The connection ends with the task, whether the remote side closed it or it failed.
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(byte[]... values) {
		super.onProgressUpdate(values);
	}
	
	@Override protected void onCancelled() {
		try {
			// A task cancelled before doInBackground ran has no socket.
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSocket = null;
		super.onCancelled();
    }
	
	/**
	 * Each call starts its own thread, so writes from separate calls have no fixed order. The
	 * return value only says a write thread was started on a connected socket. Write errors are
	 * only printed.
	 */
	public boolean sendMessage(final byte[] byteMsg){
		
		Log.d(TAG, "send command");
		
		boolean isSent = false;
		// mSocket stays null until doInBackground creates it and is set to null again in
		// onCancelled; out_stream stays null until the connect has succeeded.
		if(mSocket!=null && out_stream!=null && !mSocket.isClosed()){
				
				final Runnable runnable = new Runnable() {
					public void run() {
						try {
							
							out_stream.write(byteMsg);
							out_stream.flush();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				Thread thread = new Thread(runnable);
				thread.start();
				isSent = true;
				
		} else {
			Log.e(TAG, " Cannot send message. Socket is closed.");
		}
		
		return isSent;
	}
	
}
