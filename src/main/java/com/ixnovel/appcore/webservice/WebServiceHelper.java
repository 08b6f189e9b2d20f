package com.ixnovel.appcore.webservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Interface used as a callback for webservice request and response
 * 
 * 
 */
public interface WebServiceHelper {

	
	/**
	 * Called before sending, letting callers add headers or properties.
	 */
	public void extraCodeOnRequest(SoapObject request);
	public void extraCodeOnEnvelope(SoapSerializationEnvelope envelope);
	
	
}
