/*
 * Checks the OAI gateway in both directions against an OaiRepository built from the files under
 * stubs/data/oai, created once for the class and stopped after it. gather harvests one verb
 * through OaiGatewayForEcl, and eclToOai turns the resulting expose back into an OAI-PMH document.
 * The tests cover harvesting every verb, the structure of every answer, resumption tokens and set
 * descriptions, repository errors, and requests with a missing or unknown verb. The helpers
 * request and gather are also used by OaiAnswersTest, which shares the OAI namespace constant.
 */
package ca.mellatec.ecl.common.msg.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.OaiRepository;

public class OaiGatewayTest {

    /**
     * The OAI-PMH 2.0 namespace that every element of a rendered answer is looked up in.
     */
    static final Namespace OAI = Namespace.getNamespace("http://www.openarchives.org/OAI/2.0/");
    static OaiRepository oai;

    @BeforeClass
    public static void startRepository() throws Exception {
        oai = new OaiRepository(0, "stubs/data/oai");
    }

    @AfterClass
    public static void stopRepository() {
        oai.stop();
    }

    /**
     * Builds a request from alternating key and value entries, so the array must have an even
     * length; with an odd length, reading the value past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    static GatherRequest request(String[] keysAndValues) {
        GatherRequestImpl request = new GatherRequestImpl();
        for (int i = 0; i < keysAndValues.length; i += 2)
            request.setParameter(keysAndValues[i], keysAndValues[i + 1]);
        return request;
    }

    static GatherExpose gather(GatherRequest request) throws GatherException {
        // Copies the parameters into a new map, leaving the request itself untouched for a later
        // eclToOai call.
        return OaiGatewayForEcl.gatherOaiRepository(oai.getUrl(), new HashMap(request.getParameters()));
    }

    @Test
    public void everyVerbIsHarvested() throws Exception {
        // The harvested Identify must report the repository's own url as baseURL.
        assertEquals(oai.getUrl(), gather(request(new String[] {"verb", "Identify"})).getIdentify().get("baseURL"));
        assertEquals("oai_dc", ((HashMap) gather(request(new String[] {"verb", "ListMetadataFormats"})).getMetadataFormats().get(0)).get("metadataPrefix"));
        Vector sets = gather(request(new String[] {"verb", "ListSets"})).getListSets();
        assertEquals("physics", ((HashMap) sets.get(0)).get("setSpec"));
        assertEquals("Mathematics", ((HashMap) sets.get(1)).get("setName"));
        // Filtering by set "math" has to return both identifiers in that set, with algebra listed
        // first.
        Vector ids = gather(request(new String[] {"verb", "ListIdentifiers", "metadataPrefix", "oai_dc", "set", "math"})).getListIdentifiers();
        assertEquals(2, ids.size());
        assertEquals("oai:ecl.stub:algebra", ((HashMap) ids.get(0)).get("identifier"));

        // The date range must select exactly two records; element 0 of getListRecords holds the
        // record list.
        Vector records = (Vector) gather(request(new String[] {"verb", "ListRecords", "metadataPrefix", "oai_dc", "from", "2004-03-01", "until", "2004-12-31"}))
                .getListRecords().get(0);
        assertEquals(2, records.size());
        // The harvested metadata is an XML string whose root is metadata, which is why the paths
        // below start with "metadata/lom".
        Element lom = XmlUtil.toXmlElement((String) ((HashMap) records.get(1)).get("metadata"));
        assertEquals("Light and Optics", XmlUtil.getChildNodeTextTrim(lom, "metadata/lom/general/title/langstring"));

        HashMap record = gather(request(new String[] {"verb", "GetRecord", "metadataPrefix", "oai_dc", "identifier", "oai:ecl.stub:waves"})).getRecord();
        lom = XmlUtil.toXmlElement((String) record.get("metadata"));
        assertEquals("http://learning.example/waves.html", XmlUtil.getChildNodeTextTrim(lom, "metadata/lom/technical/location"));
        assertEquals("text/html", XmlUtil.getChildNodeTextTrim(lom, "metadata/lom/technical/format"));
        assertEquals("How waves carry sound", XmlUtil.getChildNodeTextTrim(lom, "metadata/lom/general/description/langstring"));
        assertEquals("acoustics", XmlUtil.getChildNodeTextTrim(lom, "metadata/lom/general/keyword/langstring"));
    }

    @Test
    public void everyVerbIsAnsweredAsOaiPmh() throws Exception {
        String[][] requests = {{"verb", "Identify"}, {"verb", "ListMetadataFormats"}, {"verb", "ListSets"},
                {"verb", "ListIdentifiers", "metadataPrefix", "oai_dc"}, {"verb", "ListRecords", "metadataPrefix", "oai_dc", "set", "physics"},
                {"verb", "GetRecord", "metadataPrefix", "oai_dc", "identifier", "oai:ecl.stub:optics"}};
        // Expected child counts of each answer's verb element, matched to requests by index; for
        // example, Identify renders 8 children and GetRecord 1 record.
        int[] children = {8, 1, 2, 4, 3, 1};
        for (int i = 0; i < requests.length; i++) {
            GatherRequest request = request(requests[i]);
            Element answer = XmlUtil.toXmlElement(EclGatewayForOai.eclToOai(oai.getUrl(), request, gather(request)));
            Element requestElement = answer.getChild("request", OAI);
            assertEquals(oai.getUrl(), requestElement.getText());
            assertEquals(requests[i][1], requestElement.getAttributeValue("verb"));
            // Every key/value pair becomes one attribute of the request element: the GetRecord
            // entry has 6 strings and therefore 3 attributes (verb, metadataPrefix, identifier).
            assertEquals(requests[i].length / 2, requestElement.getAttributes().size());
            assertEquals(children[i], answer.getChild(requests[i][1], OAI).getChildren().size());
        }
        // Renders the GetRecord request (index 5) again to look inside the record's Dublin Core
        // metadata.
        GatherRequest request = request(requests[5]);
        Element answer = XmlUtil.toXmlElement(EclGatewayForOai.eclToOai(oai.getUrl(), request, gather(request)));
        Element dc = XmlUtil.getChildNode(answer, "OAI-PMH/GetRecord/record/metadata/dc");
        assertNotNull(dc);
        // The dc element must be in the oai_dc namespace while its fields are in the Dublin Core
        // elements namespace.
        assertEquals("http://www.openarchives.org/OAI/2.0/oai_dc/", dc.getNamespaceURI());
        List titles = dc.getChildren("title", Namespace.getNamespace("http://purl.org/dc/elements/1.1/"));
        assertEquals("Light and Optics", ((Element) titles.get(0)).getText());
        assertEquals("http://learning.example/optics.pdf", XmlUtil.getChildNodeTextTrim(dc, "dc/identifier"));
    }

    @Test
    public void resumptionTokenAndSetDescriptionAreAnsweredAsTheExposeHoldsThem() throws Exception {
        // These exposes are built directly, not harvested, so the token path is tested without the
        // repository.
        GatherExposeImpl records = new GatherExposeImpl(GatherRequest.LISTRECORDS);
        records.addListRecordsData("oai:x:1", GatherTest.LOM, "2004-01-02", null);
        GatherExposeImpl ids = new GatherExposeImpl(GatherRequest.LISTIDENTIFIERS);
        // An empty Vector for set specs, so the header carries none.
        ids.addListIdentifiersData("oai:x:1", "2004-01-02", new Vector());
        GatherExposeImpl[] exposes = {records, ids};
        String[][] verbs = {{"ListRecords", "record"}, {"ListIdentifiers", "header"}};
        for (int i = 0; i < exposes.length; i++) {
            // The arguments are token text, expiration date, complete list size and cursor,
            // matching the attribute checks below.
            exposes[i].setResumptionToken("page2", "2027-01-01", 10, 1);
            // No metadataPrefix is sent; the answer is built from the expose alone.
            String answer = EclGatewayForOai.eclToOai(oai.getUrl(), request(new String[] {"verb", verbs[i][0]}), GatherTest.readBack(exposes[i]));
            Element list = XmlUtil.toXmlElement(answer).getChild(verbs[i][0], OAI);
            assertEquals(1, list.getChildren(verbs[i][1], OAI).size());
            // One record or header plus the resumption token gives two children.
            assertEquals(2, list.getChildren().size());
            Element token = list.getChild("resumptionToken", OAI);
            assertEquals("page2", token.getText());
            assertEquals("2027-01-01", token.getAttributeValue("expirationDate"));
            // The int size and cursor come back as attribute strings.
            assertEquals("10", token.getAttributeValue("completeListSize"));
            assertEquals("1", token.getAttributeValue("cursor"));
        }
        GatherRequest request = request(new String[] {"verb", "ListSets"});
        Element answer = XmlUtil.toXmlElement(EclGatewayForOai.eclToOai(oai.getUrl(), request, gather(request)));
        // The harvested set description must be written out as a dc description under
        // setDescription.
        assertEquals("Learning objects about physics", XmlUtil.getChildNodeTextTrim(answer, "OAI-PMH/ListSets/set/setDescription/dc/description"));
    }

    @Test
    public void repositoryErrorsComeBackAsErrorExposes() throws Exception {
        // Each request hits a different repository error: an unknown identifier, an unsupported
        // format, an empty date range, and a set argument that ListSets does not take.
        String[][] requests = {{"verb", "GetRecord", "metadataPrefix", "oai_dc", "identifier", "oai:ecl.stub:none"},
                {"verb", "ListRecords", "metadataPrefix", "marc"}, {"verb", "ListIdentifiers", "metadataPrefix", "oai_dc", "until", "2000-01-01"},
                {"verb", "ListSets", "set", "math"}};
        String[] codes = {"idDoesNotExist", "cannotDisseminateFormat", "noRecordsMatch", "badArgument"};
        for (int i = 0; i < requests.length; i++) {
            GatherRequest request = request(requests[i]);
            GatherExpose expose = gather(request);
            // Errors come back as an expose carrying the OAI error code, not as an exception.
            assertEquals(codes[i], expose.getErrorCode());
            Element answer = XmlUtil.toXmlElement(EclGatewayForOai.eclToOai(oai.getUrl(), request, expose));
            // The rendered answer must carry the same code on its error element.
            assertEquals(codes[i], answer.getChild("error", OAI).getAttributeValue("code"));
        }
    }

    @Test
    public void missingOrUnknownVerbIsBadVerb() throws Exception {
        // One request has no verb at all and the other has a verb the protocol lacks.
        String[][] requests = {{"metadataPrefix", "oai_dc"}, {"verb", "ListAll"}};
        for (int i = 0; i < requests.length; i++) {
            try {
                gather(request(requests[i]));
                // Reached only if gather returned without throwing.
                fail("no verb accepted");
            } catch (GatherException e) {
                // Both cases fail in the same way, with the BAD_VERB message.
                assertEquals(GatherException.BAD_VERB, e.getMessage());
            }
        }
    }
}
