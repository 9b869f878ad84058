/*
 * SAX handler that fills an athena_ServerInfo from element text. At each closing UniMSG it appends
 * a copy to the m_ServerInfoArray of the athena_Setting passed to SetParam. SetParam must run
 * before parsing: without it m_Serverinfo is null and nothing happens. If pMain is null, fields
 * are still parsed but nothing is stored or reset. Character data builds up in buf and is cleared
 * at every end tag, so a field gets the trimmed text since the previous end tag.
 */
package net.jaldanix.IPSTools;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class athena_ServerInfoContentHandler  implements ContentHandler{
	private StringBuffer buf; 
	public athena_Setting m_pMain; 
	private athena_ServerInfo m_Serverinfo; 

	public athena_ServerInfoContentHandler(){
		m_pMain = null;	
	}
	
	/**
	 * Starts a new record and sets the owner whose array receives finished entries.
	 */
	public void SetParam(athena_Setting pMain){
		m_Serverinfo = new athena_ServerInfo();
		m_pMain = pMain;
	}
	
	
	 @Override  
	    public void setDocumentLocator(Locator locator) {  
	            //解析开始时，首先会回调该方法并得到一个Locator对象  
	             //Locator提供的方法,getLineNumber 和 getColumnNumber  
	            //将返回当前文档事件的结束位置。  
	    }  
	  
	    @Override  
	    public void processingInstruction(String target, String data)  
	            throws SAXException {  
	        //当遇到像这样 <?xml-stylesheet href="catalog.xsl" type="text/xml"?> ,  
	        //并且parser并没有将它作为startElement 或者 endElement的一部分的时候，就会回调该方法  
	        // target=xml-stylesheet，data=href="catalog.xsl" type="text/xml"  
	    }  
	  
	    @Override  
	    public void startPrefixMapping(String prefix, String uri)  
	            throws SAXException {  
	       //在遇到命名空间的开始的时候就会回调  
	           
	    }  
	  
	    /**
	     * A new buffer for each document, so text from an earlier parse is not carried over.
	     */
	    @Override  
	    public void startDocument() throws SAXException {
	        //开始解析XML时调用，
	    	buf = new StringBuffer();	    	
	    }  
	  
	    @Override  
	    public void startElement(String uri, String localName, String qName,  
	            Attributes atts) throws SAXException {  
	    	  
	    }  
	  
	    @Override  
	    public void characters(char[] ch, int start, int length)  
	            throws SAXException {  
	        //遇到元素之间的字符逻辑  
	        buf.append(ch,start,length); 
	        
	    }  
	  
	    @Override  
	    public void endElement(String uri, String localName, String fullName)  
	            throws SAXException {  
	        //遇到结束元素逻辑 
	    	if(m_Serverinfo != null){
	    		String nullStr = "";
	    		// Blank text leaves the field unchanged, so an empty element does not overwrite an
	    		// earlier value.
	    		if(!buf.toString().trim().equals(nullStr))
		    	{
	    			// Never null here, so the ternaries below always take szValue.
	    			String szValue = buf.toString().trim();
		    		 if(fullName.equals("MsgType")){
		    			 m_Serverinfo.MsgType = szValue==null?"":szValue;
		    		} else if(fullName.equals("IP")){
		    			m_Serverinfo.IP = szValue==null?"":szValue;
		    		} else if(fullName.equals("Port")){
		    			m_Serverinfo.Port = szValue==null?"":szValue;
		    		} else if(fullName.equals("Name")){
		    			m_Serverinfo.Name = szValue==null?"":szValue;
		    		} else if(fullName.equals("Status")){
		    			m_Serverinfo.Status = szValue==null?"":szValue;
		    		} else if(fullName.equals("DeviceMaker")){
		    			m_Serverinfo.DeviceMaker = szValue==null?"":szValue;
		    		} else if(fullName.equals("ModelNumber")){
		    			m_Serverinfo.ModelNumber = szValue==null?"":szValue;
		    		} else if(fullName.equals("MAC")){
		    			m_Serverinfo.MAC = szValue==null?"":szValue;
		    		}
		    	}
	    		
	    		// Cleared at every end tag, including unknown tags and UniMSG.
	    		buf.setLength(0);

	    		// Without an owner, UniMSG never copies or resets the record, so field values
	    		// carry over from entry to entry.
	    		if(m_pMain!=null){
		            if((fullName.equals("UniMSG"))){
		            	// Only Name has null mapped to ""; the other fields are copied as they are
		            	// and can be null for the first entry.
		            	athena_ServerInfo oSrvInfo = new athena_ServerInfo();
		            	oSrvInfo.MsgType = m_Serverinfo.MsgType;
		            	oSrvInfo.IP = m_Serverinfo.IP;
		            	oSrvInfo.Port = m_Serverinfo.Port;
		            	oSrvInfo.Name = m_Serverinfo.Name==null?"":m_Serverinfo.Name;
		            	oSrvInfo.Status = m_Serverinfo.Status;
		            	oSrvInfo.DeviceMaker = m_Serverinfo.DeviceMaker;
		            	oSrvInfo.ModelNumber = m_Serverinfo.ModelNumber;
		            	oSrvInfo.MAC = m_Serverinfo.MAC;
		            	// Example: if the first UniMSG has an IP but no MsgType, MsgType is still
		            	// null and the entry is dropped. If a later UniMSG also has no MsgType,
		            	// Reset has made it "", and it is dropped too.
		            	m_Serverinfo.Reset();
		            	// Reference comparison works because Reset assigns the literal "" and
		            	// parsed values are never empty. An entry is dropped when MsgType or IP
		            	// was not set since the last Reset, or (null) before any Reset.
		            	if((oSrvInfo.MsgType==null)||(oSrvInfo.MsgType=="")||(oSrvInfo.IP==null)||(oSrvInfo.IP==""))
		            	{
		            		
		            	}else{
		            		m_pMain.m_ServerInfoArray.add(oSrvInfo);
		            	}
		            }
		            
		            // drop null entries
		            m_pMain.m_ServerInfoArray.removeAll(Arrays.asList(new Object[1]));
	    		}
	    	}
	    	  
	    }  
	  
	    @Override  
	    public void endDocument() throws SAXException {  
	         //解析XML文档的结束时调用  
	    }  
	  
	    @Override  
	    public void endPrefixMapping(String prefix) throws SAXException {  
	         //和startPrefixMapping方法对应   
	    }  
	  
	    @Override  
	    public void ignorableWhitespace(char[] ch, int start, int length)  
	            throws SAXException {  
	         //遇见可忽略的空白字符时的逻辑处理  
	    }  
	  
	    @Override  
	    public void skippedEntity(String name) throws SAXException {  
	         //跳过一个实体的时候回调  
	    }
}
