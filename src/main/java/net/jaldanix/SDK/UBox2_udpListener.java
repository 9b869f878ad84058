/*
 * Runs a background thread that listens on a caller-supplied UDP socket for broadcasts, reads an
 * IPv4 address from bytes 4 to 7 of each datagram and posts it as a dotted string in a Message to
 * the given Handler. The loop runs until the thread is interrupted. A 5-second receive timeout
 * lets it recheck the interrupt flag even when no packets arrive, and broadcast mode is switched
 * off again on exit.
 */
package net.jaldanix.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Locale;

public class UBox2_udpListener extends Thread 
{
	DatagramSocket udpskt;
	Handler udpHandler;
	Context context;
	
	public UBox2_udpListener(DatagramSocket skt, Handler hdl, Context cxt)
	{
		udpskt = skt;
		udpHandler = hdl;
		context = cxt;
	}
	
	public void showToast(String toast)
	{
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void run()
	{
		Log.d("", "UBox2_udpListener started");
	    DatagramSocket lsnskt = udpskt; 
	    // Datagrams longer than 52 bytes are cut to fit this buffer.
	    byte[] ibuf=new byte[52];
	    DatagramPacket pack=new DatagramPacket(ibuf, ibuf.length);
	    try
	    {
	    	lsnskt.setBroadcast(true);
	    	lsnskt.setSoTimeout(5000);
	    }
	    catch(SocketException e)
	    {
	    	Log.i("", "UBox2_udpListener lsnskt preparation error, msg=" + e.getMessage());
			e.printStackTrace();
	    }
	    
	    InetAddress ia = lsnskt.getLocalAddress();
	    if (ia!=null)
	    	lsnskt.getLocalPort();
	    Message msg = Message.obtain(); 
		msg.obj=new String("Thread: udp listener started");  					
		System.out.printf("%s\n",(String)msg.obj);
	    while(!interrupted())
		{
	    	try 
			{
	    		// Blocks for up to 5 seconds; a timeout surfaces as an IOException, is logged
	    		// below, and the loop goes round again.
	    		lsnskt.receive(pack);	
	    		
	    		Message msg1 = udpHandler.obtainMessage();
	    		byte[] data = pack.getData();
	    		// bytes 4..7 of the broadcast carry the device's IPv4 address
	    		int b1 = (0xFF & ((int)data[4]));
	    		int b2 = (0xFF & ((int)data[5]));
	    		int b3 = (0xFF & ((int)data[6]));
	    		int b4 = (0xFF & ((int)data[7]));
	    		String strIP = String.format(Locale.US, "%d.%d.%d.%d", b1,b2,b3,b4);
	    		
	    		msg1.obj=strIP;
	    		byte[] bbuf = pack.getData();
			    String ostr = "";
			    for(int j=0;j<bbuf.length;j++)
			    {
			    	ostr += String.format(Locale.US, "%02x ", bbuf[j]);
			    }
			    
	    		udpHandler.sendMessage(msg1);
				sleep(100);
			} 
	    	catch (IOException e)
			{
	    		Log.i("", "UBox2_udpListener listening error, msg=" + e.getMessage());
				e.printStackTrace();
			} 
	    	catch (InterruptedException e) 
	    	{
				e.printStackTrace();
				// sleep clears the interrupt flag when it throws, so the flag is set again here
				// and the while check then ends the loop.
				interrupt();
			}
		}
	    try
	    {
	    	// The socket itself is not closed here; only broadcast is turned off.
	    	lsnskt.setBroadcast(false);
	    }
	    catch(SocketException e)
	    {
	    	Log.i("", "UBox2_udpListener lsnskt.setBroadcast(false) failed");
			e.printStackTrace();
	    }		    	
	    Log.d("", "UBox2_udpListener ended");
	}
}
