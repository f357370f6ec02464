package com.syvoria.comm;

import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class DummyHostnameVerifier implements HostnameVerifier  
{
	private Logger m_Log = Logger.getLogger("DummyHostnameVerifier");
  
  public boolean verify( String urlHostname, String certHostname ) {
	  m_Log.info("In DummyHostnameVerifier.verify (urlHostname,certHostname )");
	  m_Log.info("urlHostname="+urlHostname);		
	  m_Log.info("certHostname="+certHostname);
  	return true;
  }

@Override
public boolean verify(String hostname, SSLSession sslSession) {
	m_Log.info("In DummyHostnameVerifier.verify (String, SSLSession )");
	m_Log.info("arg0="+hostname);
	m_Log.info("SSLSession="+sslSession);
	return true;
}
}
