package ca.mellatec.ecl.client;

import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;
import ca.mellatec.ecl.common.msg.request.Request;

import javax.activation.DataHandler;

import org.apache.axis.Constants;

/**
 * Sends a request to a deliver service and returns the reply together with the delivered file.
 */
public class DeliverClientApi {
	String endpoint = null;
	String serviceName = null;
public DeliverClientApi(String endPts, String sname){
	this.endpoint = endPts;	
	this.serviceName = sname;	
}

// call deliver using a request object, request object can be any type of
// request, like sql search request etc.
public EclMessage makeRequest(Request request) throws Exception {
	EclMessage msg = EclMessageFactory.createNewEclMessage("request",
			this.serviceName);
	msg.setPayload(request.toXmlElement());
	// Uses the "processEclDeliver" operation and expects the reply to be an array of at least two
	// data handlers.
	DataHandler[] dh = (DataHandler[]) ClientService.soapCall(endpoint, serviceName, "processEclDeliver", msg.toXmlString(),
			Constants.SOAP_ARRAY, DataHandler[].class);
	
	// first part holds the response message, second part the delivered file
	String xmlString = (String)dh[0].getContent();
	msg = EclMessageFactory.createEclMessage(xmlString);
	// The delivered file travels with the parsed reply message.
	msg.setFileAttachment(dh[1]);
	
	return msg;
}
}
