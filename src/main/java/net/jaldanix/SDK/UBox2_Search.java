/*
 * Broadcasts one UDP probe on a caller-supplied socket and, after a pause, posts a completion
 * message to the caller's Handler. The 52-byte probe starts with ASCII EPX9 followed by zeros and
 * goes to port 36; replies are not read here.
 */
package net.jaldanix.SDK;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UBox2_Search extends Thread {

	DatagramSocket udpskt;
	Handler udphandler;
	
	public UBox2_Search(DatagramSocket skt,Handler handler)
	{
		udpskt = skt;
		udphandler = handler;
	}
	
	@Override
	public void run()
	{
		Log.i("","UBox2_Search.run() started");
		//send "EPX9"
		InetAddress bip = null;
		Log.i("","UBox2_Search.run() getBroadcast");
		try {
			udpskt.setBroadcast(true);
			InetAddress ia = udpskt.getLocalAddress();
			if(ia != null)
			{
				udpskt.getLocalPort();
				Log.i("","searching...");
			}else
			{
				Log.i("","error, udpskt is not bound");
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
			
		
		Log.i("","UBox2_Search.run() getByAddress");
		try {
			// The target comes from the net.jaldanix.ubox2.address system property, defaulting to
			// the limited broadcast address; if lookup fails, bip stays null and no packet is
			// sent.
			bip = InetAddress.getByName(System.getProperty("net.jaldanix.ubox2.address", "255.255.255.255"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		int i;
		Log.i("","UBox2_Search.run() send broadcast");
		byte cmd[] = new byte[52];
		for(i=0; i<52; i++)
			cmd[i] = (byte)0;
		//cmd "EPX9"
		cmd[0] = (byte)'E'; cmd[1] = (byte)'P'; cmd[2] = (byte)'X'; cmd[3] = (byte)'9';
		if (bip != null) {
			DatagramPacket pkt = new DatagramPacket(cmd, cmd.length, bip, 36);
			for (i = 0; i < 1; i++) {
				try {
					udpskt.send(pkt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Posted with arg1 = 1 in every case, including when the lookup, the send or the 1.5 s
		// sleep failed, since each of those errors is only printed.
		Message msg = new Message();
		msg.arg1 = 1;
		udphandler.sendMessage(msg);
		Log.i("","UBox2_Search.run() done");
	}
}
