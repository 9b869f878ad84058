// Stand-in for the VideoPlayer native library (libVideoPlayer's natives), as a Robolectric shadow.
package net.jaldanix.stubs;

import net.jaldanix.SDK.libVideoPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(libVideoPlayer.class)
public class ShadowLibVideoPlayer
{
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected void SDKInit(Object weakThis, boolean isHWCodecDecode)
	{
	}

	@Implementation
	protected void SDKCleanup()
	{
	}
}
