/*
 * Callbacks to the app; PlayView.DoFoces calls OnFocesPlayView.
 */
package net.jaldanix.SDK;

public interface CallBackFun
{
	void OnGetDeviceList();
	void OnGetIOList();
	void OnFocesPlayView(CameraDetailInfo pDevice);
}
