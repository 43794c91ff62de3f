/*
 * Runs an HTTP server on a loopback port that answers each OAI-PMH verb with a fixed XML body,
 * harvests those answers through OaiGatewayForEcl.gatherOaiRepository, and renders the resulting
 * exposes back with EclGatewayForOai.eclToOai. The class setup fills ANSWERS, starts the server
 * and only then records url. The handler reads both on every request, so the tests rely on setup
 * having finished before they send anything. Each test checks that optional parts come through
 * harvesting and re-rendering: a missing description or setSpec, token attributes, and a deleted
 * record.
 */
package ca.mellatec.ecl.common.msg.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ca.mellatec.ecl.common.util.XmlUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Harvests fixed OAI-PMH answers that differ from the stand-in's only in what the protocol allows:
 * an Identify without description, a header without setSpec, resumption tokens with attributes.
 */
public class OaiAnswersTest {

    /**
     * One token carrying all three attributes, appended to every list answer so each list verb
     * must parse the same text, expiration, size 12 and cursor 1.
     */
    static final String TOKEN = "<resumptionToken expirationDate=\"2027-03-01\" completeListSize=\"12\" cursor=\"1\">part-2</resumptionToken>";
    /**
     * A header with identifier and datestamp but no setSpec element.
     */
    static final String HEADER = "<header><identifier>oai:x:1</identifier><datestamp>2004-01-02</datestamp></header>";
    /**
     * A deleted record: its header has status="deleted" and the record has no metadata element.
     */
    static final String DELETED = "<record><header status=\"deleted\"><identifier>oai:x:2</identifier><datestamp>2004-01-03</datestamp></header></record>";
    /**
     * Maps a verb name to the XML fragment placed inside the OAI-PMH envelope; filled once in
     * startServer and read by the handler thread.
     */
    static final HashMap ANSWERS = new HashMap();
    static HttpServer server;
    static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Identify with no description element, so the harvested map must simply lack that key.
        ANSWERS.put("Identify", "<Identify><repositoryName>Fixed</repositoryName><baseURL>http://127.0.0.1/oai</baseURL><protocolVersion>2.0</protocolVersion>"
                + "<earliestDatestamp>2004-01-01</earliestDatestamp><deletedRecord>no</deletedRecord><granularity>YYYY-MM-DD</granularity><adminEmail>a@b.c</adminEmail></Identify>");
        ANSWERS.put("ListIdentifiers", "<ListIdentifiers>" + HEADER + TOKEN + "</ListIdentifiers>");
        // One live record with Dublin Core metadata, followed by the deleted record and the token,
        // so the ListRecords element gets three children.
        ANSWERS.put("ListRecords", "<ListRecords><record>" + HEADER + "<metadata><oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Waves</dc:title></oai_dc:dc></metadata></record>" + DELETED + TOKEN + "</ListRecords>");
        ANSWERS.put("GetRecord", "<GetRecord>" + DELETED + "</GetRecord>");
        ANSWERS.put("ListSets", "<ListSets><set><setSpec>physics</setSpec><setName>Physics</setName></set>" + TOKEN + "</ListSets>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oai", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Keeps only the verb value: for "verb=ListSets&metadataPrefix=oai_dc" the regex
                // removes the leading "verb=" and everything from the first '&', leaving
                // "ListSets". This works only while verb is the first query parameter.
                String verb = exchange.getRequestURI().getQuery().replaceAll("^verb=|&.*$", "");
                // Wraps the chosen fragment in an OAI-PMH envelope whose request element echoes
                // the verb and the server url, as a repository would.
                byte[] body = ("<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\"><responseDate>2026-12-12T00:00:00Z</responseDate>"
                        + "<request verb=\"" + verb + "\">" + url + "</request>" + ANSWERS.get(verb) + "</OAI-PMH>").getBytes("UTF-8");
                // The content length must be the UTF-8 byte count written below, not the character
                // count of the string.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Set after start, so it carries the port actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/oai";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void whatTheProtocolAllowsIsHarvested() throws Exception {
        // Harvests Identify and reads back the repository fields as a HashMap keyed by element
        // name.
        HashMap identify = OaiGatewayForEcl.gatherOaiRepository(url, OaiGatewayTest.request(new String[] {"verb", "Identify"})).getIdentify();
        assertEquals("Fixed", identify.get("repositoryName"));
        assertFalse(identify.containsKey("description"));

        String[] verbs = {"ListIdentifiers", "ListRecords", "ListSets"};
        for (int i = 0; i < verbs.length; i++) {
            GatherRequest request = OaiGatewayTest.request(new String[] {"verb", verbs[i], "metadataPrefix", "oai_dc"});
            // Passes a fresh copy of the request parameters, so the same request object can still
            // be given to eclToOai unchanged.
            GatherExpose expose = OaiGatewayForEcl.gatherOaiRepository(url, new HashMap(request.getParameters()));
            // The token text and its three attributes must all be carried into the expose, with
            // size and cursor parsed as ints.
            assertEquals("part-2", expose.getResumptionToken());
            assertEquals("2027-03-01", expose.getResumptionTokenExpirationDate());
            assertEquals(12, expose.getResumptionTokenCompleteListSize());
            assertEquals(1, expose.getResumptionTokenCursor());
            // Only the ListIdentifiers pass checks the header, which has to be harvested without
            // inventing a setSpec key.
            if (i == 0) {
                HashMap header = (HashMap) expose.getListIdentifiers().get(0);
                assertEquals("oai:x:1", header.get("identifier"));
                assertFalse(header.containsKey("setSpec"));
            }

            Element list = XmlUtil.toXmlElement(EclGatewayForOai.eclToOai(url, request, expose)).getChild(verbs[i], OaiGatewayTest.OAI);
            // Children of the re-rendered list element: ListIdentifiers has header and token (2),
            // ListRecords has two records and the token (3), ListSets has set and token (2).
            assertEquals(i == 1 ? 3 : 2, list.getChildren().size());
            assertEquals("part-2", list.getChildText("resumptionToken", OaiGatewayTest.OAI));
        }
    }

    @Test
    public void deletedRecordIsHarvestedAndAnsweredAsItsHeader() throws Exception {
        GatherExpose list = OaiGatewayForEcl.gatherOaiRepository(url, OaiGatewayTest.request(new String[] {"verb", "ListRecords", "metadataPrefix", "oai_dc"}));
        // Element 0 of getListRecords is itself a Vector of record maps; index 1 is the deleted
        // record.
        Vector records = (Vector) list.getListRecords().get(0);
        assertEquals("oai:x:2", ((HashMap) ((HashMap) records.get(1)).get("header")).get("identifier"));
        // A deleted record is harvested with a header map but no metadata.
        assertNull(((HashMap) records.get(1)).get("metadata"));

        GatherRequest request = OaiGatewayTest.request(new String[] {"verb", "GetRecord", "identifier", "oai:x:2", "metadataPrefix", "oai_dc"});
        GatherExpose expose = OaiGatewayForEcl.gatherOaiRepository(url, new HashMap(request.getParameters()));
        assertNull(expose.getRecord().get("metadata"));
        Element record = XmlUtil.toXmlElement(EclGatewayForOai.eclToOai(url, request, expose)).getChild("GetRecord", OaiGatewayTest.OAI)
                .getChild("record", OaiGatewayTest.OAI);
        // Re-rendered, the deleted record holds only its header, and that header keeps
        // status="deleted".
        assertEquals(1, record.getChildren().size());
        assertEquals("deleted", record.getChild("header", OaiGatewayTest.OAI).getAttributeValue("status"));
    }
}
