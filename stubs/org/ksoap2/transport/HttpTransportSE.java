package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for ksoap2's HttpTransportSE (not served): serializes the envelope with kxml2, POSTs it
 * through okhttp3, parses the answer into the envelope and throws SoapFault on a fault.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "UTF-8");
        envelope.write(xw);
        xw.flush();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(bos.toByteArray(), MediaType.get("text/xml;charset=utf-8")))
                .header("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        if (headers != null) {
            for (HeaderProperty h : headers) {
                request.header(h.getKey(), h.getValue());
            }
        }
        Response response = client.newCall(request.build()).execute();
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(response.body().byteStream(), null);
            try {
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP request failed, HTTP status: " + response.code());
                }
                throw e;
            }
        } finally {
            response.close();
        }
        // A Fault answer is thrown here as SoapFault, whereas ksoap2's call leaves it in bodyIn
        // for getResponse to throw.
        if (envelope.bodyIn instanceof SoapFault) {
            throw (SoapFault) envelope.bodyIn;
        }
    }
}
