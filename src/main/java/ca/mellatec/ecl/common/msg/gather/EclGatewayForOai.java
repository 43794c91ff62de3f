/*
 * Passes an OAI-PMH request to the ECL gather service and turns the answer into an OAI-PMH
 * response document. doEclToOaiGather wraps the request in a gather message, sends it through
 * ClientService, reads the reply payload as a GatherExpose and hands that to eclToOai. eclToOai
 * writes the responseDate, then a request element that holds the base URL with each request
 * parameter as an attribute, then either an error element or one verb element filled from the
 * expose. getRecord and getResumptionToken build the parts that several verbs share.
 */
package ca.mellatec.ecl.common.msg.gather;

import ca.mellatec.ecl.client.ClientService;
import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;
import ca.mellatec.ecl.common.util.SchemaMapping;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.Namespace;

public class EclGatewayForOai {

  /**
   * Performs ECL Gather operation and gets OAI/PMH XML result
   */
  public static String doEclToOaiGather(String soapEndpoint, String soapService,
                                        GatherRequest gather) throws Exception {
    // The service name also serves as the receiver URN in the header.
    EclMessage msg = EclMessageFactory.createNewEclMessage(EclMessage.GATHER, soapService);
    msg.setPayload(gather.toXmlElement());
    msg = ClientService.callService(soapEndpoint, soapService, msg);
    // getPayload returns the first child of the reply payload without its namespace, and that
    // child is read as the expose.
    GatherExpose response = GatherExposeImpl.toGatherExpose(msg.getPayload());
    return eclToOai(soapEndpoint, gather, response);
  }

  /**
   * Transforms ECL Gather XML result into an OAI/PMH XML instance
   */
  public static String eclToOai(String urlBase, GatherRequest gather, GatherExpose res) throws Exception {
    Namespace oaiNs = Namespace.getNamespace("http://www.openarchives.org/OAI/2.0/");
    Element oaiElem = new Element("OAI-PMH", oaiNs);
    Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    oaiElem.addNamespaceDeclaration(xsi);
    oaiElem.setAttribute("schemaLocation", "http://www.openarchives.org/OAI/2.0/ http://www.openarchives.org/OAI/2.0/OAI-PMH.xsd", xsi);

    // response date
    oaiElem.addContent(XmlUtil.makeElement(oaiNs, "responseDate", res.getResponseDate()));

    // base url
    Element request = XmlUtil.makeElement(oaiNs, "request", urlBase);
    oaiElem.addContent(request);

    // request parameters
    HashMap params = gather.getParameters();
    Iterator it = params.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      String value = (String) params.get(key);
      request.setAttribute(key, value);
    }

