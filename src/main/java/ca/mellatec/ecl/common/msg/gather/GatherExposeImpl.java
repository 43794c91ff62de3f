/*
 * Builds and reads a gather response as a JDOM tree rooted at one element that holds a
 * responseDate child and either a child named after the verb or an error child. One constructor
 * wraps a parsed response and finds its parts; the other starts an empty response for a given
 * verb. Each add method appends under the verb element only when the verb matches and done is
 * false. GetRecord, Identify and addErrorData set done, while the list verbs accumulate one entry
 * per call. The getters turn the tree back into HashMaps and Vectors through XmlUtil and return
 * null when the verb does not match.
 */
package ca.mellatec.ecl.common.msg.gather;

import ca.mellatec.ecl.common.util.JUtil;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.Namespace;

public class GatherExposeImpl implements GatherExpose
{
    /**
     * The live response tree, which toXmlElement hands out directly, so any change made through
     * the returned element also changes this response.
     */
    Element root;
    /**
     * Every child lookup and every created element uses this namespace; when wrapping a parsed
     * response, it comes from the root so that lookups match the incoming document.
     */
    Namespace ns;
    /**
     * Parent of all verb content; it stays null when a parsed response carries an error.
     */
    Element verbElement;
    Element responseDate=null;
    /**
     * Set only while parsing; the error getters read the error child from root again instead of
     * using this field.
     */
    Element error=null;
    String verb;
    /**
     * Once true, every add method that checks it throws BAD_ARGUMENT.
     */
    boolean done = false;
    
    public static GatherExpose toGatherExpose(Element xml) 
    	throws GatherException 
    {
        return new GatherExposeImpl(xml);    	
    }

    public GatherExposeImpl(Element xmlElement) 
    	throws GatherException
    {
        this.root = xmlElement;
        this.ns = this.root.getNamespace();

        // With an error child present, responseDate, verbElement and verb all stay null, so the
        // verb-based getters return null.
        error = root.getChild("error", ns);

        if (error == null) {
            // responseDate and the verb element may come in either order
            List lst = root.getChildren();
            // Only the first two children are read, and only by position.
            Element first = (Element)lst.get(0);
            Element sec   = (Element)lst.get(1);

            // With children [responseDate, ListSets] the first branch is taken; with [ListSets,
            // responseDate] the else branch treats the second child as responseDate without
            // checking its name.
            if (first != null && first.getName().equals("responseDate")) {
                responseDate = first;
                verbElement = sec;
            }
            else {
                responseDate = sec;
                verbElement = first;
            }

            // The verb is the element's name and is matched against the GatherRequest constants by
            // exact string equality, so case matters.
            verb = verbElement.getName();
        }
    }

    public GatherExposeImpl(String verbName)
    {
        this.verb = verbName;
        // The root and the verb element both get this fixed namespace, so the getters' lookups
        // with ns find the children added later.
        this.ns = Namespace.getNamespace("http://www.gather.example/xsd/ecl_gather_res_v1p1");
        root = new Element("gather_response", ns);
        verbElement = new Element(this.verb, ns);
        // The responseDate goes in before the verb element, which is the order the parsing
        // constructor tests first.
        responseDate = XmlUtil.makeElement(ns, "responseDate", JUtil.getCurrentDate());
        root.addContent(responseDate);
        root.addContent(verbElement);
    }

    public Element toXmlElement()
    {
        return this.root;
    }

    public void addGetRecordData(
            final String identifier,
            final String strLomRecord,
            final String dateStamp,
            final Vector setSpec)
        throws GatherException
    {
        // Setting done after the single record limits a GetRecord response to one record.
        if (done ||  !this.verb.equals(GatherRequest.GETRECORD)) {
            throw new GatherException(GatherException.BAD_ARGUMENT);
        }
        addRecord(identifier, strLomRecord, dateStamp, setSpec);
        done = true;
    }

