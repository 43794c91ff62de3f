package standin;

import ca.mellatec.ecl.common.ims.ImsContentUnpackaging;
import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;
import ca.mellatec.ecl.common.msg.gather.GatherException;
import ca.mellatec.ecl.common.msg.gather.GatherRequestImpl;
import ca.mellatec.ecl.common.msg.gather.OaiGatewayForEcl;
import ca.mellatec.ecl.common.msg.request.DeliverImpl;
import ca.mellatec.ecl.common.msg.request.RequestImpl;
import ca.mellatec.ecl.common.msg.search.QueryStatement;
import ca.mellatec.ecl.common.msg.search.SearchExposeImpl;
import ca.mellatec.ecl.common.msg.search.SearchImpl;
import ca.mellatec.ecl.common.msg.submit.StoreImpl;
import ca.mellatec.ecl.common.msg.submit.SubmitImpl;
import ca.mellatec.ecl.common.util.FileUtil;
import ca.mellatec.ecl.common.util.IdFactory;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.jdom.Element;

/**
 * Stands in for the ECL services (search, gather, submit and deliver), servers that cannot be had
 * here: a SOAP service on Axis's own SimpleAxisServer on this machine, deployed under each given
 * service name at http://127.0.0.1:PORT/axis/services/NAME. A search is evaluated over the IMS LOM
 * records of a folder and the LOMs of the packages submitted since the start; a gather is handed to
 * an OAI-PMH repository (a setting); a submitted package is kept and delivered by the object
 * identifier that the store reply names. Sign-in is not rebuilt: any credentials are taken. The
 * state is the process's own, so one stand-in runs in a process.
 *
 * Start: java -cp "target/classes:target/lib/*" standin.EclService PORT [OAI_URL]
 * Without OAI_URL, the OAI-PMH repository stand-in is started on PORT + 1 and used.
 */
public class EclService {

    /** The service names that main deploys. */
    public static final String[] NAMES = {"EclService", "EclMirror"};

    static List records = new Vector();
    static HashMap kept = new HashMap();
    static File store;
    static String oaiUrl;

    public static SimpleAxisServer start(int port, String lomFolder, String oaiRepository, String[] names) throws Exception {
        File[] files = new File(lomFolder).listFiles();
        Arrays.sort(files);
        records.clear();
        for (int i = 0; i < files.length; i++)
            records.add(XmlUtil.readXmlElement(files[i]));
        oaiUrl = oaiRepository;
        store = File.createTempFile("ecl-store", "");
        store.delete();
        store.mkdirs();
        StringBuffer wsdd = new StringBuffer("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
                + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">");
        for (int i = 0; i < names.length; i++) {
            wsdd.append("<service name=\"" + names[i] + "\" provider=\"java:RPC\">"
                    + "<parameter name=\"className\" value=\"" + EclService.class.getName() + "\"/>"
                    + "<parameter name=\"allowedMethods\" value=\"processEclMessage processEclDeliver\"/>"
                    + "</service>");
        }
        SimpleAxisServer server = new SimpleAxisServer();
        server.setMyConfig(new XMLStringProvider(wsdd.append("</deployment>").toString()));
        server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        server.start(true);
        return server;
    }

    public static String url(SimpleAxisServer server, String name) {
        return "http://127.0.0.1:" + server.getServerSocket().getLocalPort() + "/axis/services/" + name;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String oai = args.length > 1 ? args[1] : new OaiRepository(port + 1, "stubs/data/oai").getUrl();
        SimpleAxisServer server = start(port, "stubs/data/lom", oai, NAMES);
        for (int i = 0; i < NAMES.length; i++)
            System.out.println("ECL service stand-in at " + url(server, NAMES[i]));
        System.out.println("gathering from " + oai);
        Thread.currentThread().join();
    }

    /** A search or a gather message; anything else is answered by an error message. */
    public String processEclMessage(String xml) {
        try {
            EclMessage msg = EclMessageFactory.createEclMessage(xml);
            if (EclMessage.SEARCH.equals(msg.getMessageType()))
                return reply(msg, EclMessage.EXPOSE, search(new SearchImpl(msg.getPayload()))).toXmlString();
            if (EclMessage.GATHER.equals(msg.getMessageType()))
                return reply(msg, EclMessage.EXPOSE,
                        OaiGatewayForEcl.gatherOaiRepository(oaiUrl, new GatherRequestImpl(msg.getPayload())).toXmlElement()).toXmlString();
            return error("Unsupported message type " + msg.getMessageType());
        } catch (GatherException e) {
            return error("gather: " + e.getMessage());
        } catch (Exception e) {
            return error("Bad message: " + e);
        }
    }

