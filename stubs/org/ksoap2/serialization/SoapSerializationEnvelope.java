package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (not served): writes bodyOut (a SoapObject) as
 * the body element with one child element per property, and reads the answer's element back.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Properties are written in the body element's namespace (as .NET services expect), else in none. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject rpc = (SoapObject) bodyOut;
        xw.startTag(rpc.namespace, rpc.name);
        String ns = dotNet ? rpc.namespace : "";
        for (int i = 0; i < rpc.names.size(); i++) {
            Object value = rpc.values.get(i);
            xw.startTag(ns, rpc.names.get(i));
            if (value == null) {
                xw.attribute(XSI, "nil", "true");
            } else {
                xw.text(value.toString());
            }
            xw.endTag(ns, rpc.names.get(i));
        }
        xw.endTag(rpc.namespace, rpc.name);
    }

    @Override
    protected Object parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        return read(p);
    }

    /** An element with child elements becomes a SoapObject, one with only text a String. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = p.getName();
                obj.addProperty(name, read(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        return nil ? null : hasChildren ? obj : text.toString();
    }

    /** The first property of the answer's element; a fault is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject && !((SoapObject) bodyIn).values.isEmpty()) {
            return ((SoapObject) bodyIn).values.get(0);
        }
        return null;
    }
}
