/*
 * Exercises the ECL client against services started once per class, both on port 0: an OAI
 * repository over stubs/data/oai, and an Axis ECL service over stubs/data/lom that is given the
 * OAI repository's URL. The tests cover a direct search and an error reply, a federated search
 * over two service names, gather, submit followed by search and deliver, and the OAI-PMH gateway.
 * The counts and titles asserted depend on the contents of those data directories. Files made for
 * a submission go in each test's own temporary folder.
 */
package ca.mellatec.ecl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;
import ca.mellatec.ecl.common.msg.gather.EclGatewayForOai;
import ca.mellatec.ecl.common.msg.gather.GatherExpose;
import ca.mellatec.ecl.common.msg.gather.GatherRequestImpl;
import ca.mellatec.ecl.common.msg.request.RequestImpl;
import ca.mellatec.ecl.common.msg.search.Search;
import ca.mellatec.ecl.common.msg.search.SearchExposeImpl;
import ca.mellatec.ecl.common.msg.search.SearchImpl;
import ca.mellatec.ecl.common.util.FileUtil;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.EclService;
import standin.OaiRepository;

public class EclClientTest {

    static OaiRepository oai;
    static SimpleAxisServer ecl;
    static String url;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServices() throws Exception {
        // Port 0 lets the system pick a free port. The repository's URL is then read back and
        // passed to the ECL service.
        oai = new OaiRepository(0, "stubs/data/oai");
        ecl = EclService.start(0, "stubs/data/lom", oai.getUrl(), EclService.NAMES);
        url = EclService.url(ecl, "EclService");
    }

    @AfterClass
    public static void stopServices() {
        // The ECL service is stopped before the OAI repository whose URL it was given.
        ecl.stop();
        oai.stop();
    }

    /**
     * Sends one SEARCH message straight to EclService without federation. Every caller also gets
     * the check that the reply echoes the request's communication id.
     */
    static EclMessage search(int template, String keyword) throws Exception {
        SearchImpl search = new SearchImpl();
        search.makeSimpleXQuery(template, keyword);
        EclMessage msg = EclMessageFactory.createNewEclMessage(EclMessage.SEARCH, "EclService");
        msg.setPayload(search.toXmlElement());
        EclMessage reply = ClientService.callService(url, "EclService", msg);
        assertEquals(msg.getCommunicationId(), reply.getCommunicationId());
        return reply;
    }

    /**
     * LOM elements are addressed from their own root, hence the leading "lom".
     */
    static String title(Object lom) {
        return XmlUtil.getChildNodeTextTrim((Element) lom, "lom/general/title/langstring");
    }

    @Test
    public void searchMessageIsAnsweredWithAnExpose() throws Exception {
        EclMessage reply = search(Search.SUMMARY_LOM, "waves");
        assertEquals(EclMessage.EXPOSE, reply.getMessageType());
        List loms = new SearchExposeImpl(reply.getPayload()).getLoms();
        // With the summary template, "waves" matches two records, in this order, and their LOMs
        // carry no general/keyword element.
        assertEquals(2, loms.size());
        assertEquals("Light and Optics", title(loms.get(0)));
        assertEquals("Waves and Sound", title(loms.get(1)));
        assertEquals(null, XmlUtil.getChildNode((Element) loms.get(1), "lom/general/keyword"));

        // An ALERT message is answered with an ERROR reply rather than a thrown exception.
        reply = ClientService.callService(url, "EclService", EclMessageFactory.createNewEclMessage(EclMessage.ALERT, "EclService"));
        assertEquals(EclMessage.ERROR, reply.getMessageType());
    }

    @Test
    public void federatedSearchReportsEachEndpointThenDoneOnce() throws Exception {
        File config = tmp.newFile("endpoints.xml");
        // An endpoint whose id is not its position is left out; the ones after it still count.
        FileUtil.writeToFile(config.getPath(), "<endpoints><search><endpoint name=\"unnumbered\"/>"
                + "<endpoint id=\"1\" name=\"a\"><service_name>EclService</service_name><url>" + url + "</url></endpoint>"
                + "<endpoint id=\"2\" name=\"b\"><service_name>EclMirror</service_name><url>" + EclService.url(ecl, "EclMirror") + "</url></endpoint>"
                + "</search></endpoints>");
        SearchImpl search = new SearchImpl();
        search.makeSimpleXQuery(Search.FULL_LOM, "matrices");
        // The listener fills results, and done() stores a copy, so the assertions see exactly what
        // had been reported when done fired.
        final HashMap results = new HashMap();
        final List done = Collections.synchronizedList(new ArrayList());
        new FederatedSearch(config.getPath(), search, new SearchListener() {
            public void processResult(String endpoint, List loms) {
                results.put(endpoint, loms);
            }
            public void done() {
                done.add(new HashMap(results));
            }
        });
        // Polls for up to 100 × 100 ms, which is 10 s, for done. It then waits 300 ms more so that
        // a second done() call would show up as done.size() of 2.
        for (int i = 0; i < 100 && done.isEmpty(); i++)
            Thread.sleep(100);
        Thread.sleep(300);
        assertEquals(1, done.size());
        HashMap reported = (HashMap) done.get(0);
        // Two entries means the unnumbered endpoint was skipped and both numbered ones answered.
        assertEquals(2, reported.size());
        // Results are keyed by endpoint URL. Getting "Linear Algebra" from the EclMirror URL shows
        // the second endpoint was called with its own service name.
        assertEquals("Linear Algebra", title(((List) reported.get(EclService.url(ecl, "EclMirror"))).get(0)));
    }