    /** A submit message with its content package attached: the package is kept and its LOMs searched. */
    public String processEclMessage(String xml, DataHandler dh) {
        try {
            EclMessage msg = EclMessageFactory.createEclMessage(xml);
            if (!EclMessage.SUBMIT.equals(msg.getMessageType()))
                return error("Unsupported message type " + msg.getMessageType());
            SubmitImpl submit = new SubmitImpl(msg.getPayload());
            String id = IdFactory.getNewLoId();
            File zip = new File(store, id + ".zip");
            FileUtil.copyFile(dh.getInputStream(), zip.getPath());
            ImsContentUnpackaging icu = new ImsContentUnpackaging(zip.getPath());
            List resources = icu.listResourceIdentifiers();
            for (int i = 0; i < resources.size(); i++) {
                Element lom = icu.getResource((String) resources.get(i)).extractLom();
                if (lom != null)
                    records.add(lom);
            }
            icu.close();
            kept.put(id, zip);
            StoreImpl stored = new StoreImpl();
            stored.setTransactionId(msg.getCommunicationId());
            stored.setStatus(resources.size() + " resources stored");
            stored.setParameter("identifier", id);
            stored.setParameter("ims_content", submit.getImsContentName());
            return reply(msg, EclMessage.STORE, stored.toXmlElement()).toXmlString();
        } catch (Exception e) {
            return error("Bad submission: " + e);
        }
    }

    /** A request message: the reply message, then the package kept under the requested identifier. */
    public DataHandler[] processEclDeliver(String xml) throws Exception {
        EclMessage msg = EclMessageFactory.createEclMessage(xml);
        String id = new RequestImpl(msg.getPayload()).getObjectIdentifier();
        File zip = EclMessage.REQUEST.equals(msg.getMessageType()) ? (File) kept.get(id) : null;
        if (zip == null)
            return new DataHandler[] {new DataHandler(error("Unknown object identifier " + id), "text/plain"),
                    new DataHandler("", "text/plain")};
        DeliverImpl deliver = new DeliverImpl();
        deliver.setParameter("identifier", id);
        deliver.setParameter("file", zip.getName());
        return new DataHandler[] {new DataHandler(reply(msg, EclMessage.DELIVER, deliver.toXmlElement()).toXmlString(), "text/plain"),
                new DataHandler(new FileDataSource(zip))};
    }

    static Element search(SearchImpl search) throws Exception {
        QueryStatement statement = search.getSearchQuery().getQueryStatement();
        SearchExposeImpl expose = new SearchExposeImpl(search.getTemplateType());
        for (int i = 0; i < records.size(); i++) {
            Element lom = (Element) records.get(i);
            if (matches(statement, lom))
                expose.addLom((Element) lom.clone());
        }
        return expose.toXmlElement();
    }

    /** Evaluates and / or / contains / not_contains over the text of the LOM at the statement's path. */
    static boolean matches(QueryStatement statement, Element lom) throws Exception {
        Element st = statement.getElement();
        int op = QueryStatement.getOperator(st.getName());
        if (op == QueryStatement.AND || op == QueryStatement.OR) {
            ArrayList children = statement.getChildren();
            for (int i = 0; i < children.size(); i++)
                if (matches((QueryStatement) children.get(i), lom) == (op == QueryStatement.OR))
                    return op == QueryStatement.OR;
            return op == QueryStatement.AND;
        }
        String xpath = st.getChildTextTrim("xpath");
        List nodes = xpath.equals(lom.getName()) ? Arrays.asList(new Element[] {lom}) : XmlUtil.getChildNodes(lom, xpath);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < nodes.size(); i++)
            text(text, (Element) nodes.get(i));
        boolean found = text.toString().toLowerCase().indexOf(st.getChildTextTrim("value").toLowerCase()) > -1;
        return op == QueryStatement.NOT_CONTAINS ? !found : found;
    }

    static void text(StringBuffer text, Element element) {
        text.append(element.getText()).append(' ');
        List children = element.getChildren();
        for (int i = 0; i < children.size(); i++)
            text(text, (Element) children.get(i));
    }

    static EclMessage reply(EclMessage msg, String type, Element payload) {
        EclMessage reply = EclMessageFactory.createNewEclMessage(type, msg.getReceiverServiceUrn());
        reply.setCommunicationId(msg.getCommunicationId());
        reply.setPayload(payload);
        return reply;
    }

    static String error(String message) {
        return EclMessageFactory.createErrorEclMessage(message).toXmlString();
    }
}
