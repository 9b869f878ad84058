package net.jaldanix.IPSTools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Reader thread for the admin socket. Each chunk read is forwarded to the Handler as a String in
 * Message.obj. It sends "Disconnected" when the stream ends or the connection fails, and "Timeout"
 * after three timed-out reads in a row.
 */
public class muse_tcpListener extends Thread {
    Handler hdlr;
    
    /**
     * Static, so constructing any listener replaces the socket used by every instance.
     */
    static Socket adminskt;

	boolean start_to_receive = false;
	String file_path = "muse_temp.tdf";
	int filesize=0;
	long crc32 = 0;
	private int bytesRead;
    private int current;
    private BufferedOutputStream bufferedOutputStream;
    private FileOutputStream fileOutputStream;
    private boolean continue_receive = false;
    private byte[] mybytearray;
    
    Context context;
    

    public muse_tcpListener(Socket skt, Handler htl, Context ctx) {
        adminskt = skt;
        hdlr = htl;
        context = ctx;
    }
    
    // Called from this worker thread, which has no Looper, so the toast is shown on the main thread.
    void showToast(final String txt) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * true makes reads block with no timeout (SO timeout 0); false gives each read a 3000 ms
     * timeout. Takes effect on the next pass of the loop.
     */
    public void setReceive(boolean _b) {
    	start_to_receive = _b;
    }
    
    @Override
    public void run() {
    	
    	try {
			if (adminskt != null) adminskt.setSoTimeout(2000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
    	
    	if (adminskt != null) {
            // Start receiving from server.
            InputStream istrm = null;
            try {
                istrm = adminskt.getInputStream();
            } catch (IOException e) {
				e.printStackTrace();
                showToast(e.getMessage());
                return;
            }
            byte[] ibuf = new byte[4096];
            int ret, timeout = 0;
            // The loop ends on interrupt, end of stream or a failed connection; read timeouts
            // keep it running.
            while (!interrupted()) {
                try {
                    if (start_to_receive)
                    	adminskt.setSoTimeout(0);
                    else
                    	adminskt.setSoTimeout(3000);
                    
                    ret = istrm.read(ibuf);
                    // Any completed read resets the count of consecutive timeouts.
                    timeout = 0;
                    Log.d("TCP","start_to_receive = " + start_to_receive);
                	// Handle thread exit.
                    if (interrupted()) {
                    	Log.d("TCP","TCP interrupted!");
                        break;
                    }
                    
                    // File receiving is switched off; all data is passed on as text.
                    boolean bTmp = false;
                    if (ret > 0) {
                    	if (bTmp) {
	                    	Log.d("TCP","ret :" + ret);
	                    	Log.d("TCP","1 :" + filesize);
	                    	mybytearray = new byte[filesize];
	                    	Log.d("TCP","2 :" + file_path);	
	                    	Log.d("TCP","3");
	                    	fileOutputStream = context.openFileOutput( file_path ,Context.MODE_PRIVATE);
	                    	Log.d("TCP","4");
	                    	bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    		Log.d("MainAct","File path = " + file_path);
                    		System.out.println("Receiving...");
	        				/*             Receive first data packet                  		*/
	        				System.arraycopy(ibuf, 0, mybytearray, 0, ret);
	        				Log.d("TCP","5");
	        				current = ret;
	        				Log.d("TCP","6");
		                    // loop read the remaining packets
		                    while ( (current < filesize)) {
		                    	Log.d("TCP","currnet = " + current);
		                    	Log.d("TCP","filesize = " + filesize);
		                        	              
			        			continue_receive = true;
			        			adminskt.setSoTimeout(0);
			        			Log.d("TCP","continue_receive = " + continue_receive);
			        			bytesRead = istrm.read(ibuf);
			        			System.arraycopy(ibuf, 0, mybytearray, current, bytesRead);
			        			Log.d("TCP","7 :filesize =" + filesize);
			        				        			
				                if (bytesRead >= 0 ) {
				                	Log.d("TCP","8");
				                	current += bytesRead;
				                	Log.d("TCP","9 : current = " + current);
				                }
							}        		                
		
			                /* Finished receiving file */
		                    if (current == filesize) {
		                    	Log.d("TCP","Receive over!!");
					            bufferedOutputStream.write(mybytearray, 0, current);
					            bufferedOutputStream.flush();
					            bufferedOutputStream.close();
					            fileOutputStream.close();
					            adminskt.setSoTimeout(3000);
				            	start_to_receive = false;
				            	continue_receive = false;            	
				            			            	            
				            	String str = new String("RECEIVE_OVER");
				            	Message msg = new Message();
				            	msg.obj = str;
				            	hdlr.sendMessage(msg);
		                    }
                    	}
                    	else {
                        	// Decoded with the platform default charset. One message carries at
                        	// most 4096 bytes, and data split across reads arrives as separate
                        	// strings.
                        	String str = new String(ibuf, 0, ret);
                        	Message msg = new Message();
                        	Log.d("TCP","receive str= " + str);
                            msg.obj = str;
                            hdlr.sendMessage(msg);
                    	}
                    } else if (ret == -1) {
                    	String str = new String("Disconnected");
                    	Message msg = new Message();
                        msg.obj = str;
                        hdlr.sendMessage(msg);
                        
                        break;	// Thread exit.
                    }
                } catch (IOException e) {
					e.printStackTrace();
					// A reset or closed socket fails every read: report it as a disconnect and end.
					if (!(e instanceof SocketTimeoutException)) {
						Message msg = new Message();
						msg.obj = "Disconnected";
						hdlr.sendMessage(msg);
						break;	// Thread exit.
					}
					if (start_to_receive) {
	                	Log.d("TCP","Time out when receive file.");
					}
					else {
						Log.d("TCP","Just time out.");
					}
                    // Report a timeout after three consecutive timed-out reads.
                    timeout++;
                    if (timeout > 2) {
                        timeout = 0;
                        String str = new String("Timeout");
                        Log.d("TCP","Sending time out message.");
                        Message msg = new Message();
                        msg.obj = str;
                        hdlr.sendMessage(msg);
                    }
                } catch (Exception e) {
					e.printStackTrace();
                }
            } // End of while loop.
        } // Null socket.
        else
        	showToast("Null socket!");
    }
}
