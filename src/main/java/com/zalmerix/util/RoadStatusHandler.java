/*
 * Parses a SAX stream of dict elements into RoadStatusModel records, one for each dict that
 * contains a stake. Inside a dict, each key's text becomes keyType. The text of the following
 * string goes to the setter that keyType names, which covers stake, pile, entry and exit status,
 * section start and end ids with their statuses, congestion and accident flags, and roadname.
 * Closing a dict stores the record when its stake is set and replaces it with a new empty one.
 */
package com.zalmerix.util;

import com.zalmerix.vo.RoadStatusModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * 解析接收到的XML 
 */ 
public class RoadStatusHandler extends DefaultHandler {
	
	
	private boolean in_dict = false;
	private boolean in_key = false;
	private boolean in_string = false;	
	
	List<RoadStatusModel> list = new ArrayList<RoadStatusModel>();
	RoadStatusModel rsm = new RoadStatusModel();
	
	String keyType;
	StringBuilder text = new StringBuilder();//一个元素的文字可能分几次传来,拼起来再用
	
	/**
	 * The list is typed as List<?>, so callers must cast its elements to RoadStatusModel. It is
	 * the handler's own list, not a copy.
	 */
	public List<?> getParsedData(){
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
		// Clearing the buffer here lets characters see an element's whole text even when the
		// parser delivers it in pieces.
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
		
		// At the end of a "dict" element, add the current object to the list if it has a stake
		if (localName.equals("dict")) {
			
			in_dict = false;
			// A dict without a stake adds nothing, even if it carries pile and roadname. Keys
			// other than the names matched in characters are ignored.
			if(rsm.getStake()!=null)
			list.add(rsm);
			rsm = new RoadStatusModel();
		}else if(localName.equals("key")){					//键
			
			in_key = false;
		}else if(localName.equals("string")){				//String

			in_string = false;        
			// keyType is cleared so that the text of a string with no key before it reaches no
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
							
				// Key matching is case sensitive. entryStatus sets the entry status, but
				// entrystatus would be skipped.
				if(keyType.equals("stake")){					//管制段标号
					
					rsm.setStake(content);				
					

				}else if(keyType.equals("pile")){				//桩号
					
					rsm.setPile(content);
								
				}else if(keyType.equals("entryStatus")){			//入口状态
					
					rsm.setEntryStatus(content);
									
				}else if(keyType.equals("exitStatus")){				//出口状态
					
					rsm.setExitStatus(content);
										
				}else if(keyType.equals("sectionEndId")){			//路段结束ID值
					
					rsm.setSectionEndId(content);
					
				}else if(keyType.equals("status_end")){			//状态值
			
					rsm.setStatus_end(content);
			
				}else if(keyType.equals("sectionStartId")){		//路段开始ID值
					
					rsm.setSectionStartId(content);
					
				}else if(keyType.equals("status_start")){		//状态值
				
					rsm.setStatus_start(content);
				
				}else if(keyType.equals("hasCon_end")){			//是否有拥堵
				
					rsm.setHasCon_end(content);
				
				}else if(keyType.equals("hasCon_start")){			//是否有拥堵
				
					rsm.setHasCon_start(content);
				
				}else if(keyType.equals("hasAcc_end")){		//是否有事故
				
					rsm.setHasAcc_end(content);
				
				}else if(keyType.equals("hasAcc_start")){		//是否有事故
				
					rsm.setHasAcc_start(content);
				
				}else if(keyType.equals("roadname")){//roadname的key值
				
					rsm.setRoadname(content);//roadname的内容
				
				}		
			}
		}
	}
}
