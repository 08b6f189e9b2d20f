// Stand-in for ksoap2-android's SoapEnvelope (com.google.code.ksoap2-android), which no registry
// here serves. It holds the outgoing request and the parsed reply of one SOAP 1.1 call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    /** The request: a SoapObject naming the method, its properties the parameters. */
    public Object bodyOut;
    /** The reply: the body's response element as a SoapObject, or the SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