    @Test
    public void gatherClientReportsTheExposeThenDone() throws Exception {
        GatherRequestImpl request = new GatherRequestImpl();
        request.setVerb("ListIdentifiers");
        request.setParameter("metadataPrefix", "oai_dc");
        request.setParameter("set", "physics");
        EclMessage msg = EclMessageFactory.createNewEclMessage(EclMessage.GATHER, "EclService");
        msg.setPayload(request.toXmlElement());
        final List events = Collections.synchronizedList(new ArrayList());
        // join() waits for the client's thread, so both callbacks have run before the assertions,
        // and the expose is reported before done.
        new GatherClient(url, msg, new GatherListener() {
            public void processResult(String endpoint, String type, GatherExpose expose) {
                events.add(expose);
            }
            public void done() {
                events.add("done");
            }
        }).join();
        assertEquals(2, events.size());
        // The physics set lists three identifiers in the OAI data.
        assertEquals(3, ((GatherExpose) events.get(0)).getListIdentifiers().size());
        assertEquals("done", events.get(1));
    }

    /**
     * Each call creates lesson.html as the main file and notes.txt as an extra one. newFile
     * refuses a name that already exists, so a test can call this only once. It returns the
     * service's reply to the submission.
     */
    EclMessage submit(String title) throws Exception {
        File main = tmp.newFile("lesson.html");
        FileUtil.writeToFile(main.getPath(), "<p>heat</p>");
        File notes = tmp.newFile("notes.txt");
        FileUtil.writeToFile(notes.getPath(), "notes");
        ArrayList files = new ArrayList();
        files.add(notes.getPath());
        Element lom = XmlUtil.toXmlElement("<lom xmlns=\"http://www.imsglobal.org/xsd/imsmd_v1p2\"><general><title><langstring>"
                + title + "</langstring></title></general></lom>");
        return new SubmitClientApi(url, "EclService").submitRequest("user", "secret", lom, null,
                new File(tmp.getRoot(), "package.zip").getPath(), main.getPath(), "text/html", files);
    }

    @Test
    public void submittedPackageIsStoredAndFound() throws Exception {
        try {
            // A null username must be refused, and any exception counts.
            new SubmitClientApi(url, "EclService").submitRequest(null, "secret", new Element("lom"), null, null, "a.html", null, null);
            fail("null username accepted");
        } catch (Exception e) {
        }
        EclMessage reply = submit("Thermodynamics");
        assertEquals(EclMessage.STORE, reply.getMessageType());
        assertEquals("1 resources stored", reply.getPayload().getChildText("status"));
        // The package zip named in the call no longer exists afterwards.
        assertFalse(new File(tmp.getRoot(), "package.zip").exists());
        List loms = new SearchExposeImpl(search(Search.FULL_LOM, "thermodynamics").getPayload()).getLoms();
        assertEquals(1, loms.size());
        // The stored LOM's location places the main file under RESOURCE1/, a folder named by the
        // service rather than by the caller.
        assertEquals("RESOURCE1/lesson.html", XmlUtil.getChildNodeTextTrim((Element) loms.get(0), "lom/technical/location"));
    }

    @Test
    public void submittedPackageIsDelivered() throws Exception {
        RequestImpl request = new RequestImpl();
        // The identifier in the STORE reply's payload is the object id that DELIVER takes.
        request.setObjectIdentifier(submit("Entropy").getPayload().getChildText("identifier"));
        DeliverClientApi deliver = new DeliverClientApi(url, "EclService");
        EclMessage reply = deliver.makeRequest(request);
        assertEquals(EclMessage.DELIVER, reply.getMessageType());
        // The attachment is a zip holding imsmanifest.xml, with the extra file under its
        // resource's folder.
        ZipInputStream zip = new ZipInputStream(((DataHandler) reply.getFileAttachment()).getInputStream());
        List names = new ArrayList();
        for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
            names.add(e.getName());
        assertTrue(names.contains("imsmanifest.xml"));
        assertTrue(names.contains("RESOURCE1/notes.txt"));

        // An unknown object id gets an ERROR reply.
        request.setObjectIdentifier("lui-unknown");
        reply = deliver.makeRequest(request);
        assertEquals(EclMessage.ERROR, reply.getMessageType());
    }

    @Test
    public void gatherThroughEclIsAnsweredAsOaiPmh() throws Exception {
        GatherRequestImpl request = new GatherRequestImpl();
        request.setVerb("ListRecords");
        request.setParameter("metadataPrefix", "oai_dc");
        request.setParameter("set", "math");
        // The gateway turns an ECL gather into OAI-PMH XML text. The math set gives two records,
        // each with a Dublin Core title, and the request element echoes the set.
        Element answer = XmlUtil.toXmlElement(EclGatewayForOai.doEclToOaiGather(url, "EclService", request));
        List records = XmlUtil.getChildNodes(answer, "OAI-PMH/ListRecords/record");
        assertEquals(2, records.size());
        assertNotNull(XmlUtil.getChildNode((Element) records.get(0), "record/metadata/dc/title"));
        assertEquals("math", XmlUtil.getChildNode(answer, "OAI-PMH/request").getAttributeValue("set"));

        // An unsupported metadataPrefix comes back as an OAI-PMH error element with code
        // cannotDisseminateFormat, not as an exception.
        request.setParameter("metadataPrefix", "marc");
        answer = XmlUtil.toXmlElement(EclGatewayForOai.doEclToOaiGather(url, "EclService", request));
        assertEquals("cannotDisseminateFormat", XmlUtil.getChildNode(answer, "OAI-PMH/error").getAttributeValue("code"));
    }
}
