/*
 * Submits resources described by LOM elements to an ECL submit service as an IMS content package
 * attached to a SOAP call. The list form builds the package file from resource maps and fills a
 * Submit with credentials and unpack mode. It then delegates to submitRequest(Submit) and deletes
 * the file afterwards. The single-resource form wraps its arguments into one such map.
 * submitRequest(Submit) sends the message with the package file as an attachment and parses the
 * string reply into an EclMessage.
 */
package ca.mellatec.ecl.client;

import ca.mellatec.ecl.common.ims.ImsContentPackaging;
import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;
import ca.mellatec.ecl.common.msg.submit.Submit;
import ca.mellatec.ecl.common.msg.submit.SubmitImpl;
import ca.mellatec.ecl.common.util.IdFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.jdom.Element;

public class SubmitClientApi {
String endpoint = null;
String serviceName = null;
public SubmitClientApi(String endPts, String sname){
	this.endpoint = endPts;	
	this.serviceName = sname;	
}

// call submit using a submit object, submit object can be any type of
// submit request, to submit a file or file directory for example
public EclMessage submitRequest(Submit submit) throws Exception {
	EclMessage msg = EclMessageFactory.createNewEclMessage(
			"submit", this.serviceName);
	String zipName=submit.getImsContentName();
	File f= new File(zipName);
	// The payload names the package by its bare file name, while the attachment is read from the
	// full path: /tmp/a1.zip appears as a1.zip in the payload and the file /tmp/a1.zip is
	// attached. This also changes the caller's Submit object.
	submit.setImsContentName(f.getName());
	msg.setPayload(submit.toXmlElement());
        
        // Credentials from the Submit are also set as the SOAP call's username and password.
        String res = ClientService.callService(this.endpoint, this.serviceName, submit.getUsername(), submit.getPassword(),
        	msg, f.getAbsolutePath()
        );
        return EclMessageFactory.createEclMessage(res);
}
//convenience method holds one resource only
public EclMessage submitRequest(String username, String password, 
		Element lom, String accessPermission, String imsContentName, String href, 
		String contentType, ArrayList fileList) throws Exception {
	//check required fields
	if( username==null  || password==null || lom==null 
			|| href==null
			) 
		throw new Exception("username or password or file location/url must not be null");
	
	// Builds the single resource map with the keys createImsCPResources reads; contentType and
	// fileList may be null, and a non-null href means no file is required.
	HashMap hash = new HashMap();
	hash.put("lom", lom);
	hash.put("href", href);
	hash.put("content_type", contentType);
	hash.put("file_list", fileList);
	
	ArrayList resLst = new ArrayList();
	resLst.add(hash);
	
	return submitRequest(username, password, accessPermission, imsContentName, resLst);
}

/**
 * resourceList holds HashMaps with keys lom, href, content_type and file_list; a null or empty
 * list, or null credentials, is rejected before any file is written.
 */
public EclMessage submitRequest(String username, String password, 
		String accessPermission, String imsContentName, ArrayList resourceList) throws Exception {
	//check required fields
	if( username==null  || password==null 
			|| resourceList==null || resourceList.size() < 1
			) 
		throw new Exception("username or password or resourceList should not be null");
	
	//generate IMSContentpacking file
	if(imsContentName==null) imsContentName=IdFactory.newID()+".zip";
	// Without a given name, the package gets a fresh id plus .zip, relative to the working
	// directory, and is created before the submit call.
	createImsCPResources(imsContentName, resourceList);
	
	// do submit actions
	Submit submit = new SubmitImpl();
	submit.setImsContentName(imsContentName);
	
	if(accessPermission!=null)
		submit.setObjectAccessPermission(accessPermission);
	submit.setUsername(username);
	submit.setPassword(password);
	submit.setUnpackMode(true);

	try {
		return submitRequest(submit);
	} finally {
		File f= new File(imsContentName);
		// The package file on local disk is removed once the submit call has returned or failed.
		f.delete();
	}
	
}	

/**
 * Resources without a lom entry are skipped. A resource with an href is added as given. Otherwise
 * it needs at least one file, and a missing content type is taken from the first file through the
 * activation framework's file type mapping.
 */
private void createImsCPResources(String imsContentName, ArrayList resourceList) throws Exception {
	ImsContentPackaging icp = new ImsContentPackaging(IdFactory.newID(), imsContentName, null);
	for(int i=0; i<resourceList.size(); i++) {
		HashMap res = (HashMap)resourceList.get(i);
		Element lom = (Element)res.get("lom");
		if(lom!=null) {
			
			String contentType = (String)res.get("content_type");
			String href = (String)res.get("href");
			ArrayList fileList = (ArrayList)res.get("file_list");
			
			if(href==null) {
				if(fileList==null || fileList.size()<1) {
					throw new Exception("Unknow resource.");
				}
				// Only the first file decides the content type; the whole list still goes into the
				// resource.
				File f = new File((String)fileList.get(0));
				if(contentType==null) {
					DataHandler dh = new DataHandler(new FileDataSource(f));
					contentType= dh.getContentType();
				}
			} 
			
			icp.addResource(null, contentType, href, lom, fileList);
		}
	}	
	// build runs once, after every resource has been added.
	icp.build();
}
}
