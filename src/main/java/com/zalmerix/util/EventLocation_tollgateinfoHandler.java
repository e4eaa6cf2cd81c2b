/*
 * Collects toll gate records from a SAX stream of dict elements that hold key and string pairs,
 * producing a list of TollgateInfo. startElement clears the text buffer and raises a flag for the
 * element. characters copies the accumulated text either into keyType or into the field that
 * keyType names. endElement lowers the flag and, at each closing dict, stores the record if it has
 * a sid, then starts a new one. The list fills as events arrive, so getParsedData holds the full
 * result only once the parse has finished.
 */
package com.zalmerix.util;

import com.zalmerix.vo.TollgateInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventLocation_tollgateinfoHandler extends DefaultHandler {
	
	private boolean in_dict = false;
	private boolean in_key = false;
	private boolean in_string = false;	
	
	/**
	 * This is the handler's own list, and getParsedData hands out this same instance rather than a
	 * copy.
	 */
	List<TollgateInfo> list = new ArrayList<TollgateInfo>();
	TollgateInfo info = new TollgateInfo();
	
	String keyType;
	StringBuilder text = new StringBuilder();//一个元素的文字可能分几次传来,拼起来再用
	
	public List<TollgateInfo> getParsedData(){
		return list;
	} 
	
	@Override
	public void startDocument() throws SAXException { 
		
	}
	
	@Override
	public void endDocument() throws SAXException { 
		// Nothing to do 
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {   
		// The buffer is cleared only here, so text that the parser splits over several characters
		// calls is joined. Each call overwrites the target field with the text so far, and the
		// last call leaves the whole value.
		text.setLength(0);
		
		if (localName.equals("dict")) {   
			
			in_dict = true;
		}else if(localName.equals("key")){					//键
			in_key = true;
		}else if(localName.equals("string")){				//String							            
			in_string = true;
		} 
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		// At the end of a "dict" element, add the current object to the list if it has an id
		if (localName.equals("dict")) {
			
			in_dict = false;
			// A dict without a sid is dropped. For example, a dict whose only pair is key name
			// with string A adds nothing.
			if(info.getSid() !=null)
			list.add(info);		
			info = new TollgateInfo();
		}else if(localName.equals("key")){					//键
			
			in_key = false;
		}else if(localName.equals("string")){				//String

			in_string = false;        
			// Clearing the key means that a string with no key of its own before it reaches no
			// setter.
			keyType = "";
		}
	} 	 
	@Override
	public void characters(char[] ch, int start, int length) {
		
		String content = text.append(ch, start, length).toString().trim();
		
		if(in_dict){
			
			if(in_key){
				
				keyType = content;
			}
			
			if(in_string){
							
				if(keyType.equals("sid")){					//ID
					
					info.setSid(content);				
					

				}else if(keyType.equals("name")){
					
					info.setName(content);
							
					
				}else if(keyType.equals("locationx")){
					
					info.setLocationx(content);
				
					
				}else if(keyType.equals("locationy")){
					
					info.setLocationy(content);
					
				}
			}
		}
	}
}
