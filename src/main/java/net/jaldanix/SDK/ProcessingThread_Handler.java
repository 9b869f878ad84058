package net.jaldanix.SDK;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Thread Handler for ProcessingThread（CallBack & Message）
 * 
 * 
 */
public class ProcessingThread_Handler extends Handler {
    /**
     * Must be set through SetThread before CallBack_Handler receives any message, because
     * handleMessage reads TYPE and STATE from it without a null check.
     */
    private ProcessingThread ProcessThread = null;

    /**
     * Set the Thread Content
     * 
     * @param thread Target Thread
     */
    protected void SetThread(ProcessingThread thread) {
        // Save the Handler of Thread
        ProcessThread = thread;

    }

    /**
     * CallBack Handler
     */
    protected Handler CallBack_Handler = new Handler() {

        // Msg is ignored. The outcome comes from the TYPE and STATE on the thread object, read
        // once at entry and then overwritten here.
        @Override
        public void handleMessage(Message Msg) {
            // Get Thread Status
            ProcessingThread.ENUM_THREADTYPE TYPE = ProcessThread.TYPE;
            ProcessingThread.ENUM_THREADSTATE STATE = ProcessThread.STATE;

            // Log the thread type
            Log.i("CallBack Message", TYPE.name());

            // Do it due to the related Type
            switch (TYPE) {

            // DONE, FAIL and TIMEOUT each return with their own end state. Any other state ends
            // as FAIL.
            case SearchServer:                      // Search Server
                
                // Process by State
                switch (STATE){
                
                    case DONE:      // Finish
                        // Thread finished
                        ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FINISH;
                        return;
                    
                    case FAIL:      // Fail
                        // Thread failed
                        ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FAIL;
                        return;
                       
                    case TIMEOUT:   // Timeout
                        // Thread Timeout
                        ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.TIMEOUT;
                        return;
                }
                
                // Set to fail
                ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FAIL;
                break;
            // Same flow as SearchServer, with LoginStatus written alongside. A TIMEOUT is kept
            // in both STATE and LoginStatus. This case and SearchServer never interrupt the
            // thread.
            case Login:

                // Process by State
                switch (STATE) {

                case DONE:      // Finish
                    // Thread finished
                    ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FINISH;
                    // Save Login Status
                    Common.m_pSDK.LoginStatus = SDKInterface.ENUM_LOGINSTATUS.SUCCESS;

                    return;

                case FAIL:      // Fail
                    // Thread failed
                    ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FAIL;
                    // Save Login Status
                    Common.m_pSDK.LoginStatus = SDKInterface.ENUM_LOGINSTATUS.FAIL;

                    return;

                case TIMEOUT:   // Timeout
                    // Thread Timeout
                    ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.TIMEOUT;
                    // Save Login Status
                    Common.m_pSDK.LoginStatus = SDKInterface.ENUM_LOGINSTATUS.TIMEOUT;

                    return;
                }

                // Set to fail
                ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FAIL;
                // Save Login Status
                Common.m_pSDK.LoginStatus = SDKInterface.ENUM_LOGINSTATUS.FAIL;

                break;
            // Every other known type goes through ExecStatus, which interrupts the thread as well
            // as recording the result.
            case QueryServer:
            	ExecStatus(STATE);
            	break;
            case UpdateServer:
            	ExecStatus(STATE);
            	break;
            case UpdatePWD:
            	ExecStatus(STATE);
            	break;
            case SearchCamera:
            	ExecStatus(STATE);
            	break;
            case AddCamera:
            	ExecStatus(STATE);
            	break;
            case DeleteCamera:
            	ExecStatus(STATE);
            	break;
            case UpdateCamera:
            	ExecStatus(STATE);
            	break;
            case QueryCamera:
            	ExecStatus(STATE);
            	break;
            case QueryRecord:
            	ExecStatus(STATE);
            	break;	
            case Relink:
            	ExecStatus(STATE);
            	break;
            case PushRTMP:
            	ExecStatus(STATE);
            	break;
            case PushHLS:
            	ExecStatus(STATE); 
            	break;
            case YouTube_Send_RTMP:
            	ExecStatus(STATE);
            	break;
                
            case YouTube_LiveShow_Query:
            	ExecStatus(STATE);
            	break;
                
            case YouTube_LiveShow_Prepare:
            	ExecStatus(STATE);
            	break;
                
            case Youtube_LiveShow_Active:
            	ExecStatus(STATE);
            	break;
                
            case Youtube_LiveShow_Stop:
            	ExecStatus(STATE);
            	break;
    		case Youtube_QueryChannels:
    			ExecStatus(STATE);
    			break;
    		case YouTube_DeleteChannel:
    			ExecStatus(STATE);
    			break;
            // Types not listed here leave STATE untouched and the thread running.
            default:
                break;
            }
        }
    };

    /**
     * Interrupts the thread before writing the final STATE. CANCELED is preserved only here. Any
     * state not listed below is recorded as FAIL.
     */
    private void ExecStatus(ProcessingThread.ENUM_THREADSTATE STATE){
    	switch (STATE){
        
        case DONE:      // Finish
            // Thread finished
        	ProcessThread.interrupt();
            ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FINISH;
            break;
        
        case FAIL:      // Fail
            // Thread failed
        	ProcessThread.interrupt();
            ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FAIL;
            break;
           
        case TIMEOUT:   // Timeout
            // Thread Timeout
        	ProcessThread.interrupt();
            ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.TIMEOUT;
            break;
      
        case CANCELED:   // Cancel
            // Thread Cancel
        	ProcessThread.interrupt();
            ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.CANCELED;
            break;
            
        default:
            // Thread failed
        	ProcessThread.interrupt();
            ProcessThread.STATE = ProcessingThread.ENUM_THREADSTATE.FAIL;
    	}
    }

} // End of class
