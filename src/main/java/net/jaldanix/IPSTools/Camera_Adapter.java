/*
 * Lists cameras, one row per CameraDetailInfo with name, IP and delete and modify buttons, and
 * sends delete and edit requests through Common.m_pSDK. getView inflates each position's row once
 * and caches it in PosViewMap, then rebinds the text and listeners on every call. Delete and
 * modify both show m_progressDialogLoading, run the SDK call on a new thread and post the result
 * string to handler, with what 1 for delete and 0 for update. handler runs on the thread that
 * built the adapter; it picks the message, reloads the device list on success and closes the
 * progress dialog.
 */
package net.jaldanix.IPSTools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;

public class Camera_Adapter extends BaseAdapter {

	Context context;
	List<CameraDetailInfo> camera_List;
	int ResourceId = 0; // 記錄定義的layout
	/**
	 * Row views keyed by list position; getView reuses the row cached for a position instead of
	 * convertView, so a position keeps its own view until notifyDataSetChanged clears the map.
	 */
	HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();

	View.OnTouchListener onTouchListener = null;
	/**
	 * Shared by the delete and update requests: it is shown before a request thread starts and
	 * dismissed in handler when that request's result arrives. Back can cancel it, a touch outside
	 * cannot.
	 */
	ProgressDialog m_progressDialogLoading;

