/*
 * Builds device-detail records from SAX parsing of XML, the same way as the camera handler but for
 * DeviceDetailInfo. Text gathered by characters() is trimmed at each end tag and stored in the
 * matching field of one reused working record. Each closing Device tag copies that record into a
 * new object, logs five of its fields, and appends it to the SDKInterface's m_AlarmDeviceDetail
 * list. SetParam must be called first. Without it the working record stays null and every element
 * is ignored.
 */
package net.jaldanix.SDK;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DeviceDetailContentHandler implements ContentHandler{
	/**
	 * Created in startDocument and cleared after each end tag, so it holds only the text since the
	 * previous end tag.
	 */
	private StringBuffer buf;									// 暫存字元資料
	private DeviceDetailInfo m_CurDeviceInfo;				// 用來暫存目前正在處理的裝置資訊
	/**
	 * endElement uses this without a null check, so a closing Device tag needs SetParam to have
	 * been given a non-null interface.
	 */
	private SDKInterface m_pMain = null;
		
	/**
	 * Gives the handler a fresh working record and sets the list that finished records go to.
	 */
	public void SetParam(SDKInterface pMain) {
		this.m_CurDeviceInfo = new DeviceDetailInfo();
		this.m_pMain = pMain;		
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
			// Text that is only whitespace, such as indentation, is skipped, so the field keeps
			// its earlier value.
			if(buf.toString().trim().equals("")==false) {
				String szValue = buf.toString().trim();
				// Tag names must match exactly, case included. The text of any other element is
				// dropped when the buffer is cleared below.
				if(fullName.equals("ConnectType"))						this.m_CurDeviceInfo.ConnectType = (szValue==null)?"":szValue;
				else if(fullName.equals("DHDeviceName"))	{ this.m_CurDeviceInfo.DHDeviceName = (szValue==null)?"":szValue; 
				}
				else if(fullName.equals("DeviceAccount"))			this.m_CurDeviceInfo.DeviceAccount = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceDetailOID"))			this.m_CurDeviceInfo.DeviceDetailOID = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceKey"))				this.m_CurDeviceInfo.DeviceKey = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceLib"))				this.m_CurDeviceInfo.DeviceLib = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceName"))				this.m_CurDeviceInfo.DeviceName = (szValue==null)?"":szValue;
				else if(fullName.equals("DeviceOID"))				this.m_CurDeviceInfo.DeviceOID = (szValue==null)?"":szValue;
				else if(fullName.equals("DevicePassword"))			this.m_CurDeviceInfo.DevicePassword = (szValue==null)?"":szValue;
				else if(fullName.equals("MacAddress"))				this.m_CurDeviceInfo.MacAddress = (szValue==null)?"":szValue;
				else if(fullName.equals("NetworkIP"))				this.m_CurDeviceInfo.NetworkIP = (szValue==null)?"":szValue;
				else if(fullName.equals("NetworkPort"))				this.m_CurDeviceInfo.NetworkPort = (szValue==null)?"":szValue;
				else if(fullName.equals("ParentDeviceKey"))			this.m_CurDeviceInfo.ParentDeviceKey = (szValue==null)?"":szValue;
				else if(fullName.equals("RoleName"))				this.m_CurDeviceInfo.RoleName = (szValue==null)?"":szValue;
				else if(fullName.equals("ServiceID"))				this.m_CurDeviceInfo.ServiceID = (szValue==null)?"":szValue;
			}
			// 清空BUFFER資料
			buf.setLength(0);
			
			// Copying is needed because m_CurDeviceInfo is reset and reused, so adding it directly
			// would leave every list entry pointing at one object.
			if(fullName.equals("Device")) {
				// 如果此時剛好是"Device"結束標記，代表該筆裝置資料填完了
				DeviceDetailInfo Device = new DeviceDetailInfo();
				Device.ConnectType = this.m_CurDeviceInfo.ConnectType;
				Device.DHDeviceName = this.m_CurDeviceInfo.DHDeviceName;
				Device.DeviceAccount = this.m_CurDeviceInfo.DeviceAccount;
				Device.DeviceDetailOID = this.m_CurDeviceInfo.DeviceDetailOID;
				Device.DeviceKey = this.m_CurDeviceInfo.DeviceKey;
				Device.DeviceLib = this.m_CurDeviceInfo.DeviceLib;
				Device.DeviceName = this.m_CurDeviceInfo.DeviceName;
				Device.DeviceOID = this.m_CurDeviceInfo.DeviceOID;
				Device.DevicePassword = this.m_CurDeviceInfo.DevicePassword;
				Device.MacAddress = this.m_CurDeviceInfo.MacAddress;
				Device.NetworkIP = this.m_CurDeviceInfo.NetworkIP;
				Device.NetworkPort = this.m_CurDeviceInfo.NetworkPort;
				Device.ParentDeviceKey = this.m_CurDeviceInfo.ParentDeviceKey;
				Device.RoleName = this.m_CurDeviceInfo.RoleName;
				Device.ServiceID = this.m_CurDeviceInfo.ServiceID;
				// Writes the name, key and id fields to the Android debug log under one tag for
				// each finished record.
				Log.d("DeviceDetailContent", "DeviceName = "+ Device.DeviceName);
				Log.d("DeviceDetailContent", "DHDeviceName = "+ Device.DHDeviceName);
				Log.d("DeviceDetailContent", "DeviceOID = "+ Device.DeviceOID);
				Log.d("DeviceDetailContent", "DeviceDetailOID = "+ Device.DeviceDetailOID);
				Log.d("DeviceDetailContent", "ParentDeviceKey = "+ Device.ParentDeviceKey);
				// 清空m_CurDeviceInfo資料
				this.m_CurDeviceInfo.reset();
				
				// 加入ArrayList中
				m_pMain.m_AlarmDeviceDetail.add(Device);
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
	 * The buffer must exist before characters() appends to it, so the parse has to begin with this
	 * callback.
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
	 * Text may arrive in several chunks for one element, so chunks are appended and read together
	 * at the end tag.
	 */
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		// 這裡會接收到此XML標記的所有內容, 並放入buf暫存起來
		buf.append(chars, start, length);	
	}
}
