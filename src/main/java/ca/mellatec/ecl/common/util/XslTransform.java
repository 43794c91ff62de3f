package ca.mellatec.ecl.common.util;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.xalan.serialize.Serializer;
import org.apache.xalan.serialize.SerializerFactory;
import org.apache.xalan.templates.OutputProperties;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class to do xslt transformation on a given xml string and xslt file.
 *
 */
public class XslTransform extends Thread {

	/**
	 * Holds the shared instance. The factory is created on the instance's own thread.
	 */
	static XslTransform converter = null;

	TransformerFactory tFactory;
	volatile boolean status = false;

	/**
	 * The thread is started at construction, so the factory may not exist yet when getInstance
	 * returns.
	 */
	private XslTransform() {
		start();
	}
	/**
	 * Get a instance of this class. It is implemented as singleton pattern
	 *
	 * @return the shared instance
	 */
	public static synchronized XslTransform getInstance() {
		if (converter == null)
			converter = new XslTransform();
		return converter;
	}

	public void run() {
		tFactory = TransformerFactory.newInstance();
		// This flag is set only after the factory exists. waitForInitialization polls it.
		status = true;
	}

	private void waitForInitialization() {
		// Polls every 100 ms until run() has finished, and ignores interrupts.
		while (! status) {
			try {
			Thread.sleep(100);
			}
			catch (Exception e) {}
		}
	}
	/**
	 * transform an xml string to a new string based on the given xslt
	 * @param xmlString xml string to be transformed
	 * @param xsltFileName the xslt file name used to transform xml
	 * @return transformed xml string
	 * @throws Exception if the factory does not support SAX input and output, or parsing fails
	 */
	public String transform(String xmlString, String xsltFileName) throws Exception {
		if (tFactory != null)
			tFactory = TransformerFactory.newInstance();
		waitForInitialization();

		if (! tFactory.getFeature(SAXSource.FEATURE) || ! tFactory.getFeature(SAXResult.FEATURE)){
			throw new Exception("The TransformerFactory does not support SAX input and SAX output");
		}

		// The cast is valid only after both SAX features are confirmed above.
		SAXTransformerFactory saxTFactory = (SAXTransformerFactory)tFactory;
		TemplatesHandler templatesHandler = saxTFactory.newTemplatesHandler();
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(templatesHandler);
		// The name is used as a SAX system identifier, so it may be a path or a URL.
		reader.parse(xsltFileName);
		Templates templates = templatesHandler.getTemplates();

		TransformerHandler handler = saxTFactory.newTransformerHandler(templates);
		reader.setContentHandler(handler);
		// Registering the lexical handler passes comments and CDATA into the transformation.
		reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
		// external entities and external DTDs are not resolved while parsing the given string
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not offered by this reader
		}

		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		// Serialization uses the default XML output properties of the xml method.
		Serializer serializer = SerializerFactory.getSerializer(OutputProperties.getDefaultMethodProperties("xml"));
		serializer.setOutputStream(fos);

		Result result = new SAXResult(serializer.asContentHandler());
		handler.setResult(result);

		reader.parse(new InputSource(new StringReader(xmlString)));
		// The bytes are decoded as UTF-8, the encoding of the xml method's default properties.
		return fos.toString("UTF-8");
	}
}
