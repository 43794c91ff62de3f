/*
 * Builds IMS content packages into each test's temporary folder and checks them, either by reading
 * the zip directly or through ImsContentUnpackaging. It also checks the mapping of form fields to
 * an IMS LOM, and the messages that refuse bad items and resources. A small HTTP server on a free
 * loopback port answers every path, giving one resource a remote href instead of a local file.
 */
package ca.mellatec.ecl.common.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.mellatec.ecl.common.util.FileUtil;
import ca.mellatec.ecl.common.util.XmlUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImsPackageTest {

    static HttpServer web;
    static String remote;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startWeb() throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets status 200 with length -1, meaning no body, and is then closed.
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        web.start();
        remote = "http://127.0.0.1:" + web.getAddress().getPort() + "/page.html";
    }

    @AfterClass
    public static void stopWeb() {
        web.stop(0);
    }

    /**
     * The title is spliced in unescaped, so it must not contain markup characters.
     */
    static Element lom(String title) {
        return XmlUtil.toXmlElement("<lom xmlns=\"http://www.imsglobal.org/xsd/imsmd_v1p2\"><general><title>"
                + "<langstring>" + title + "</langstring></title></general></lom>");
    }

    /**
     * newFile refuses a name that already exists, so each name can be used once per test. The
     * content "content of NAME" lets an extracted file be recognised.
     */
    File file(String name) throws Exception {
        File f = tmp.newFile(name);
        FileUtil.writeToFile(f.getPath(), "content of " + name);
        return f;
    }

    /** A package with a content LOM, two organizations with nested items and four resources. */
    String buildPackage() throws Exception {
        String zip = new File(tmp.getRoot(), "package.zip").getPath();
        ImsContentPackaging icp = new ImsContentPackaging("MAN1", zip, lom("Course"));
        // These are the extra files of RES_MAIN, besides its href file, index.html.
        ArrayList files = new ArrayList(Arrays.asList(new String[] {file("main.html").getPath(), file("style.css").getPath()}));
        icp.addResource("RES_MAIN", "webcontent", file("index.html").getPath(), lom("Index"), files);
        // A remote href with no file list puts no entry in the zip, as the entry names asserted
        // below show.
        icp.addResource("RES_WEB", "webcontent", remote, lom("Remote"), null);
        // A null identifier is assigned a generated one: this resource becomes RESOURCE1 and the
        // next one RESOURCE2.
        icp.addResource(null, "text/plain", file("alone.txt").getPath(), lom("Alone"), null);
        // This resource has no href and no LOM, only a file list.
        icp.addResource(null, "text/plain", null, (Element) null, new ArrayList(Arrays.asList(new String[] {file("listed.txt").getPath()})));
        // A null organization id is assigned TOC1, as the read-back test shows. The returned id is
        // the handle that addItem takes.
        String toc = icp.createOrganization(null, "hierarchical", "Contents");
        icp.createOrganization("ALT", "hierarchical", "Alternative");
        // Without a parent item the item sits at the organization's root. The id it returns is
        // used as the parent in the next call.
        String unit = icp.addItem(toc, "UNIT1", "RES_MAIN", "Unit one");
        icp.addItem(toc, unit, "LESSON1", "RES_WEB", "Lesson one");
        icp.addItem("ALT", null, "RESOURCE1", "Alone");
        icp.build();
        return zip;
    }

    @Test
    public void buildWritesManifestAndEveryLocalFile() throws Exception {
        ZipFile zip = new ZipFile(buildPackage());
        HashSet names = new HashSet();
        for (java.util.Enumeration e = zip.entries(); e.hasMoreElements();)
            names.add(((java.util.zip.ZipEntry) e.nextElement()).getName());
        zip.close();
        // The zip has the manifest plus each local file under its resource's folder, six entries
        // in all. RES_WEB adds nothing.
        assertEquals(new HashSet(Arrays.asList(new String[] {"imsmanifest.xml", "RES_MAIN/index.html", "RES_MAIN/main.html",
                "RES_MAIN/style.css", "RESOURCE1/alone.txt", "RESOURCE2/listed.txt"})), names);
    }

    @Test
    public void readBackManifestOrganizationsResourcesAndLoms() throws Exception {
        ImsContentUnpackaging icu = new ImsContentUnpackaging(buildPackage());
        // This schema type and version are written by the packager and were not given by the test.
        assertEquals("IMS Content", icu.getMetadataSchemaType());
        assertEquals("1.1.3", icu.getMetadataSchemaVersion());
        assertEquals(new HashSet(Arrays.asList(new String[] {"TOC1", "ALT"})), new HashSet(icu.listOrgIdentifiers()));
        ContentOrganization toc = icu.getOrganization("TOC1");
        assertEquals("Contents", toc.getTitle());
        OrganizationItem lesson = toc.getItem("UNIT1").getItem("LESSON1");
        assertEquals("RES_WEB", lesson.getResourceIdentifer());
        assertEquals("Lesson one", lesson.getTitle());
        assertEquals(4, icu.listResourceIdentifiers().size());

        ContentResource main = icu.getResource("RES_MAIN");
        assertEquals("RES_MAIN/index.html", main.getResourceHref());
        // The extra files are listed first and the href file last.
        assertEquals(Arrays.asList(new String[] {"RES_MAIN/main.html", "RES_MAIN/style.css", "RES_MAIN/index.html"}), main.listFileEntries());
        // The resource's LOM gets technical/location set to the href inside the package.
        assertEquals("RES_MAIN/index.html", XmlUtil.getChildNodeTextTrim(main.extractLom(), "lom/technical/location"));
        assertEquals(remote, icu.getResource("RES_WEB").getResourceHref());
        assertEquals(Arrays.asList(new String[] {"RESOURCE2/listed.txt"}), icu.getResource("RESOURCE2").listFileEntries());

        File out = new File(tmp.getRoot(), "out.txt");
        icu.extractFile("RESOURCE1/alone.txt", out.getPath());
        assertTrue(FileUtil.readFile(out.getPath()).startsWith("content of alone.txt"));
        assertEquals("Course", XmlUtil.getChildNodeTextTrim(icu.extractContentMetadata(), "lom/general/title/langstring"));
        icu.close();
    }

    @Test
    public void formFieldsMapToImsLom() throws Exception {
        // Each mapping line is form key, LOM path and an optional =text, and the blank line is
        // skipped. The title entry gets the form's lang value as xml:lang, while lang itself maps
        // to nothing.
        File mapping = tmp.newFile("lom.map");
        FileUtil.writeToFile(mapping.getPath(), "title=lom/general/title/langstring=text\n\nformat=lom/technical/format\n"
                + "description=lom/general/description/langstring=text\n");
        HashMap form = new HashMap();
        form.put("title", "Waves");
        form.put("description", "About waves");
        form.put("format", "text/html");
        form.put("lang", "en");
        Element lom = XmlUtil.mapHashToImsLom(form, mapping.getPath());
        assertEquals("http://www.imsglobal.org/xsd/imsmd_v1p2", lom.getNamespaceURI());
        Element title = XmlUtil.getChildNode(lom, "lom/general/title/langstring");
        assertEquals("Waves", title.getText());
        assertEquals("en", title.getAttributeValue("lang", org.jdom.Namespace.XML_NAMESPACE));
        assertEquals("About waves", XmlUtil.getChildNodeTextTrim(lom, "lom/general/description/langstring"));
        // Title and description share one general element rather than each making its own.
        assertEquals(1, XmlUtil.getChildNodes(lom, "lom/general").size());
        assertEquals("text/html", XmlUtil.getChildNodeTextTrim(lom, "lom/technical/format"));
    }

    @Test
    public void unknownOrganizationParentDuplicateOrMissingFileIsRefused() throws Exception {
        // A null manifest id and a null content LOM are both accepted.
        ImsContentPackaging icp = new ImsContentPackaging(null, new File(tmp.getRoot(), "x.zip").getPath(), null);
        String org = icp.createOrganization(null, "hierarchical", null);
        icp.addResource("R", "text/plain", file("a.txt").getPath(), (Element) null, null);
        // Each row holds an organization id, a parent item id and the expected message.
        String[][] calls = {{"NOPE", null, "Unknown organization identifier"}, {org, "NOPE", "Unknown root item identifier"}};
        for (int i = 0; i < calls.length; i++) {
            try {
                // The third argument, the item id, is null, and R is a resource that does exist.
                icp.addItem(calls[i][0], calls[i][1], null, "R", "t");
                fail("accepted " + calls[i][2]);
            } catch (Exception e) {
                assertEquals(calls[i][2], e.getMessage());
            }
        }
        try {
            icp.addResource("R", "text/plain", file("b.txt").getPath(), (Element) null, null);
            fail("duplicate identifier accepted");
        } catch (Exception e) {
            assertEquals("Resource Identifier already exist", e.getMessage());
        }
        try {
            // A local path that does not exist is refused with the same message as a null type or
            // URL.
            icp.addResource(null, "text/plain", new File(tmp.getRoot(), "missing.txt").getPath(), (Element) null, null);
            fail("missing file accepted");
        } catch (Exception e) {
            assertEquals("type or content URL is null.", e.getMessage());
        }
    }

    @Test
    public void manifestIsInItsDeclaredEncodingAndLomElementsWithoutNamespaceTakeOne() throws Exception {
        // The content LOM's general element is put in no namespace, and the resource LOM is given
        // as a string without any namespace. Reading both back in the IMS namespace shows such
        // elements take that namespace.
        String zip = new File(tmp.getRoot(), "plain.zip").getPath();
        Namespace ims = Namespace.getNamespace("http://www.imsglobal.org/xsd/imsmd_v1p2");
        ImsContentPackaging icp = new ImsContentPackaging(null, zip, XmlUtil.toXmlElement("<lom xmlns=\"" + ims.getURI()
                + "\"><general xmlns=\"\"><title><langstring>Caf\u00e9</langstring></title></general></lom>"));
        icp.addResource(null, "text/plain", file("a.txt").getPath(), "<lom><general><title><langstring>Plain</langstring></title></general></lom>", null);
        icp.build();
        ZipFile z = new ZipFile(zip);
        Element manifest = new SAXBuilder().build(z.getInputStream(z.getEntry("imsmanifest.xml"))).getRootElement();
        z.close();
        // SAXBuilder decodes by the manifest's declared encoding, so the é coming back intact
        // shows the bytes match that declaration.
        assertEquals("Caf\u00e9", XmlUtil.getChildNodeTextTrim(manifest, "manifest/metadata/lom/general/title/langstring"));

        ImsContentUnpackaging icu = new ImsContentUnpackaging(zip);
        assertEquals("Caf\u00e9", icu.extractContentMetadata().getChild("general", ims).getChild("title", ims).getChildText("langstring", ims));
        assertEquals("Plain", icu.getResource("RESOURCE1").extractLom().getChild("general", ims).getChild("title", ims).getChildText("langstring", ims));
        icu.close();
    }
}
