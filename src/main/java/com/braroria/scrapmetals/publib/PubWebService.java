package com.braroria.scrapmetals.publib;

import com.braroria.scrapmetals.model.WebServiceVo;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Performs one synchronous SOAP 1.1 call described by a WebServiceVo and returns the response
 * body; it blocks on HTTP, so it cannot run on the main thread.
 */
public class PubWebService {
	
	public static SoapObject webService(WebServiceVo ws) throws Exception {
		SoapObject rpc;
		SoapSerializationEnvelope envelope;
		HttpTransportSE ht;
		SoapObject result = null;
		
		try {
			rpc = new SoapObject(ws.getNameSpace(), ws.getMethodName());
			
			// A null or empty parameter list sends the method element with no children.
			if(ws.getParaList() != null) {
				if(ws.getParaList().size() > 0) {
					for(PropertyInfo para : ws.getParaList()) {
						rpc.addProperty(para);
					}
				}
			}
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			envelope.headerOut = ws.getHeader();
			
			envelope.bodyOut = rpc;
			

			// Makes ksoap2 encode the request the way .NET services expect.
			envelope.dotNet = true;

			// Sets bodyOut to rpc again, so the assignment above is repeated with the same object.
			envelope.setOutputSoapObject(rpc);
			ht = new HttpTransportSE(ws.getUrl(), ws.getTimeOut());
			ht.call(ws.getSoapAction(), envelope);
			
			// The response body is cast to SoapObject; any transport or parse error escapes
			// through the rethrowing catch.
			result = (SoapObject) envelope.bodyIn;
			
		} catch (Exception ex) {
			throw ex;
		}
		
		return result;
	}
}
