package ca.mellatec.ecl.client;

import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;

import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.JAFDataHandlerDeserializerFactory;
import org.apache.axis.encoding.ser.JAFDataHandlerSerializerFactory;

/**
 * Static helpers that send a string or an EclMessage to an ECL service over SOAP through Axis and
 * return the reply.
 */
public class ClientService {
    // call ECL service and pass it an EclMessage object and return an
    // EclMessage
    // the method used is "processEclMessage"
    public static EclMessage callService(String endpoint, String serviceName,
            EclMessage msg) throws Exception {
        // The message goes out as its XML string, and the reply string is parsed back into an
        // EclMessage.
        return EclMessageFactory.createEclMessage(
	                callService(endpoint, serviceName, "processEclMessage",
	                        msg.toXmlString()));
    }

    // Allow you to call ECL service methods other than "processEclMessage"
    public static String callService(String endpoint, String serviceName,
            String methodName, String msg) throws Exception {
        // The cast assumes the operation's reply is a string, which matches the return type set in
        // soapCall.
        return (String) soapCall(endpoint, serviceName, methodName, msg);
    }
    
    /**
     * Returns the raw reply so callers expecting something other than a plain string can cast it
     * themselves.
     */
    public static Object soapCall(String endpoint, String serviceName,
            String methodName, String msg) throws Exception {
        return soapCall(endpoint, serviceName, methodName, msg, Constants.XSD_STRING, String.class);
    }

    /**
     * The same call for an operation whose reply is of another type, such as an array of data
     * handlers.
     */
    public static Object soapCall(String endpoint, String serviceName,
            String methodName, String msg, QName returnType, Class returnClass) throws Exception {
        
        // Make the following according to the wsdd in webapp
        // org.apache.axis.client.Service
        Service service = new Service();
        // org.apache.axis.client.Call
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(new URL(endpoint));
        // The service name is used as the namespace of the operation QName, so it must match the
        // service's deployment.
        call.setOperationName(new QName(serviceName, methodName));
        // The service sees exactly one string argument, named "in0".
        call.addParameter("in0", Constants.XSD_STRING, ParameterMode.IN);
        call.setReturnType(returnType, returnClass);

        return call.invoke(new Object[] { msg });
    }

    // send the message together with the file as a DataHandler attachment
    public static String callService(String endpoint, String serviceName,
            String username, String password,
            EclMessage msg, String filename) throws Exception {
        // The file is only wrapped here; it is read when the call serializes the attachment.
        Object dh1 = new DataHandler(new FileDataSource(filename));
        Object[] arrayObj = {msg.toXmlString(), dh1};
        Service service = new Service();
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(new URL(endpoint));
        
        call.setOperationName(new QName(serviceName, "processEclMessage"));

        // This is a type name in the XML Schema namespace that the mapping below binds to the
        // DataHandler class.
        QName qnameAttachment = new QName("http://www.w3.org/2001/XMLSchema",
                "DataHandler");
        // The parameters are added in the same order as the values in arrayObj: message XML first,
        // then the file.
        call.addParameter("eclMessage", Constants.XSD_STRING, ParameterMode.IN);
        call.addParameter("dh", qnameAttachment, ParameterMode.IN);

        call.registerTypeMapping(
            dh1.getClass(), qnameAttachment, 
	        JAFDataHandlerSerializerFactory.class,
	        JAFDataHandlerDeserializerFactory.class
        );        

        call.setReturnType(Constants.XSD_STRING);
        call.setUsername(username);
        call.setPassword(password);
        return (String) call.invoke(arrayObj);
    }  
}
