/*
 * The handler turns the query string into a parameter map, then answer wraps the result of verb,
 * or the OaiError it throws, with the response date and the echoed request, while check, day and
 * find raise the protocol's error codes that verb passes on.
 */
package standin;

import ca.mellatec.ecl.common.util.XmlUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Stands in for an OAI-PMH 2.0 repository, a server that cannot be had here: an HTTP server on
 * this machine (the JDK's com.sun.net.httpserver) that answers the six OAI-PMH verbs at /oai from
 * a folder of oai_dc records (every *.xml but sets.xml, each an OAI record) and its sets.xml.
 * Every answer is computed from that data and the request; no resumption tokens are issued.
 *
 * Start: java -cp "target/classes:target/lib/*" standin.OaiRepository PORT [DATA_FOLDER]
 */
public class OaiRepository implements HttpHandler {

    static final Namespace OAI = Namespace.getNamespace("http://www.openarchives.org/OAI/2.0/");
    static final String OAI_DC = "http://www.openarchives.org/OAI/2.0/oai_dc/";
    static final List NO_ARGS = new ArrayList();
    static final List LIST_ARGS = Arrays.asList(new String[] {"metadataPrefix", "from", "until", "set"});

    HttpServer server;
    List records = new ArrayList();
    List sets;

    public OaiRepository(int port, String dataFolder) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        File[] files = new File(dataFolder).listFiles();
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().equals("sets.xml"))
                sets = builder.build(files[i]).getRootElement().getChildren("set", OAI);
            else if (files[i].getName().endsWith(".xml"))
                records.add(builder.build(files[i]).getRootElement());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oai", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oai";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        OaiRepository oai = new OaiRepository(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data/oai");
        System.out.println("OAI-PMH repository stand-in at " + oai.getUrl());
    }

    public void handle(HttpExchange exchange) {
        try {
            HashMap params = new HashMap();
            // Only the URL query is read, so a POST that carries its arguments in a form-encoded
            // body is answered as having no verb, whereas OAI-PMH accepts requests by both GET and
            // POST.
            String query = exchange.getRequestURI().getRawQuery();
            StringTokenizer st = new StringTokenizer(query == null ? "" : query, "&");
            while (st.hasMoreTokens()) {
                String pair = st.nextToken();
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, params.containsKey(key) ? null : URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            }
            XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
            outputter.setTextTrim(true);
            byte[] body = outputter.outputString(answer(params, getUrl())).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The OAI-PMH answer to the given request parameters (a repeated parameter maps to null). */
    Element answer(HashMap params, String baseUrl) {
        Element root = new Element("OAI-PMH", OAI);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        root.addContent(XmlUtil.makeElement(OAI, "responseDate", utc.format(new Date())));
        Element request = XmlUtil.makeElement(OAI, "request", baseUrl);
        root.addContent(request);
        Element body;
        try {
            body = verb(params, baseUrl);
        } catch (OaiError e) {
            body = XmlUtil.makeElement(OAI, "error", e.getMessage());
            body.setAttribute("code", e.code);
        }
        // the request's arguments are echoed unless they were refused
        String code = body.getAttributeValue("code");
        Iterator it = params.keySet().iterator();
        while (it.hasNext() && (code == null || !code.startsWith("bad"))) {
            String key = (String) it.next();
            if (params.get(key) != null)
                request.setAttribute(key, (String) params.get(key));
        }
        root.addContent(body);
        return root;
    }

    Element verb(HashMap params, String baseUrl) throws OaiError {
        String verb = (String) params.get("verb");
        if ("Identify".equals(verb)) {
            check(params, NO_ARGS, NO_ARGS);
            Element identify = new Element(verb, OAI);
            String earliest = "9999-12-31";
            for (int i = 0; i < records.size(); i++)
                if (datestamp((Element) records.get(i)).compareTo(earliest) < 0)
                    earliest = datestamp((Element) records.get(i));
            identify.addContent(XmlUtil.makeElement(OAI, "repositoryName", "ECL OAI-PMH repository stand-in"));
            identify.addContent(XmlUtil.makeElement(OAI, "baseURL", baseUrl));
            identify.addContent(XmlUtil.makeElement(OAI, "protocolVersion", "2.0"));
            identify.addContent(XmlUtil.makeElement(OAI, "adminEmail", "admin@" + server.getAddress().getHostString()));
            identify.addContent(XmlUtil.makeElement(OAI, "earliestDatestamp", earliest));
            identify.addContent(XmlUtil.makeElement(OAI, "deletedRecord", "no"));
            identify.addContent(XmlUtil.makeElement(OAI, "granularity", "YYYY-MM-DD"));
            identify.addContent(XmlUtil.makeElement(OAI, "description", records.size() + " records in " + sets.size() + " sets"));
            return identify;
        }
        if ("ListMetadataFormats".equals(verb)) {
            check(params, NO_ARGS, Arrays.asList(new String[] {"identifier"}));
            if (params.get("identifier") != null)
                find((String) params.get("identifier"));
            Element formats = new Element(verb, OAI);
            Element format = new Element("metadataFormat", OAI);
            format.addContent(XmlUtil.makeElement(OAI, "metadataPrefix", "oai_dc"));
            format.addContent(XmlUtil.makeElement(OAI, "schema", "http://www.openarchives.org/OAI/2.0/oai_dc.xsd"));
            format.addContent(XmlUtil.makeElement(OAI, "metadataNamespace", OAI_DC));
            formats.addContent(format);
            return formats;
        }
        if ("ListSets".equals(verb)) {
            check(params, NO_ARGS, NO_ARGS);
            Element list = new Element(verb, OAI);
            for (int i = 0; i < sets.size(); i++)
                list.addContent((Element) ((Element) sets.get(i)).clone());
            return list;
        }
        if ("GetRecord".equals(verb)) {
            check(params, Arrays.asList(new String[] {"identifier", "metadataPrefix"}), NO_ARGS);
            Element record = find((String) params.get("identifier"));
            Element get = new Element(verb, OAI);
            get.addContent((Element) record.clone());
            return get;
        }
        if ("ListRecords".equals(verb) || "ListIdentifiers".equals(verb)) {
            // A resumptionToken argument is refused as an illegal argument with badArgument, where
            // the protocol answers a token it never issued with badResumptionToken.
            check(params, LIST_ARGS.subList(0, 1), LIST_ARGS.subList(1, 4));
            // A from later than until passes both checks and ends in noRecordsMatch, whereas
            // OAI-PMH 2.0 answers that case with badArgument.
            String from = day(params, "from", "0000-00-00");
            String until = day(params, "until", "9999-99-99");
            String set = (String) params.get("set");
            Element list = new Element(verb, OAI);
            for (int i = 0; i < records.size(); i++) {
                Element record = (Element) records.get(i);
                Element header = record.getChild("header", OAI);
                boolean inSet = set == null;
                List specs = header.getChildren("setSpec", OAI);
                for (int j = 0; j < specs.size() && !inSet; j++)
                    inSet = set.equals(((Element) specs.get(j)).getTextTrim());
                if (inSet && datestamp(record).compareTo(from) >= 0 && datestamp(record).compareTo(until) <= 0)
                    list.addContent((Element) (verb.equals("ListRecords") ? record : header).clone());
            }
            if (list.getChildren().isEmpty())
                throw new OaiError("noRecordsMatch", "No record matches the request");
            return list;
        }
        throw new OaiError("badVerb", verb == null ? "No verb given" : "Illegal verb " + verb);
    }

    /** Refuses a missing required, an unknown or a repeated argument, and a format other than oai_dc. */
    static void check(HashMap params, List required, List optional) throws OaiError {
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (params.get(key) == null)
                throw new OaiError("badArgument", "Repeated argument " + key);
            if (!key.equals("verb") && !required.contains(key) && !optional.contains(key))
                throw new OaiError("badArgument", "Illegal argument " + key);
        }
        for (int i = 0; i < required.size(); i++)
            if (!params.containsKey(required.get(i)))
                throw new OaiError("badArgument", "Missing argument " + required.get(i));
        if (params.containsKey("metadataPrefix") && !"oai_dc".equals(params.get("metadataPrefix")))
            throw new OaiError("cannotDisseminateFormat", "Only oai_dc is disseminated");
    }

    static String day(HashMap params, String key, String none) throws OaiError {
        String value = (String) params.get(key);
        if (value == null)
            return none;
        if (!value.matches("\\d{4}-\\d{2}-\\d{2}"))
            throw new OaiError("badArgument", "Bad date " + value);
        return value;
    }

    Element find(String identifier) throws OaiError {
        for (int i = 0; i < records.size(); i++) {
            Element record = (Element) records.get(i);
            if (record.getChild("header", OAI).getChildTextTrim("identifier", OAI).equals(identifier))
                return record;
        }
        throw new OaiError("idDoesNotExist", "No record " + identifier);
    }

    static String datestamp(Element record) {
        return record.getChild("header", OAI).getChildTextTrim("datestamp", OAI);
    }

    static class OaiError extends Exception {
        String code;

        OaiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
