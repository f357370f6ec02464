package com.syvoria.servlets;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The files in transfer with their status and progress
 */
public class FileStatus extends HttpServlet
{
	private static final long serialVersionUID = 4620931527431162730L;
	private Logger m_Log= Logger.getLogger("FileStatus");
	private Preferences m_gPreferences=Preferences.getInstance();
	private ResponseNode oResnode=m_gPreferences.getResponseNode();

	public FileStatus() 
	{
		m_Log.info("In FileStatus Constructor");
	}

	protected void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException 
	{
		m_Log.info("In FileStatus.doGet()");
		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		String sUsername=m_gPreferences.getUsername();
		if(m_gPreferences.getSessionID().equals("")) //If not logged in
		{
			response.getWriter().println("<?xml version=\"1.0\"?>"+
					"<response><status>1</status>"+"<user>"+sUsername+"</user></response>");
			return;
		}
		StringBuffer sResponse=new StringBuffer("<?xml version=\"1.0\"?><response><status>0</status>");
		sResponse.append("<user>").append(sUsername).append("</user><files>");
		Iterator itr=oResnode.getSortedFileList().iterator();
		while(itr.hasNext())
		{
			String sFileID=(String)((Map.Entry)itr.next()).getKey();
			long iSize=ResponseNode.number(oResnode.getSize(sFileID));
			long iBytes=ResponseNode.number(oResnode.getBytesProcessed(sFileID));
			sResponse.append("<file><id>").append(sFileID).append("</id>");
			sResponse.append("<name>").append(oResnode.getFilename(sFileID).replace('&', '-')).append("</name>");
			sResponse.append("<type>").append(oResnode.getType(sFileID)).append("</type>");
			sResponse.append("<status>").append(oResnode.getFileStatus(sFileID)).append("</status>");
			sResponse.append("<size>").append(iSize).append("</size>");
			sResponse.append("<bytes>").append(iBytes).append("</bytes>");
			sResponse.append("<progress>").append(iSize>0 ? iBytes*100/iSize : 0).append("</progress></file>");
		}
		sResponse.append("</files></response>");
		response.getWriter().println(sResponse.toString());
	}
}