    public void addIdentifyData(
            final String repositoryName,
            final URL baseURL,
            final Date earliestDateStamp,
            final String protocolVersion,
            final String deleteRecord,
            final String granularity,
            final String[] adminEmails,
            final String compression,
            final String description)
        throws GatherException
    {
        // Each argument is optional, and a null one adds no element; the output order is fixed by
        // these steps, not by argument order.
        if (done || !this.verb.equals(GatherRequest.IDENTIFY)) {
            throw new GatherException(GatherException.BAD_ARGUMENT);
        }

        if (repositoryName != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "repositoryName", repositoryName));
        if (baseURL != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "baseURL", baseURL.toString()));
        if (protocolVersion != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "protocolVersion", protocolVersion));
        if (earliestDateStamp != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "earliestDatestamp", JUtil.DATE_FORMAT.format(earliestDateStamp)));
        if (deleteRecord  != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "deletedRecord", deleteRecord));
        if (granularity != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "granularity", granularity));
        if (adminEmails != null) {
            // One adminEmail element per array entry, in array order; an empty array adds none.
            for (int i = 0; i  < adminEmails.length; i++) {
                verbElement.addContent(XmlUtil.makeElement(ns, "adminEmail",adminEmails[i]));
            }
        }
        if (compression != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "compression", compression));
        if (description != null) {
            // A single description string becomes one description element added as text, not
            // parsed as XML.
            verbElement.addContent(XmlUtil.makeElement(ns, "description", description));
        }
        done = true;
    }

    public void addIdentifyData(
            final String repositoryName,
            final URL baseURL,
            final Date earliestDatestamp,
            final String protocolVersion,
            final String deletedRecord,
            final String granularity,
            final String[] adminEmail,
            final String compression,
            final String[] descriptions)
        throws GatherException {

        // Same checks and element order as the single-description overload; the two differ only in
        // the last argument.
        if (done || !this.verb.equals(GatherRequest.IDENTIFY)) {
            throw new GatherException(GatherException.BAD_ARGUMENT);
        }

        if (repositoryName != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "repositoryName", repositoryName));
        if (baseURL != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "baseURL", baseURL.toString()));
        if (protocolVersion != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "protocolVersion", protocolVersion));
        if (earliestDatestamp != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "earliestDatestamp", JUtil.DATE_FORMAT.format(earliestDatestamp)));
        if (deletedRecord  != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "deletedRecord", deletedRecord));
        if (granularity != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "granularity", granularity));
        if (adminEmail != null) {
            for (int i = 0; i < adminEmail.length; i++) {
                verbElement.addContent(XmlUtil.makeElement(ns, "adminEmail",adminEmail[i]));
            }
        }
        if (compression != null)
            verbElement.addContent(XmlUtil.makeElement(ns, "compression", compression));
        if (descriptions != null) {
            // Each entry becomes its own description element, in array order.
            for (int i = 0; i < descriptions.length; i++) {
                verbElement.addContent(XmlUtil.makeElement(ns, "description", descriptions[i]));
            }
        }
        done = true;
    }
    
	// candidate for deprecation
    public void addIdentifyData(Hashtable ident) throws GatherException {
        try {
            // Keys are the element names; adminEmail must map to a Vector of Strings, and so must
            // description when present. A bad baseURL or earliestDatestamp throws before the call,
            // so nothing is added, done stays false and BAD_ARGUMENT is thrown.
            Vector descriptions = (Vector) ident.get("description");
            this.addIdentifyData((String) ident.get("repositoryName"), new URL((String)ident.get("baseURL")), JUtil.parseDate((String)ident.get("earliestDatestamp")), (String)ident.get("protocolVersion"), (String)ident.get("deletedRecord"), (String)ident.get("granularity"), (String[])((Vector)ident.get("adminEmail")).toArray(new String[((Vector)ident.get("adminEmail")).size()]), (String)ident.get("compression"), descriptions == null ? null : (String[]) descriptions.toArray(new String[descriptions.size()]));
		} catch (MalformedURLException e) {
			// The message is printed only on these two failure paths; a successful call prints
			// nothing.
			System.out.println("Using deprecated method. Please update.");
			throw new GatherException(GatherException.BAD_ARGUMENT);
		} catch (ParseException e) {
			System.out.println("Using deprecated method. Please update.");
			throw new GatherException(GatherException.BAD_ARGUMENT);
		}
    }

    public void addListSetsData(
            final String setSpec,
            final String setName,
            final String desc)
        throws GatherException {
        // done is never set here, so each call appends one more set element.
        if (done || !this.verb.equals(GatherRequest.LISTSETS)) {
            throw new  GatherException(GatherException.BAD_ARGUMENT);
        }
            Element set = new Element("set", ns);

            set.addContent(XmlUtil.makeElement(ns, "setSpec", setSpec));
            set.addContent(XmlUtil.makeElement(ns, "setName", setName));

            if (desc != null) {
                // The description is parsed as XML; when parsing gives null, the set holds only
                // setSpec and setName.
                Element descElem = XmlUtil.toXmlElement(desc);
                if (descElem != null) {
                    // The parsed element is moved into the response namespace, and a clone is
                    // added because JDOM rejects content that already has a parent.
                    descElem.setNamespace(ns);
                    set.addContent((Element)descElem.clone());
                }
            }

            verbElement.addContent(set);
    }

    public void addErrorData(
            final String errorCode,
            final String strErrorMessage) {
        // There is no verb or done check, so any response can become an error; this local shadows
        // the error field, which stays unchanged.
        Element error = XmlUtil.makeElement(ns, "error", strErrorMessage);
        error.setAttribute("code", errorCode);
        // Detaching leaves the response holding only responseDate and error, but verbElement still
        // points at the detached element, so the getters keep reading it.
        verbElement.detach();
        root.addContent(error);
        done = true;
    }

    public void addListIdentifiersData(
            final String identifier,
            final String dateStamp,
            final Vector setSpec)
        throws GatherException {
        if (done || !this.verb.equals(GatherRequest.LISTIDENTIFIERS)) {
            throw new GatherException(GatherException.BAD_ARGUMENT);
        }

            // Headers built here hold identifier, datestamp and setSpec only, with no record or
            // metadata wrapper.
            Element header = new Element("header", ns);
            header.addContent(XmlUtil.makeElement(ns, "identifier", identifier));
            header.addContent(XmlUtil.makeElement(ns, "datestamp", dateStamp));
            // As in addRecord, a null setSpec yields a header without setSpec elements. done is not
            // set, so headers accumulate one per call.
            for (int i = 0; setSpec != null && i < setSpec.size(); i++) {
                header.addContent(XmlUtil.makeElement(ns, "setSpec", (String)setSpec.get(i)));
            }
            verbElement.addContent(header);
    }

    public void addMetadataFormatData(
            final String  metadataPrefix,
            final String schema,
            final String metadataNamespace)
        throws GatherException {

        // done is never set, so formats accumulate, one metadataFormat per call, with all three
        // children always added.
        if (done || !this.verb.equals(GatherRequest.LISTMETADATAFORMATS)) {
            throw new GatherException(GatherException.BAD_ARGUMENT);
        }

            Element mdFormat = new Element("metadataFormat", ns);
            mdFormat.addContent(XmlUtil.makeElement(ns, "metadataPrefix", metadataPrefix));
            mdFormat.addContent(XmlUtil.makeElement(ns, "schema", schema));
            mdFormat.addContent(XmlUtil.makeElement(ns, "metadataNamespace", metadataNamespace));
            verbElement.addContent(mdFormat);
    }

    public void addListRecordsData(
            final String identifier,
            final String strLomRecord,
            final String dateStamp,
            final Vector setSpec)
        throws GatherException {
        if (done || !this.verb.equals(GatherRequest.LISTRECORDS)) {
            throw new GatherException(GatherException.BAD_ARGUMENT);
        }

        // Unlike GetRecord, done stays false, so each call appends another record.
        addRecord(identifier, strLomRecord, dateStamp, setSpec);
    }

    private void addRecord(
            final String identifier,
            final String strLomRecord,
            final String dateStamp,
            final Vector setSpec)
        throws GatherException {
        // All three elements are created first; metadata is attached only when there is a LOM
        // string.
        Element record = new Element("record", ns);
        Element header = new Element("header", ns);
        Element metadata = new Element("metadata", ns);
        record.addContent(header);
        if (strLomRecord != null)
            record.addContent(metadata);

        // strLomRecord is parsed as XML and a clone of its root is placed under metadata. A record
        // holds header first, then metadata; a deleted record, with a null LOM, holds its header
        // only, as in OAI-PMH.
        if (strLomRecord != null)
            metadata.addContent((Element)XmlUtil.toXmlElement(strLomRecord).clone());

        // The header is filled after being attached; JDOM keeps the reference, so the content
        // shows up inside the record.
        header.addContent(XmlUtil.makeElement(ns, "identifier", identifier));
        header.addContent(XmlUtil.makeElement(ns, "datestamp", dateStamp));

        if (setSpec != null){
            for (int i = 0; i < setSpec.size(); i++) {
                // Each setSpec entry is cast to String, so the Vector must hold Strings.
                header.addContent(XmlUtil.makeElement(ns, "setSpec", (String)setSpec.get(i)));
            }
        }

        verbElement.addContent(record);
    }

    /**
     * There is no verb or done check. An existing token element is reused, so repeated calls keep
     * a single token and only replace its text.
     */
    public void setResumptionToken(
            final String resumptionToken,
            final String expirationDate,
            final int completeListSize,
            final int cursor) {
        Element resTokenElem = verbElement.getChild("resumptionToken", ns);
        if (resTokenElem == null) {
            resTokenElem = XmlUtil.makeElement(ns, "resumptionToken", resumptionToken);
            verbElement.addContent(resTokenElem);
        }
        else {
            resTokenElem.setText(resumptionToken);
        }

        // The three attributes are written only together. A call with a null expirationDate leaves
        // any attributes from an earlier call in place.
        if (expirationDate != null) {
            resTokenElem.setAttribute("expirationDate", expirationDate);
            resTokenElem.setAttribute("completeListSize", String.valueOf(completeListSize));
            resTokenElem.setAttribute("cursor", String.valueOf(cursor));
        }
    }

    public String getResumptionTokenExpirationDate() {
        // This null check covers parsed error responses, where verbElement is null.
        Element resTokenElem = verbElement == null ? null : verbElement.getChild("resumptionToken", ns);
        return resTokenElem == null ? null : resTokenElem.getAttributeValue("expirationDate");
    }

    /**
     * Returns 0 when the token element is absent, the attribute is absent or the text is not an
     * integer, because the exception is caught; for example, cursor="abc" gives 0.
     */
    private int getResumptionTokenValue(final String key) {
        Element resTokenElem = verbElement.getChild("resumptionToken", ns);

        try {
            return Integer.parseInt(resTokenElem.getAttributeValue(key));
        }
        catch (Exception e) {}
        return 0;
    }

    public int getResumptionTokenCompleteListSize() {
        return getResumptionTokenValue("completeListSize");
    }

    public int getResumptionTokenCursor() {
        return getResumptionTokenValue("cursor");
    }

    public String getResumptionToken() {
        Element resTokenElem = verbElement == null ? null : verbElement.getChild("resumptionToken", ns);
        return resTokenElem== null ? null : resTokenElem.getTextNormalize();
    }

	public HashMap getIdentify() {
        // The whole verb element is converted, so its keys are the Identify child names that
        // XmlUtil.toHashMap produces.
        return GatherRequest.IDENTIFY.equals(this.verb) ? XmlUtil.toHashMap(this.verbElement) : null;
    }

    public String getResponseDate() {
        // When there is no responseDate, such as in a parsed error response, the current date is
        // returned instead.
        return responseDate != null ? responseDate.getTextTrim() : JUtil.getCurrentDate();
    }

    public String getErrorCode() {
        // Reading from root each time picks up errors both from parsing and from addErrorData.
        Element error = root.getChild("error", ns);
        return error != null ? error.getAttributeValue("code") : null;
    }

    public String getErrorMessage() {
        Element error = root.getChild("error", ns);
        return error != null ? error.getTextTrim() : null;
    }

    public Vector getListSets() {
        return getList(GatherRequest.LISTSETS);
    }

    public Vector getMetadataFormats() {
        return getList(GatherRequest.LISTMETADATAFORMATS);
    }

    /**
     * Each child of the verb element becomes one HashMap, in document order, and this includes a
     * resumptionToken child if there is one; the result is null when the verb differs or there are
     * no children.
     */
    private Vector getList(final String verbName) {
        if (verbName.equals(this.verb)) {
            List lst = verbElement.getChildren();

            if (lst.size() > 0) {
                Vector vec = new Vector();
                for (int i = 0; i  < lst.size(); i++) {
                    vec.add(XmlUtil.toHashMap((Element)lst.get(i)));
                }
                return vec;
            }
        }

        return null;
    }

    public Vector getListIdentifiers() {
        return getList(GatherRequest.LISTIDENTIFIERS);
    }

    public Vector getListRecords() {
        if (GatherRequest.LISTRECORDS.equals(this.verb)) {
            // Only record children are collected here, so the resumptionToken is handled
            // separately below.
            List lst = verbElement.getChildren("record", ns);

            if (lst.size() > 0) {
                Vector res = new Vector();
                Vector recs = new Vector();

                for (int i = 0; i < lst.size(); i++)
                    recs.add(getRecord((Element)lst.get(i)));

                Element resumption = verbElement.getChild("resumptionToken", ns);

                // Index 0 holds the Vector of record maps. Index 1 is present only when a
                // resumptionToken exists and converts to a non-null map, and it holds that map
                // copied into a Hashtable.
                res.add(recs);

                if (resumption != null) {
                    HashMap resMap = XmlUtil.toHashMap(resumption);
                    if(resMap!=null){
                        res.add(new Hashtable(resMap));
                    }
                }

                return res;
           	}
        }
        return null;
    }

    public HashMap getRecord() {
        // For GetRecord only the first record child is read.
        return GatherRequest.GETRECORD.equals(this.verb) ? getRecord(verbElement.getChild("record", ns)) : null;
    }

    /**
     * Yields a map with header as a map and metadata as the XML string of the metadata element,
     * or no metadata for a deleted record. Returns null when the record or its header is null.
     */
    private HashMap getRecord(Element record) {
        if (record != null) {
            HashMap header = XmlUtil.toHashMap(record.getChild("header", ns));
            Element metadata = record.getChild("metadata", ns);
            String lom = metadata == null ? null : XmlUtil.getXmlString(metadata);

            if (header != null) {
                HashMap rec = new HashMap();
                rec.put("header", header);
                rec.put("metadata",  lom);
                return rec;
            }
        }
        return null;
    }
}
