package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapEnvelope (not served): writes a SOAP 1.1 envelope (header elements,
 * then the body) to an XML serializer and reads the answer's body, or its fault, back.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Element[] headerOut;
    public Object bodyOut;
    /** The parsed body: the answer's element, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("v", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element e : headerOut) {
                e.write(xw);
            }
        }
        xw.endTag(ENV, "Header");
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer xw) throws IOException {
    }

    /** Reads Envelope, skips Header, and keeps the first element of Body in bodyIn. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        p.nextTag();
        if ("Header".equals(p.getName()) && p.getEventType() == XmlPullParser.START_TAG) {
            skip(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
                bodyIn = SoapFault.read(p);
            } else {
                bodyIn = parseBody(p);
            }
        }
    }

    protected Object parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        skip(p);
        return null;
    }

    static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = p.next();
            if (type == XmlPullParser.START_TAG) depth++;
            else if (type == XmlPullParser.END_TAG) depth--;
            else if (type == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
        }
    }
}
