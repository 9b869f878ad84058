/*
 * Builds a list of camera records from streamed SAX parsing of an XML document. characters()
 * gathers text into a buffer, and endElement() trims it and stores it in the matching field of one
 * reused CameraDetailInfo. When a Device element closes, that record is copied into a new object
 * and added to the output list. SetParam must be called before parsing starts. It picks the output
 * list: the list field of the given SDKInterface, or a caller-supplied ArrayList.
 */
package net.jaldanix.SDK;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DeviceContentHandler implements ContentHandler{
	/**
	 * Created in startDocument and emptied after every end tag, so it holds only the text read
	 * since the previous end tag.
	 */
	private StringBuffer buf;									// 暫存字元資料
	/**
	 * Stays null until SetParam runs, and endElement does nothing while it is null.
	 */
	private CameraDetailInfo m_CurDeviceInfo;				// 用來暫存目前正在處理的裝置資訊
	private ArrayList<CameraDetailInfo> m_target;				// 資料傳遞目的地
	/**
	 * When non-null this wins over m_target, so finished records go to its m_IO_DeviceList.
	 */
	private SDKInterface m_pMain = null;
		
	/**
	 * Starts a fresh working record and routes output to pMain's device list.
	 */
	public void SetParam(SDKInterface pMain) {
		this.m_CurDeviceInfo = new CameraDetailInfo();
		this.m_pMain = pMain;		
	}
		
	/**
	 * Routes output to the given list, but only while m_pMain is still null, since this overload
	 * leaves m_pMain as it was.
	 */
	public void SetParam(ArrayList<CameraDetailInfo> _target) {
		this.m_CurDeviceInfo = new CameraDetailInfo();
		this.m_target = _target;		
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
		// 當XML資料中的某個標記結束時呼叫
		// fullName代表XML標記名稱
		// buf為此標記內的內容 (例如:<a>aaa</a>, 則buf會是aaa)
		if(this.m_CurDeviceInfo!=null) {
			// Text that is empty or only whitespace, such as indentation between child tags, is
			// skipped, so the field keeps its earlier value.
			if(buf.toString().trim().equals("")==false) {
				String szValue = buf.toString().trim();
				if(fullName.equals("AudioOn"))						this.m_CurDeviceInfo.AudioOn = (szValue==null)?"":szValue;
				else if(fullName.equals("DetailXML"))	{ this.m_CurDeviceInfo.DetailXML = (szValue==null)?"":szValue; 
					// The DetailXML text is searched as a plain string, not parsed. For
					// "<ZoomEnabled>Y</ZoomEnabled>" the first match is at 1 and "/ZoomEnabled" is
					// at 15, so substring(1,15) is "ZoomEnabled>Y<", which contains "Y".
					if(szValue!=null && szValue.contains("ZoomEnabled")) {
						int sub_start = szValue.indexOf("ZoomEnabled");
						int sub_end = szValue.indexOf("/ZoomEnabled");
						// If the closing marker is missing, indexOf returns -1 and the check is
						// skipped. A value without Y or y leaves m_ZoomEnabled untouched, because
						// this code only ever sets it to "Y".
						if(sub_start<sub_end) {
							String isZoomEnabled = szValue.substring(sub_start, sub_end);
							if(isZoomEnabled.contains("Y")||isZoomEnabled.contains("y")) {
								// support zoom
								this.m_CurDeviceInfo.m_ZoomEnabled = "Y";
							}
						}
					}
				}
				else if(fullName.equals("DeviceAccount"))			this.m_CurDeviceInfo.DeviceAccount = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceDetailOID"))			this.m_CurDeviceInfo.DeviceDetailOID = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceKey"))				this.m_CurDeviceInfo.DeviceKey = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceLib"))				this.m_CurDeviceInfo.DeviceLib = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceModel"))				this.m_CurDeviceInfo.DeviceModel = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceName"))				this.m_CurDeviceInfo.DeviceName = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceNode"))				this.m_CurDeviceInfo.DeviceNode = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceOID"))				this.m_CurDeviceInfo.DeviceOID = (szValue==null)?"":szValue;
				else if(fullName.equals("DevicePassword"))			this.m_CurDeviceInfo.DevicePassword = (szValue==null)?"":szValue;
				else if(fullName.equals("DevicePort"))				this.m_CurDeviceInfo.DevicePort = (szValue==null)?"":szValue;
				else if(fullName.equals("NetworkIP"))				this.m_CurDeviceInfo.NetworkIP = (szValue==null)?"":szValue;
				else if(fullName.equals("NetworkPort"))				this.m_CurDeviceInfo.NetworkPort = (szValue==null)?"":szValue;
				else if(fullName.equals("OID"))						this.m_CurDeviceInfo.OID = (szValue==null)?"":szValue;
				else if(fullName.equals("ONVIF"))					this.m_CurDeviceInfo.ONVIF = (szValue==null)?"":szValue;
				else if(fullName.equals("ParentDeviceKey"))			this.m_CurDeviceInfo.ParentDeviceKey = (szValue==null)?"":szValue;
				else if(fullName.equals("Rotation"))				this.m_CurDeviceInfo.Rotation = (szValue==null)?"":szValue;
				else if(fullName.equals("SchdRecordMethod"))		this.m_CurDeviceInfo.SchdRecordMethod = (szValue==null)?"":szValue;
				else if(fullName.equals("ServiceID"))				this.m_CurDeviceInfo.ServiceID = (szValue==null)?"":szValue;
				else if(fullName.equals("StreamXML"))				this.m_CurDeviceInfo.StreamXML = (szValue==null)?"":szValue;
				
			}

			// 清空BUFFER資料
			buf.setLength(0);
			
			// A new object is filled because m_CurDeviceInfo is reset and reused for the next
			// Device; adding it directly would make every list entry the same object.
			if(fullName.equals("Device")) {
				// 如果此時剛好是"Device"結束標記，代表該筆Camera資料填完了
				CameraDetailInfo Device = new CameraDetailInfo();
				Device.AudioOn = this.m_CurDeviceInfo.AudioOn;
				Device.DetailXML = this.m_CurDeviceInfo.DetailXML;
				Device.DeviceAccount = this.m_CurDeviceInfo.DeviceAccount;
				Device.DeviceDetailOID = this.m_CurDeviceInfo.DeviceDetailOID;
				Device.DeviceKey = this.m_CurDeviceInfo.DeviceKey;
				Device.DeviceLib = this.m_CurDeviceInfo.DeviceLib;
				Device.DeviceModel = this.m_CurDeviceInfo.DeviceModel;
				Device.DeviceName = this.m_CurDeviceInfo.DeviceName;
				Device.DeviceNode = this.m_CurDeviceInfo.DeviceNode;
				Device.DeviceOID = this.m_CurDeviceInfo.DeviceOID;
				Device.DevicePassword = this.m_CurDeviceInfo.DevicePassword;
				Device.DevicePort = this.m_CurDeviceInfo.DevicePort;
				Device.NetworkIP = this.m_CurDeviceInfo.NetworkIP;
				Device.NetworkPort = this.m_CurDeviceInfo.NetworkPort;
				Device.OID = this.m_CurDeviceInfo.OID;
				Device.ONVIF = this.m_CurDeviceInfo.ONVIF;
				Device.ParentDeviceKey = this.m_CurDeviceInfo.ParentDeviceKey;
				Device.Rotation = this.m_CurDeviceInfo.Rotation;
				Device.SchdRecordMethod = this.m_CurDeviceInfo.SchdRecordMethod;
				Device.ServiceID = this.m_CurDeviceInfo.ServiceID;
				Device.StreamXML = this.m_CurDeviceInfo.StreamXML;
				Device.m_ZoomEnabled = this.m_CurDeviceInfo.m_ZoomEnabled;
				
				// 清空m_CurDeviceInfo資料
				this.m_CurDeviceInfo.reset();
				
				// 加入ArrayList中
				if(m_pMain!=null)	m_pMain.m_IO_DeviceList.add(Device);
				else				m_target.add(Device);
			}
		}
	}
	
	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String instruction) throws SAXException {
	}
	
	@Override
	public void setDocumentLocator(Locator locator) {
	}
	
	@Override
	public void skippedEntity(String name) throws SAXException {
	}
	
	/**
	 * Allocates the buffer that characters() appends to, so parsing must start with this callback.
	 */
	@Override
	public void startDocument() throws SAXException {
		// 記得初始化
		buf = new StringBuffer();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String fullName, Attributes attr)
			throws SAXException {
		// 當一個XML標記開始時呼叫
	}
	
	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}
	
	/**
	 * A parser may deliver one text node in several calls, so each chunk is appended rather than
	 * replacing what is already there.
	 */
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		// 這裡會接收到此XML標記的所有內容, 並放入buf暫存起來
		buf.append(chars, start, length);	
	}
}
