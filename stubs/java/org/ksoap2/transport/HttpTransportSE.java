// Stand-in for ksoap2-android's HttpTransportSE (com.google.code.ksoap2-android), which no
// registry here serves. It POSTs one SOAP 1.1 request over HttpURLConnection and parses the reply.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** Kept for callers: nothing here is logged. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends envelope.bodyOut and sets envelope.bodyIn to the reply's response element. A refused
     * connection or a timeout comes out as the ConnectException or SocketTimeoutException that
     * HttpURLConnection throws; a soap:Fault as SoapFault; any other HTTP error as IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        String request = writeRequest((SoapObject) envelope.bodyOut,
                envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet);
        byte[] body = request.getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : readAll(in);
            if (ok) {
                envelope.bodyIn = readResponse(reply);
                return;
            }
            if (status == 500) {
                // .NET answers a fault with 500; readResponse throws it as SoapFault.
                try {
                    readResponse(reply);
                } catch (SoapFault fault) {
                    envelope.bodyIn = fault;
                    throw fault;
                } catch (XmlPullParserException e) {
                    // not a SOAP reply: reported below as an HTTP error
                }
            }
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }

    private static String writeRequest(SoapObject request, boolean dotNet) {
        String method = (dotNet ? "" : "n0:") + request.getName();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
        sb.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            // Each property is a child element holding its value as text; null is left empty.
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(method).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Parses the reply and returns the body's first element as a SoapObject whose properties are
     * its children; throws SoapFault when that element is a soap:Fault.
     */
    private static SoapObject readResponse(String reply) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(reply));
        int event = parser.next();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                && SoapEnvelope.ENV.equals(parser.getNamespace()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no soap:Body in the reply");
            }
            event = parser.next();
        }
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("empty soap:Body in the reply");
        }
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        boolean fault = "Fault".equals(parser.getName())
                && SoapEnvelope.ENV.equals(parser.getNamespace());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // A result that is an empty element becomes an empty SoapObject.
            response.addProperty(parser.getName(), readElement(parser, true));
        }
        if (fault) {
            throw new SoapFault(text(response, "faultcode"), text(response, "faultstring"));
        }
        return response;
    }

    private static String text(SoapObject object, String name) {
        return object.hasProperty(name) ? object.getProperty(name).toString() : null;
    }

    /**
     * Reads the element the parser is on, up to its end tag: a SoapObject when it has child
     * elements, else a SoapPrimitive of its text. An empty element is a SoapObject when
     * emptyAsObject is set, else a SoapPrimitive of "".
     */
    private static Object readElement(XmlPullParser parser, boolean emptyAsObject)
            throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                object.addProperty(parser.getName(), readElement(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("reply ends inside <" + name + ">");
            }
        }
        if (object != null) {
            return object;
        }
        if (text.length() == 0 && emptyAsObject) {
            return new SoapObject(namespace, name);
        }
        return new SoapPrimitive(namespace, name, text.toString());
    }
}
