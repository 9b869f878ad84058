/*
 * Exposes a native library to Java through instance methods declared native and synchronized, so
 * calls on one instance run one at a time and hold the object's monitor for the whole native call.
 * The non-native methods are thin wrappers: Init and Release forward to CreateUniTask and
 * ReleaseUniTask, the two SubmitMsg overloads forward to Submit or SubmitHermes, and GetAlmEvent
 * forwards to GetEvent. The wrappers are not synchronized themselves; the lock is taken inside the
 * native call each one makes.
 */
package net.jaldanix.IPSTools;

/*
 * Java wrapper for the native UniTask library.
 */
public class athena_libUniTask {
	public static final String tag = "libUniTask";

	public synchronized native void CreateUniTask(int TaskType) ;

	public synchronized native void ReleaseUniTask();

	public synchronized native String Submit(String targetip, String command, int nPort);

	public synchronized native String GetType(String targetIP);

	public synchronized native String GetIPInfo(String targetIP);

	public synchronized native void ReConnect();

	// 登錄到 Hermes
	public synchronized native String SubmitHermes(String targetip, String command, int nPort,
			String username, String password,
			String uuid, String userid);

	public synchronized native String GetHermesLoginState(String guid);

	/**
	 * The Load methods each take one string and return a string, while the Save methods below take
	 * one string and return a boolean; what the strings hold is decided on the native side.
	 */
	public synchronized native String LoadSysTime(String szEncrypt);

	public synchronized native String LoadGateWayName(String szEncrypt);

	public synchronized native String LoadDeviceType(String szEncrypt);

	public synchronized native String LoadDevice(String szEncrypt);

	public synchronized native String LoadHostIP(String szEncrypt);

	// 立即取出事件資訊
	public synchronized native String GetEvent();

	public synchronized native void LoadingInterrupt();

	public synchronized native String LoadHermesInfo(String szEncrypt);

	public synchronized native String LoadONVIF(String szEncrypt);

	public synchronized native String LoadUPnPHercules(String szEncrypt);

	public synchronized native String LoadUPnPOnvif(String szEncrypt);

	public synchronized native String LoadUPnPJaldaNix(String szEncrypt);


	public synchronized native boolean SaveDevice(String szEncrypt);
	public synchronized native boolean SaveGateWayName(String szEncrypt);
	public synchronized native boolean SaveHermesInfo(String szEncrypt);
	public synchronized native boolean SaveHostIP(String szEncrypt);
	public synchronized native boolean SaveSysTime(String szEncrypt);
	

	public synchronized native boolean ChangePassword(String szEncrypt);
	public synchronized native boolean MaintainConfig(String szEncrypt);
	public synchronized native boolean MaintainConfigX(String szEncrypt);
	public synchronized native String MD5(String szEncrypt);
	public synchronized native String MD5PWD(String szEncrypt);


	public void Init(int TaskType) {
		CreateUniTask(TaskType);
	}

	public void Release() {
		ReleaseUniTask();
	}

	// 對指定目標送出 UCommand
	public String SubmitMsg(String IPAddr, String UCommand, int LocalPort) {
		// LocalPort reaches the native code as nPort unchanged, and the returned string is passed
		// back as is.
		return Submit(IPAddr, UCommand, LocalPort);
	}

	// 經由 Hermes 送出 UCommand
	public String SubmitMsg(String IPAddr, String UCommand, int HermesPort
			, String UserName, String PassWord		// 登入使用
			, String HermesID, String TargetID		// 指令目的
	) {
		// The arguments are reordered by name only: HermesID is passed as uuid and TargetID as
		// userid.
		return SubmitHermes(IPAddr, UCommand, HermesPort , UserName, PassWord , HermesID, TargetID);
	}

	public String GetAlmEvent() {
		return GetEvent();
	}

}