    // An error code takes priority over the verb, so an error response has no verb element. A verb
    // that matches no branch produces only responseDate and request.
    if (res.getErrorCode() != null) {
      Element error = XmlUtil.makeElement(oaiNs, "error", res.getErrorMessage());
      error.setAttribute("code", res.getErrorCode());
      oaiElem.addContent(error);
    } else if (gather.getVerb().equals("Identify")) {
      oaiElem.addContent(XmlUtil.toElement(oaiNs, "Identify", res.getIdentify()));

    } else if (gather.getVerb().equals("ListIdentifiers")) {
      Element vElem = new Element("ListIdentifiers", oaiNs);
      oaiElem.addContent(vElem);
      Vector args = res.getListIdentifiers();
      for (int i = 0; i < args.size(); ++i) {
        // The resumption token's map is empty: toHashMap keeps child elements only.
        if (!((HashMap) args.get(i)).isEmpty()) {
          vElem.addContent(XmlUtil.toElement(oaiNs, "header", (HashMap) args.get(i)));
        }
      }
      if (res.getResumptionToken() != null) {
        vElem.addContent(getResumptionToken(oaiNs, res));
      }
    } else if (gather.getVerb().equals("GetRecord")) {
      Element vElem = new Element("GetRecord", oaiNs);
      oaiElem.addContent(vElem);
      // GetRecord wraps exactly one record, built from the expose's record map.
      vElem.addContent(getRecord(oaiNs, res.getRecord()));

    } else if (gather.getVerb().equals("ListMetadataFormats")) {
      Element vElem = new Element("ListMetadataFormats", oaiNs);
      oaiElem.addContent(vElem);
      Vector args = res.getMetadataFormats();
      for (int i = 0; i < args.size(); ++i) {
        vElem.addContent(XmlUtil.toElement(oaiNs, "metadataFormat", (HashMap) args.get(i)));
      }

    } else if (gather.getVerb().equals("ListRecords")) {
      Element vElem = new Element("ListRecords", oaiNs);
      oaiElem.addContent(vElem);
      Vector recs = res.getListRecords();
      // Element 0 holds the record list; the resumption token is read from the expose itself.
      if (recs.size() > 0) {
        // The cast requires element 0 to be a Vector of record maps, and no later element is read.
        Vector args = (Vector) recs.get(0);
        for (int i = 0; i < args.size(); ++i) {
          vElem.addContent(getRecord(oaiNs, (HashMap) args.get(i)));
        }
        // add resumption token
        if (res.getResumptionToken() != null) {
          vElem.addContent(getResumptionToken(oaiNs, res));
        }
      }
    } else if (gather.getVerb().equals("ListSets")) {
      Element vElem = new Element("ListSets", oaiNs);
      oaiElem.addContent(vElem);
      Vector args = res.getListSets();
      // One map per child of the expose's ListSets element, in order; each map keeps text only,
      // so a setDescription is copied from the expose's own set.
      Element resElem = res.toXmlElement();
      List sets = resElem.getChild("ListSets", resElem.getNamespace()).getChildren();
      // Index i is used for both args and sets, so the two lists must line up one to one.
      for (int i = 0; i < args.size(); ++i) {
        // The resumption token's map is empty; the token is added after the sets.
        if (((HashMap) args.get(i)).isEmpty()) {
          continue;
        }
        Element set = XmlUtil.toElement(oaiNs, "set", (HashMap) args.get(i));
        Element desc = ((Element) sets.get(i)).getChild("setDescription", resElem.getNamespace());
        if (desc != null) {
          set.removeChild("setDescription", oaiNs);
          desc = (Element) desc.clone();
          desc.setNamespace(oaiNs);
          set.addContent(desc);
        }
        vElem.addContent(set);
      }
      if (res.getResumptionToken() != null) {
        vElem.addContent(getResumptionToken(oaiNs, res));
      }
    }
    return XmlUtil.getXmlString(oaiElem, true);
  }

  /**
   * Builds the resumptionToken element from the token text. completeListSize and cursor are
   * written as decimal strings, so 250 and 100 become "250" and "100".
   */
  private static Element getResumptionToken(Namespace ns, GatherExpose res) {
    Element token = XmlUtil.makeElement(ns, "resumptionToken", res.getResumptionToken());
    // The expose writes the three attributes together, only with an expirationDate.
    if (res.getResumptionTokenExpirationDate() != null) {
      token.setAttribute("expirationDate", res.getResumptionTokenExpirationDate());
      token.setAttribute("completeListSize", String.valueOf(res.getResumptionTokenCompleteListSize()));
      token.setAttribute("cursor", String.valueOf(res.getResumptionTokenCursor()));
    }
    return token;
  }

  /**
   * Expects a header map under "header" and metadata XML text under "metadata". The metadata text
   * is transformed by SchemaMapping with the named XSL stylesheet, and the parsed result is
   * appended after the header.
   */
  private static Element getRecord(Namespace ns, HashMap map) throws Exception {
    Element record = new Element("record", ns);
    record.addContent(XmlUtil.toElement(ns, "header", (HashMap) map.get("header")));
    // A record without metadata is a deleted one: OAI-PMH marks its header and gives no metadata.
    if (map.get("metadata") == null) {
      record.getChild("header", ns).setAttribute("status", "deleted");
      return record;
    }
    String lomStr = SchemaMapping.map((String) map.get("metadata"), "ecl_gather2oia.xsl");
    // The clone detaches the parsed root from its document so that it can be added under the
    // record.
    record.addContent((Element) XmlUtil.toXmlElement(lomStr).clone());
    return record;
  }
}