	public Camera_Adapter(Context context, int textViewResourceId,
			List<CameraDetailInfo> objects, View.OnTouchListener _OnTouchListener) {
		this.context = context;
		ResourceId = textViewResourceId;
		camera_List = objects;
		this.onTouchListener = _OnTouchListener;
		m_progressDialogLoading = new ProgressDialog(context);
		m_progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialogLoading.setMessage(context
				.getString(R.string.lblSendindData) + "...");
		m_progressDialogLoading.setCanceledOnTouchOutside(false);
		m_progressDialogLoading.setCancelable(true);
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing first makes getView inflate a new row for every position after the data
		// changes, rather than reusing the rows built before.
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		cameraHolder holder;
		View row;

		final int _pos = position;

		// Only a position with no cached row inflates a new one; its three buttons all get the
		// touch listener given to the constructor, and convertView is never used.
		if (PosViewMap.get(position) == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(this.ResourceId, parent, false);
			holder = new cameraHolder();

			holder.cameraName = (TextView) row.findViewById(R.id.camera_name);
			holder.cameraIP = (TextView) row.findViewById(R.id.camera_ip);
			holder.btnDelete = (Button) row.findViewById(R.id.btnDelete);
			holder.btnModify = (Button) row.findViewById(R.id.btnModify);
			holder.btnAddDevice = (Button) row.findViewById(R.id.btnAddRTSP);

			holder.btnDelete.setOnTouchListener(onTouchListener);
			holder.btnModify.setOnTouchListener(onTouchListener);
			holder.btnAddDevice.setOnTouchListener(onTouchListener);

			holder.listposition = position;
			PosViewMap.put(position, row);
			row.setTag(holder);
		} else {
			row = PosViewMap.get(position);
			holder = (cameraHolder) row.getTag();
		}

		CameraDetailInfo detailInfo = getItem(position);
		// An entry whose DeviceName and NetworkIP are both empty is a placeholder: at position 0
		// it shows the no-camera text and advice, at any other position blank text, and in both
		// cases all buttons are hidden.
		if (detailInfo.DeviceName.equals("")
				&& detailInfo.NetworkIP.equals("")) {
			if (position == 0) {
				holder.cameraName.setText(R.string.lblNoCamera);
				holder.cameraIP.setText(R.string.lblNoCamera2_advice);
			} else {
				holder.cameraName.setText("");
				holder.cameraIP.setText("");
			}

			holder.btnDelete.setVisibility(View.GONE);
			holder.btnModify.setVisibility(View.GONE);
			holder.btnAddDevice.setVisibility(View.GONE);
		} else {
			// The recording label is added unless SchdRecordMethod is "0" or DeviceKey is "601";
			// for example method "1" with any other key shows the name, a space, then the
			// lblRecoding text.
			if (detailInfo.SchdRecordMethod.equals("0")
					|| detailInfo.DeviceKey.equals("601"))
				holder.cameraName.setText(detailInfo.DeviceName);
			else
				holder.cameraName.setText(detailInfo.DeviceName + " "
						+ context.getString(R.string.lblRecoding));

			holder.cameraIP.setText(detailInfo.NetworkIP);

			holder.btnDelete.setVisibility(View.VISIBLE);

			// Entries with DeviceKey "601" get no modify button, so the edit dialog cannot be
			// opened for them from this row.
			if (detailInfo.DeviceKey.equals("601"))
				holder.btnModify.setVisibility(View.GONE);
			else
				holder.btnModify.setVisibility(View.VISIBLE);
			holder.btnAddDevice.setVisibility(View.GONE);
		}

		// Click listeners are set again on every getView call, so a cached row always carries
		// listeners that read the item at _pos.
		holder.btnAddDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddDevice.class);
				context.startActivity(intent);
			}
		});

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The item is fetched at click time through _pos, so the delete acts on whatever
				// camera holds that position when OK is pressed.
				final CameraDetailInfo detailInfo_temp = getItem(_pos);
				AlertDialog.Builder about = new AlertDialog.Builder(context);
				about.setIcon(android.R.drawable.ic_dialog_info);
				about.setTitle(R.string.cInformation);
				about.setMessage(R.string.lblDeleteCameraConfirm);
				about.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The guard keeps a second show call off a dialog that is already
								// visible.
								if (!m_progressDialogLoading.isShowing())
									m_progressDialogLoading.show();

								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										String res;

										// DeviceKey "601" copies OID into DeviceOID and calls
										// DeleteDevice with "102"; otherwise DeviceNode "1" calls
										// DeleteDevice with "321", and any other node calls
										// DeleteVideo.
										if (detailInfo_temp.DeviceKey
												.equals("601"))
										{
											detailInfo_temp.DeviceOID = detailInfo_temp.OID;
											res = Common.m_pSDK.DeleteDevice(
													detailInfo_temp, "102");
										} else {
											if (detailInfo_temp.DeviceNode
													.equals("1"))
											{
												res = Common.m_pSDK
														.DeleteDevice(
																detailInfo_temp,
																"321");
											} else {
												res = Common.m_pSDK
														.DeleteVideo(detailInfo_temp);
											}
										}

										// The SDK call blocks this worker thread; the result
										// string goes back through handler, with what 1 marking it
										// as a delete result.
										Message msg = handler.obtainMessage();
										msg.obj = res;
										msg.what = 1;
										handler.sendMessage(msg);
									}
								});
								thread.start();
							}
						});

				about.setNegativeButton(android.R.string.cancel, null).show();
			}
		});

		holder.btnModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("CameraAdapter", "Modify Click.");
				LayoutInflater inflater = LayoutInflater.from(context);
				View alertview = inflater.inflate(R.layout.edit_camera, null);

				final EditText cameraName;
				final CheckBox chk_recodeVideo;

				TextView txt_notify;
				TextView txt_video_R, txt_video_D, txt_video_L;

				final Spinner spn_encode_R, spn_encode_D, spn_encode_L;
				final Spinner spn_resolution_R, spn_resolution_D,
						spn_resolution_L;

				cameraName = (EditText) alertview
						.findViewById(R.id.txt_cameraName);
				chk_recodeVideo = (CheckBox) alertview
						.findViewById(R.id.chk_videoRecoding);

				txt_notify = (TextView) alertview
						.findViewById(R.id.txt_notify_no_storage_device);
				txt_video_R = (TextView) alertview
						.findViewById(R.id.R_video_txt);
				txt_video_D = (TextView) alertview
						.findViewById(R.id.D_video_txt);
				txt_video_L = (TextView) alertview
						.findViewById(R.id.L_video_txt);

				spn_encode_R = (Spinner) alertview
						.findViewById(R.id.record_v_type);
				spn_encode_D = (Spinner) alertview.findViewById(R.id.v_type);
				spn_encode_L = (Spinner) alertview
						.findViewById(R.id.v_mobile_type);

				spn_resolution_R = (Spinner) alertview
						.findViewById(R.id.record_v_resolution);
				spn_resolution_D = (Spinner) alertview
						.findViewById(R.id.v_resolution);
				spn_resolution_L = (Spinner) alertview
						.findViewById(R.id.v_mobile_resolution);

				final CameraDetailInfo detailInfo_temp = getItem(_pos);
				cameraName.setText(detailInfo_temp.DeviceName);
				// The checkbox is checked for any SchdRecordMethod other than "0".
				if (detailInfo_temp.SchdRecordMethod.equals("0"))
					chk_recodeVideo.setChecked(false);
				else
					chk_recodeVideo.setChecked(true);

				// Without storage the checkbox is disabled and the notice shown, but its checked
				// state is still sent to UpdateCamera.
				if (Common.storage_available) {
					chk_recodeVideo.setEnabled(true);
					txt_notify.setVisibility(View.GONE);
				} else {
					chk_recodeVideo.setEnabled(false);
					txt_notify.setVisibility(View.VISIBLE);
				}

				// An empty encode type hides that stream's label and both spinners; the save
				// handler then sends the camera's stored values for it instead of spinner
				// selections.
				if (detailInfo_temp.encodeType_R.equals("")) {
					txt_video_R.setVisibility(View.GONE);
					spn_encode_R.setVisibility(View.GONE);
					spn_resolution_R.setVisibility(View.GONE);
				}

				if (detailInfo_temp.encodeType_D.equals("")) {
					txt_video_D.setVisibility(View.GONE);
					spn_encode_D.setVisibility(View.GONE);
					spn_resolution_D.setVisibility(View.GONE);
				}

				if (detailInfo_temp.encodeType_L.equals("")) {
					txt_video_L.setVisibility(View.GONE);
					spn_encode_L.setVisibility(View.GONE);
					spn_resolution_L.setVisibility(View.GONE);
				}

				// encodeList is split on '#', and ResolutionList on ',' into one group per encode
				// entry in the same order, each group split on '#' below. For example encodeList
				// "A#B" with ResolutionList "r1#r2,r3" gives A the resolutions r1 and r2 and B
				// only r3.
				String[] encode_List = detailInfo_temp.encodeList.split("#");
				String[] resolution_List = detailInfo_temp.ResolutionList
						.split(",");

				ArrayAdapter<String> encode_adapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item,
						encode_List);

				final List<ArrayAdapter<String>> resolution_adapter = new ArrayList<ArrayAdapter<String>>();

				encode_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// One encode adapter is shared by all three encode spinners, so they offer the
				// same choices.
				spn_encode_R.setAdapter(encode_adapter);
				spn_encode_D.setAdapter(encode_adapter);
				spn_encode_L.setAdapter(encode_adapter);

				// Builds resolution adapter i from group i for each encode entry; when a stream's
				// stored encode type equals entry i, that stream's encode spinner selects i and
				// its resolution spinner gets adapter i.
				for (int i = 0; i < encode_List.length; i++) {
					ArrayAdapter<String> resolution_temp = new ArrayAdapter<String>(
							context, android.R.layout.simple_spinner_item,
							resolution_List[i].split("#"));
					resolution_temp
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					resolution_adapter.add(resolution_temp);

					if (detailInfo_temp.encodeType_R.equals(encode_List[i])) {
						spn_encode_R.setSelection(i);
						spn_resolution_R.setAdapter(resolution_adapter.get(i));
					}

					if (detailInfo_temp.encodeType_D.equals(encode_List[i])) {
						spn_encode_D.setSelection(i);
						spn_resolution_D.setAdapter(resolution_adapter.get(i));
					}

					if (detailInfo_temp.encodeType_L.equals(encode_List[i])) {
						spn_encode_L.setSelection(i);
						spn_resolution_L.setAdapter(resolution_adapter.get(i));
					}
				}

				// A new encode choice swaps in that type's resolution adapter, then steps the
				// selection through its items until one equals Resolution_R ignoring case; with no
				// match the last item stays selected. Android also calls this for the spinner's
				// starting selection, which is how the stored resolution gets preselected.
				spn_encode_R
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								spn_resolution_R.setAdapter(resolution_adapter
										.get(position));

								for (int i = 0; i < spn_resolution_R
										.getAdapter().getCount(); i++) {
									spn_resolution_R.setSelection(i);
									if (spn_resolution_R
											.getSelectedItem()
											.toString()
											.equalsIgnoreCase(
													detailInfo_temp.Resolution_R)) {
										break;
									}
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				// Same swap and search for the D stream, matched against Resolution_D.
				spn_encode_D
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								spn_resolution_D.setAdapter(resolution_adapter
										.get(position));

								for (int i = 0; i < spn_resolution_D
										.getAdapter().getCount(); i++) {
									spn_resolution_D.setSelection(i);
									if (spn_resolution_D
											.getSelectedItem()
											.toString()
											.equalsIgnoreCase(
													detailInfo_temp.Resolution_D)) {
										break;
									}
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				// Same swap and search for the L stream, matched against Resolution_L.
				spn_encode_L
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								spn_resolution_L.setAdapter(resolution_adapter
										.get(position));

								for (int i = 0; i < spn_resolution_L
										.getAdapter().getCount(); i++) {
									spn_resolution_L.setSelection(i);
									if (spn_resolution_L
											.getSelectedItem()
											.toString()
											.equalsIgnoreCase(
													detailInfo_temp.Resolution_L)) {
										break;
									}
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				final AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(
						context);
				settingAlertDialog.setView(alertview);
				settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
				settingAlertDialog.setTitle(R.string.lblCameraModify);
				settingAlertDialog.setCancelable(false);

				settingAlertDialog.setNegativeButton(android.R.string.cancel,
						null);

				// Placeholder listener; the real handling is attached to the button after show()
				settingAlertDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				// The positive button exists only after show, so create and show come before
				// getButton. A View.OnClickListener set on it replaces the dialog's own handling,
				// which keeps the dialog open when a check fails; it is closed with dismiss only
				// after a request starts.
				final AlertDialog alertDialog = settingAlertDialog.create();
				alertDialog.show();

				Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Checks run in order: empty name, then Common.isValid, then uniqueness.
						// Each failure shows its own info dialog and leaves the edit dialog open.
						if (cameraName.getText().toString().equals("")) {
							new AlertDialog.Builder(context)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.cInformation)
									.setMessage(R.string.lblUserIsBlank)
									.setPositiveButton(android.R.string.ok,
											null).show();
						} else {

							if (Common.isValid(cameraName.getText().toString())) {

								boolean name_exist = false;
								// The name is compared ignoring case with every camera; a match at
								// _pos itself is allowed, so saving under the camera's own name
								// passes.
								for (int i = 0; i < camera_List.size(); i++) {
									if (cameraName
											.getText()
											.toString()
											.equalsIgnoreCase(
													camera_List.get(i).DeviceName)) {

										if (i != _pos) {
											name_exist = true;
											break;
										}
									}
								}

								if (!name_exist) {
									if (!m_progressDialogLoading.isShowing())
										m_progressDialogLoading.show();

									// Builds
									// <UniMSG><R-VEncodeType>…</R-VEncodeType><R-VideoSize>…</R-VideoSize>…</UniMSG>
									// in R, D, L order from the spinners' current selections. A
									// hidden stream keeps the camera's own values.
									String StreamXML = make_tag_element(
											"R-VEncodeType", spn_encode_R
													.getVisibility() == View.GONE ? detailInfo_temp.encodeType_R
													: spn_encode_R.getSelectedItem()
													.toString());
									// Each value comes from the hidden test above: a hidden stream
									// sends the stored field, a visible one sends its spinner's
									// current selection.
									StreamXML += make_tag_element(
											"R-VideoSize", spn_resolution_R
													.getVisibility() == View.GONE ? detailInfo_temp.Resolution_R
													: spn_resolution_R.getSelectedItem()
													.toString());

									StreamXML += make_tag_element(
											"D-VEncodeType", spn_encode_D
													.getVisibility() == View.GONE ? detailInfo_temp.encodeType_D
													: spn_encode_D.getSelectedItem()
													.toString());
									StreamXML += make_tag_element(
											"D-VideoSize", spn_resolution_D
													.getVisibility() == View.GONE ? detailInfo_temp.Resolution_D
													: spn_resolution_D.getSelectedItem()
													.toString());

									StreamXML += make_tag_element(
											"L-VEncodeType", spn_encode_L
													.getVisibility() == View.GONE ? detailInfo_temp.encodeType_L
													: spn_encode_L.getSelectedItem()
													.toString());
									StreamXML += make_tag_element(
											"L-VideoSize", spn_resolution_L
													.getVisibility() == View.GONE ? detailInfo_temp.Resolution_L
													: spn_resolution_L.getSelectedItem()
													.toString());

									// Wrapping last puts the six elements inside one UniMSG
									// element.
									StreamXML = make_tag_element("UniMSG",
											StreamXML);

									// The XML is stored on the list item itself, and UpdateCamera
									// receives it through detailInfo_temp together with the new
									// name and the checkbox state.
									detailInfo_temp.StreamXML = StreamXML;

									Thread thread = new Thread(new Runnable() {

										@Override
										public void run() {
											String res = Common.m_pSDK
													.UpdateCamera(
															detailInfo_temp,
															cameraName
																	.getText()
																	.toString(),
															chk_recodeVideo
																	.isChecked());

											Message msg = handler
													.obtainMessage();
											msg.obj = res;
											// what 0 tells handler this result comes from an
											// update.
											msg.what = 0;
											handler.sendMessage(msg);
										}
									});
									thread.start();
									// The edit dialog closes as soon as the thread starts; the
									// progress dialog stays until handler gets the result.
									alertDialog.dismiss();
								} else {
									new AlertDialog.Builder(context)
											.setTitle(R.string.cInformation)
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setMessage(
													R.string.lblDeviceNameExist)
											.setPositiveButton(
													android.R.string.ok, null)
											.show();
								}
							} else {
								new AlertDialog.Builder(context)
										.setTitle(R.string.cInformation)
										.setIcon(
												android.R.drawable.ic_dialog_info)
										.setMessage(
												R.string.lblContainSpecialCharacter)
										.setPositiveButton(
												android.R.string.ok, null)
										.show();
							}
						}
					}
				});
			}
		});

		return row;
	}

	@Override
	public int getCount() {
		return camera_List.size();
	}

	@Override
	public CameraDetailInfo getItem(int position) {
		// Returns the list's own object, so changes made to it here, such as DeviceOID and
		// StreamXML, land on the shared list entry.
		return camera_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A result counts as success only if it equals "<unimsg></unimsg>" ignoring case; any other
	 * string is a failure. what picks the message: 0 for update, 1 for delete.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			String showResule = "";

			Log.i("Camera", "Update Result = " + res);
			if (res.equalsIgnoreCase("<unimsg></unimsg>")) {
				if (msg.what == 0)
					showResule = context.getString(R.string.lblUpdateSuccess);
				else if (msg.what == 1)
					showResule = context
							.getString(R.string.lblDeleteCameraSuccess);

				// On success the SDK device array is emptied and reloaded, so the list can reflect
				// the change. The load waits on the server, so it runs off the UI thread.
				Common.m_pSDK.m_DeviceDetailArray.clear();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Common.m_pSDK.LoadDeviceList();
					}
				}).start();
			} else {
				if (msg.what == 0)
					showResule = context.getString(R.string.lblUpdateFailed);
				else if (msg.what == 1)
					showResule = context
							.getString(R.string.lblDeleteCameraFailed);
			}

			// The progress dialog is closed whether the request succeeded or failed.
			if (m_progressDialogLoading.isShowing())
				m_progressDialogLoading.dismiss();

			// The result dialog is shown only while SettingsDevices.act_SettingsDevice is not
			// finishing.
			if (!SettingsDevices.act_SettingsDevice.isFinishing())
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.menu_Device).setMessage(showResule)
						.setPositiveButton(android.R.string.ok, null).show();
		}
	};

	/**
	 * Stored as the row's tag, so a cached row is rebound without looking its views up again.
	 */
	public static class cameraHolder {
		TextView cameraName;
		TextView cameraIP;

		Button btnDelete;
		Button btnModify;

		Button btnAddDevice;

		int listposition;
	}

	/**
	 * Wraps the value unchanged in an opening and closing tag; for example "A" with "x" gives
	 * "<A>x</A>".
	 */
	private String make_tag_element(String _tag, String _element) {
		return "<" + _tag + ">" + _element + "</" + _tag + ">";
	}
}
