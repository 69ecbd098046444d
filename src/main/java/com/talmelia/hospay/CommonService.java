/*
 * Sends a SOAP 1.1 request over HTTP and returns the response body as text, with a WS-Security
 * UsernameToken header on every call. The one-argument runWebService supplies Sys.ENDPOINT and a
 * fixed namespace. The three-argument form builds the envelope, the security header and a
 * Connection: close HTTP header, then posts with a 15-second timeout. SOAP faults, I/O errors and
 * XML parse errors are rethrown unchecked through sneakyThrow. Any other exception is printed and
 * yields null, as does an empty response.
 */
package com.talmelia.hospay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class CommonService {
	protected static String runWebService(SoapObject request) {
		return runWebService(Sys.ENDPOINT, "http://ws.service.example/",request);
	}

	// The namespace argument is not used; the request object carries its own namespace.
	protected static String runWebService(String url,String namespace,SoapObject rpc){

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.bodyOut = rpc;
		// The timeout is in milliseconds, so a silent server fails the call after 15 seconds.
		HttpTransportSE ht = new HttpTransportSE(url, 15000);
		try{
			//Soap head 标签
			Element[] header = new Element[1];
			header[0] = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
			// mustUnderstand set to 1 asks the receiving service to reject the request if it
			// cannot process this Security header.
			header[0].setAttribute(null, "mustUnderstand", "1");

			Element userToken = new Element().createElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "UsernameToken");
			userToken.setAttribute(null, "Id", "UsernameToken-1");
			header[0].addChild(Element.ELEMENT, userToken);

			Element username = new Element().createElement(null, "n0:Username");//命名空间
			username.addChild(Element.IGNORABLE_WHITESPACE, "webservice");
			userToken.addChild(Element.ELEMENT, username);

			Element password = new Element().createElement(null, "n0:Password");
			password.setAttribute(null,"Type","http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
			password.addChild(Element.TEXT, "PASSWORD_PLACEHOLDER");
			userToken.addChild(Element.ELEMENT, password);

			envelope.headerOut = header;

			List<HeaderProperty> headerList = new ArrayList<>();
			headerList.add(new HeaderProperty("Connection", "close"));
			// The SOAP action is passed as null; the operation is identified only by the body
			// element that the request object defines.
			ht.call(null, envelope,headerList);

			// ksoap2 throws SoapFault here when the body is a fault, which the first catch
			// rethrows.
			if (envelope.getResponse() != null) {
				return envelope.getResponse().toString();
			}
		}catch (SoapFault e) {
			// sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
			// original checked exception reaches the caller undeclared.
			throw sneakyThrow(e);
		}catch (IOException e) {
			throw sneakyThrow(e);
		}catch (XmlPullParserException e) {
			throw sneakyThrow(e);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	protected String decoder(String str) throws UnsupportedEncodingException{
		return URLDecoder.decode(str,"UTF-8");
	}
	protected String encoder(String str) throws UnsupportedEncodingException{
		return URLEncoder.encode(str,"UTF-8");
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased at runtime, so any Throwable passes through
		// unchanged instead of failing the cast.
		throw (T) thrown;
	}
}
