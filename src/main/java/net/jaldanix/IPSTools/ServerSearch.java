/*
 * Finds servers over UDP. UDP_ServerSearch sends one message to a host or to its /24 broadcast
 * address and gathers the replies for up to three seconds into one string. ParseSrcResult then
 * splits that string into separate UniMSG documents for a SAX handler. stopSearching, called from
 * another thread, ends a running search early.
 */
package net.jaldanix.IPSTools;

import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import android.net.wifi.WifiManager;
import android.util.Log;

public class ServerSearch
{
	private static final String TAG = "ServerSearch";
	private static final int SEARCH_TIMEOUT = 3000;
	private static final int RECEIVE_SLICE = 300;

	private boolean m_bSearchOne = false;
	private volatile boolean m_bStop = false;
	private DatagramSocket m_socket = null;

	public void searchOneServer(boolean one)
	{
		m_bSearchOne = one;
	}

	public void stopSearching()
	{
		m_bStop = true;
		// The socket is copied first because the searching thread sets m_socket to null when it
		// finishes; closing it makes a blocked receive throw, which ends the search.
		DatagramSocket s = m_socket;
		if (s != null)
		{
			s.close();
		}
	}

	public String UDP_ServerSearch(WifiManager wm, String ip, int port, String msg)
	{
		StringBuilder result = new StringBuilder();
		m_bStop = false;
		DatagramSocket socket = null;
		try
		{
			String target = m_bSearchOne ? ip : BroadcastAddress(ip);
			socket = new DatagramSocket();
			m_socket = socket;
			socket.setBroadcast(true);
			// Each receive waits at most 300 ms, so the stop flag and the 3000 ms deadline are
			// checked again several times a second.
			socket.setSoTimeout(RECEIVE_SLICE);
			byte[] data = msg.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(target), port));
			Log.i(TAG, "sent to " + target + ":" + port);

			byte[] buf = new byte[8192];
			long end = System.currentTimeMillis() + SEARCH_TIMEOUT;
			while (!m_bStop && System.currentTimeMillis() < end)
			{
				DatagramPacket reply = new DatagramPacket(buf, buf.length);
				try
				{
					socket.receive(reply);
				}
				catch (SocketTimeoutException e)
				{
					continue;
				}
				// A datagram longer than the 8192-byte buffer arrives truncated.
				String text = new String(reply.getData(), 0, reply.getLength(), "UTF-8");
				Log.d(TAG, "reply from " + reply.getAddress().getHostAddress() + ": " + text);
				result.append(text);
				if (m_bSearchOne)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Errors caused by stopSearching closing the socket are not logged.
			if (!m_bStop)
			{
				Log.e(TAG, "UDP_ServerSearch error=" + e.getMessage());
			}
		}
		finally
		{
			m_socket = null;
			if (socket != null)
			{
				socket.close();
			}
		}
		return result.toString();
	}

	public void ParseSrcResult(ContentHandler handler, String replies)
	{
		if (replies == null)
		{
			return;
		}
		// Splitting removes the closing tag, so it is added back:
		// "<UniMSG>a</UniMSG><UniMSG>b</UniMSG>" becomes two documents, and a trailing piece
		// without "<UniMSG" is skipped.
		String[] parts = replies.split("</UniMSG>");
		for (String part : parts)
		{
			if (!part.contains("<UniMSG"))
			{
				continue;
			}
			try
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(part.trim() + "</UniMSG>")));
			}
			catch (Exception e)
			{
				Log.e(TAG, "ParseSrcResult error=" + e.getMessage());
			}
		}
	}

	private static String BroadcastAddress(String ip)
	{
		String[] p = ip.trim().split("\\.");
		if (p.length != 4)
		{
			return ip;
		}
		if (p[0].equals("127"))
		{
			return "127.255.255.255";
		}
		return p[0] + "." + p[1] + "." + p[2] + ".255";
	}
}
