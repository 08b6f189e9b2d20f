/*
 * Makes SOAP 1.1 calls with ksoap2. callWebService builds a request in the target namespace and
 * adds each parameter as a string property. The optional WebServiceHelper then amends the request
 * and envelope. The call is posted to the SOAP address with the stored timeout, and the envelope
 * holding the response is returned.
 */
package com.ixnovel.appcore.webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Webservice caller utility class
 * 
 * 
 */
public class WebService {

	private final String WSDL_TARGET_NAMESPACE;
	private final String SOAP_ADDRESS;
	private final int reqTimeout;
	private final WebServiceHelper webserviceHelper;

	public WebService(String target_namespace, String soap_address,
			int timeout, WebServiceHelper whelper) {
		WSDL_TARGET_NAMESPACE = target_namespace;
		SOAP_ADDRESS = soap_address;
		reqTimeout = timeout;
		webserviceHelper = whelper;
	}
	public WebService(String target_namespace, String soap_address,
			int timeout) {
		WSDL_TARGET_NAMESPACE = target_namespace;
		SOAP_ADDRESS = soap_address;
		reqTimeout = timeout;
		// With no helper, each hook call in callWebService is skipped by its null check.
		webserviceHelper = null;
	}
	public WebServiceHelper getWebserviceHelper() {
		return webserviceHelper;
	}
	
	public SoapSerializationEnvelope callWebService(String methodName,
			HashMap<String, String> params) throws IOException,
			XmlPullParserException {

		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, methodName);
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys)
				request.addProperty(key, params.get(key));
		}
		if(webserviceHelper!=null)
		webserviceHelper.extraCodeOnRequest(request);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Set before the envelope hook, so the helper can override it.
		envelope.dotNet = true;
		if(webserviceHelper!=null)
			webserviceHelper.extraCodeOnEnvelope(envelope);
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS,
				reqTimeout);
		httpTransport.debug = true;
		// The SOAP action is the namespace and method name joined directly, so any separator must
		// already end the namespace string.
		httpTransport.call(WSDL_TARGET_NAMESPACE + methodName, envelope);
		return envelope;

	}
}
