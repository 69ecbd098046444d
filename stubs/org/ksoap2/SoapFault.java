package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** Stand-in for ksoap2's SoapFault (not served): a SOAP 1.1 Fault answered by the server. */
public class SoapFault extends IOException {

    SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
    }

    /** Reads a Fault element (the parser on its start tag) up to its end tag. */
    static SoapFault read(XmlPullParser p) throws IOException, XmlPullParserException {
        String code = null, text = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            if ("faultcode".equals(name)) {
                code = p.nextText();
            } else if ("faultstring".equals(name)) {
                text = p.nextText();
            } else {
                SoapEnvelope.skip(p);
            }
        }
        return new SoapFault(code, text);
    }
}
