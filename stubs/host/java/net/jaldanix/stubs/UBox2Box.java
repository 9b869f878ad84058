// Stand-in for a UBox2 I/O box on the network (a device: plain stand-in). It listens on UDP port 36 (all
// local addresses, so probes sent to 127.0.0.1 reach it) and answers each probe to the sender's address and
// port with a 52-byte datagram: "EPX9", then the box's IPv4 address in bytes 4..7. The box's address is
// 127.0.0.2 (a loopback address), so it is not the UBox2 the site already holds at 127.0.0.1.
package net.jaldanix.stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UBox2Box
{
	public static final int PORT = 36;
	public static final String ADDRESS = "127.0.0.2";
	/** Probes received, for tests. */
	public static volatile int s_probes = 0;
	private static DatagramSocket s_udp;

	/** Starts the box once; later calls do nothing. */
	public static synchronized void start() throws Exception
	{
		if (s_udp != null)
			return;
		s_udp = UEServer.udpSocket("UBox2Box", PORT);
		Thread t = new Thread(UBox2Box::loop, "UBox2Box");
		t.setDaemon(true);
		t.start();
	}

	private static void loop()
	{
		byte[] buf = new byte[64];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s_udp.receive(p);
				if (p.getLength() < 4 || buf[0] != 'E' || buf[1] != 'P' || buf[2] != 'X' || buf[3] != '9')
					continue;
				s_probes++;
				byte[] out = new byte[52];
				out[0] = 'E';
				out[1] = 'P';
				out[2] = 'X';
				out[3] = '9';
				System.arraycopy(InetAddress.getByName(ADDRESS).getAddress(), 0, out, 4, 4);
				s_udp.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
			}
			catch (Exception e)
			{
				if (s_udp.isClosed())
					return;
			}
		}
	}
}
