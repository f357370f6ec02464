package com.syvoria.servlets.parsers;

import com.syvoria.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Stack;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LSRHandler extends DefaultHandler 
{
	private Stack					tagStack;
	private LSRNode					m_oResnodes;
	private Preferences				m_gPreference;
	private String					m_sCurrentName;
	private StringBuffer			m_sText;
	private Logger					m_Log;
	
	public LSRHandler() 
	{
		super();
		m_Log = Logger.getLogger("LSRHandler");
		m_Log.info("In LSRHandler Constrctor");
		tagStack 			= new Stack();
		m_oResnodes			= new LSRNode();
		m_gPreference 		= Preferences.getInstance();
		m_sCurrentName 		= "";
		m_sText				= new StringBuffer();
	}

	/**
	 * Starts the document processing. Invoked by the SAX parser 
	 * at the begining of parsing.
	 */
	@Override
	public void startDocument() throws SAXException 
	{
		m_Log.info("In LSRHandler.startDocument()");
		tagStack.removeAllElements();
	}
	
	/**
	 * Starts the element processing. Invoked by the SAX parser 
	 * at the beginning of the parsing of an element.
	 */
	@Override
	public void startElement( String uri, String localName, String qName,
            				  Attributes attributes) throws SAXException 
    {
		m_Log.info("In LSRHandler.startElement()");
		m_Log.info("uri=" + uri);
		m_Log.info("localName=" + localName);
		m_Log.info("qName=" + qName);
		
		tagStack.push(qName);
		m_sText.setLength(0);
	}
	
	/**
	 * Invoked by the SAX parser when it encounters character 
	 * data or when it encounters CDATA sections
	 */
	@Override
	public void characters( char[] ch, int start, int length ) 
												throws SAXException 
	{
		m_Log.info("In LSRHandler.characters()");
		String chars = m_sText.append(ch, start, length).toString().trim();
		m_Log.info("chars length=" + chars.length());
		if (chars.length() > 0) 
		{
			String qName = ((String) tagStack.peek());
			m_Log.info("qName=" + qName);
			if(qName.equalsIgnoreCase("username")) 
			{
				m_gPreference.setUsername(chars);
			}
			else if(qName.equalsIgnoreCase("password")) 
			{
				m_gPreference.setPassword(chars);
			} 
			else if(qName.equalsIgnoreCase("newpassword")) 
			{
				m_gPreference.setUpdatedPassword(chars);
			}
			else if(qName.equalsIgnoreCase("Signature")) 
			{
				m_gPreference.setSignature(chars);
			}
			else if(qName.equalsIgnoreCase("dataForSignature")) 
			{
				m_gPreference.setDataForSignature(chars);
			}
			else if(qName.equalsIgnoreCase("start")) 
			{
				m_gPreference.setStartRow(chars);
			}
			
			else if(qName.equalsIgnoreCase("max")) 
			{
				m_gPreference.setMaxRows(chars);
			}
			
			else if(qName.equalsIgnoreCase("name")) 
			{
				m_sCurrentName = chars;
				try 
				{
					m_sCurrentName = URLDecoder.decode(m_sCurrentName, "UTF-8");
				}
				catch(UnsupportedEncodingException | IllegalArgumentException uee) {}
			}//else if
			
			else if(qName.equalsIgnoreCase("type")) 
			{
				m_oResnodes.setFileObject(m_sCurrentName);
				m_oResnodes.setType(m_sCurrentName, chars);
			}//else if
			
			else if(qName.equalsIgnoreCase("desc")) 
			{
				String sDesc = chars;
				try 
				{
					sDesc = URLDecoder.decode(sDesc, "UTF-8");
				}
				catch(UnsupportedEncodingException | IllegalArgumentException uee) 
				{}
				m_oResnodes.setDescription(m_sCurrentName, sDesc);
			}//else if
			
			else if(qName.equalsIgnoreCase("priority")) 
			{
				m_oResnodes.setPriority(m_sCurrentName, chars);
			}//else if
		
			else if(qName.equalsIgnoreCase("scheduledts")) 
			{
				m_oResnodes.setScheduledDate(m_sCurrentName, chars);
			}//else if
			qName = null;
		}	
		chars = null;
		return;
	}
	
	/**
	 * Pops the XML element being processed from the tag stack.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) 
														throws SAXException 
	{
		m_Log.info("In LSRHandler.endElement()");
		m_Log.info("uri=" + uri);
		m_Log.info("localName=" + localName);
		m_Log.info("qName=" + qName);
		tagStack.pop();
		m_sText.setLength(0);
	}
	
	/**
	 * Finishes the document processing. Invoked by SAX parser at 
	 * the end of parsing a document.
	 */
	@Override
	public void endDocument() throws SAXException 
	{
		return;
	}
	
	/**
	 * This method returns the LSRNode list.
	 */
	public Hashtable getLSRNodeList() 
	{
		return this.m_oResnodes.getFileList();
	}
	
	/**
	 * This method returns the LSRNode.
	 */
	public LSRNode getLSRNode() 
	{
		return this.m_oResnodes;
	}
}
