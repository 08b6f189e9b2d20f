// Stand-in for ksoap2-android's SoapSerializationEnvelope (com.google.code.ksoap2-android), which
// no registry here serves. It hands the request to HttpTransportSE and gives back the result.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * The .NET style puts the method in its namespace as the default one, so its parameters are
     * in it too; otherwise the method is prefixed and the parameters have no namespace.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the reply's response element (a SoapObject or a SoapPrimitive), or null
     * when that element is empty.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response == null || response.getPropertyCount() == 0) {
            return null;
        }
        // Only the first child here; ksoap2 gives several as a Vector.
        return response.getProperty(0);
    }
}
