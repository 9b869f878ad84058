// Stand-in for the Athena gateway's UniTask native library (athena_libUniTask's natives), as a
// Robolectric shadow. Submit sends the message to the gateway at ip:port by HTTP POST and returns
// the reply one char per byte, as the native did; MD5 is MD5 in lower-case hex.
package net.jaldanix.stubs;

import net.jaldanix.IPSTools.athena_libUniTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(athena_libUniTask.class)
public class ShadowAthenaLibUniTask
{
	@Implementation
	protected void CreateUniTask(int taskType)
	{
	}

	@Implementation
	protected void ReleaseUniTask()
	{
	}

	@Implementation
	protected String Submit(String targetip, String command, int nPort)
	{
		return ShadowLibUniTask.post(targetip, nPort, command);
	}

	@Implementation
	protected String MD5(String source)
	{
		return ShadowLibUniTask.md5(source);
	}
}
