/*
 * Tests the digital repository OSID implementation as a host would load it through OsidLoader,
 * against an ECL service that reads from an OAI repository. Class setup starts both services and
 * writes a temporary endpoints file naming the service's url; manager() loads a fresh manager and
 * points its configuration at that file. The search and vueRecord helpers turn a keyword into
 * Assets and flatten an Asset's VUE record into "name=value" strings. The tests cover search
 * results, refused searches, asset edits and sub-assets, and course info fields, whose .store
 * files are deleted afterwards.
 */
package ca.mellatec.ecl.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ca.mellatec.ecl.common.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import osid.OsidLoader;
import osid.OsidOwner;
import osid.dr.Asset;
import osid.dr.AssetIterator;
import osid.dr.DigitalRepositoryException;
import osid.dr.InfoField;
import osid.dr.InfoFieldIterator;
import osid.shared.Id;
import osid.shared.SharedManager;
import standin.EclService;
import standin.OaiRepository;

public class DigitalRepositoryTest {

    static OaiRepository oai;
    static SimpleAxisServer ecl;
    static File endpoints;
    static SharedManager shared;

    @BeforeClass
    public static void startServices() throws Exception {
        // The ECL service below is started with this repository's url, so the repository must be
        // created first.
        oai = new OaiRepository(0, "stubs/data/oai");
        ecl = EclService.start(0, "stubs/data/lom", oai.getUrl(), EclService.NAMES);
        // A temporary file naming a single search endpoint, the running EclService; manager()
        // passes its path as EndpointsConfig.
        endpoints = File.createTempFile("endpoints", ".xml");
        FileUtil.writeToFile(endpoints.getPath(), "<endpoints><search><endpoint id=\"0\"><service_name>EclService</service_name><url>"
                + EclService.url(ecl, "EclService") + "</url></endpoint></search></endpoints>");
        // Supplies the Ids used to look up info records and assets.
        shared = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager", "osid.shared.impl", new OsidOwner());
    }

    @AfterClass
    public static void stopServices() {
        // Shuts down in the reverse order of startup and removes the temporary endpoints file.
        ecl.stop();
        oai.stop();
        endpoints.delete();
    }

    /** The manager as a host loads it, pointed at the stand-in on its free port. */
    static osid.dr.DigitalRepositoryManager manager() throws Exception {
        osid.dr.DigitalRepositoryManager manager = (osid.dr.DigitalRepositoryManager) OsidLoader.getManager(
                "osid.dr.DigitalRepositoryManager", "ca.mellatec.ecl.dr", new OsidOwner());
        Properties configuration = new Properties();
        // Starts from the bundled properties and replaces only EndpointsConfig, so the manager
        // reaches the service on its actual port.
        configuration.load(DigitalRepositoryManager.class.getResourceAsStream("DigitalRepositoryManager.properties"));
        configuration.setProperty("EndpointsConfig", endpoints.getPath());
        manager.assignConfiguration(configuration);
        return manager;
    }

    static List search(osid.dr.DigitalRepositoryManager manager, String keyword, osid.shared.Type type) throws Exception {
        osid.dr.DigitalRepository repository = manager.getDigitalRepositories().next();
        // With no type given, searches with the repository's first search type.
        AssetIterator it = repository.getAssetsBySearch(keyword, type != null ? type : repository.getSearchTypes().next());
        List assets = new ArrayList();
        while (it.hasNext())
            assets.add(it.next());
        return assets;
    }

    static List vueRecord(Asset asset) throws Exception {
        InfoFieldIterator it = asset.getInfoRecord(shared.getId("VUE_Integration_Record")).getInfoFields();
        List fields = new ArrayList();
        while (it.hasNext()) {
            InfoField field = it.next();
            // For example "title=Light and Optics", so a whole record can be compared as one
            // string.
            fields.add(field.getInfoPart().getDisplayName() + "=" + field.getValue());
        }
        return fields;
    }

    @Test
    public void keywordSearchGivesAnAssetPerLomWithItsVueRecord() throws Exception {
        osid.dr.DigitalRepositoryManager manager = manager();
        assertEquals("ECL Digital Repository", manager.getDigitalRepositories().next().getDisplayName());
        List assets = search(manager, "waves", null);
        // Two loms match "waves", and optics comes back first.
        assertEquals(2, assets.size());
        Asset optics = (Asset) assets.get(0);
        assertEquals("Light and Optics", optics.getDisplayName());
        assertEquals("http://learning.example/optics.pdf", optics.getContent());
        // The VUE record puts the content url in both spec and location.
        assertEquals("[spec=http://learning.example/optics.pdf, title=Light and Optics, description=Lenses, mirrors and the waves of light, "
                + "location=http://learning.example/optics.pdf, format=application/pdf]", vueRecord(optics).toString());
        assertEquals("Waves and Sound", ((Asset) assets.get(1)).getDisplayName());
        // No match gives an empty list rather than an exception.
        assertEquals(0, search(manager, "chemistry", null).size());
    }

    @Test
    public void unknownSearchTypeOrEmptyCriteriaIsRefused() throws Exception {
        osid.dr.DigitalRepositoryManager manager = manager();
        // An unsupported search type and empty criteria must both throw
        // DigitalRepositoryException.
        Object[][] searches = {{"waves", new MediaSearchType()}, {"", null}};
        for (int i = 0; i < searches.length; i++) {
            try {
                search(manager, (String) searches[i][0], (osid.shared.Type) searches[i][1]);
                fail("search accepted");
            } catch (DigitalRepositoryException e) {
            }
        }
    }

    @Test
    public void assetEditsAndSubAssets() throws Exception {
        osid.dr.DigitalRepositoryManager manager = manager();
        List assets = search(manager, "motion", null);
        Asset asset = (Asset) assets.get(0);
        Asset other = (Asset) search(manager, "algebra", null).get(0);
        // Looking an asset up by its id string must return the very same object the search
        // produced.
        assertSame(asset, manager.getAsset(shared.getId(asset.getId().getIdString())));

        asset.updateDisplayName("Motion");
        asset.updateDescription("Forces");
        asset.updateContent("http://host/motion");
        Calendar start = Calendar.getInstance();
        // One Calendar serves as both the effective and expiration date.
        asset.updateEffectiveDate(start);
        asset.updateExpirationDate(start);
        assertEquals(start, asset.getEffectiveDate());
        assertEquals(start, asset.getExpirationDate());
        // The VUE record follows the edits: spec and location take the new content, while format
        // keeps its earlier value.
        assertEquals("[spec=http://host/motion, title=Motion, description=Forces, location=http://host/motion, format=video/mp4]",
                vueRecord(asset).toString());

        asset.addAsset(other.getId());
        Id unknown = shared.createId();
        // Expected messages, trailing space included, for a null name, adding the same sub-asset
        // twice, removing an unknown id, and copying an info structure with an unknown id.
        String[] expected = {"Null argument ", "Object already added ", "Unknown Id ", "Unknown Id "};
        for (int i = 0; i < expected.length; i++) {
            try {
                if (i == 0)
                    asset.updateDisplayName(null);
                else if (i == 1)
                    asset.addAsset(other.getId());
                else if (i == 2)
                    asset.removeAsset(unknown, false);
                else
                    asset.copyInfoStructure(unknown, shared.createId());
                fail("accepted: " + expected[i]);
            } catch (DigitalRepositoryException e) {
                assertEquals(expected[i], e.getMessage());
            }
        }
        // Removes the sub-asset added above.
        asset.removeAsset(other.getId(), false);
    }

    @Test
    public void childFieldLeavesItsParentsPartAndRecordKeepsItsStructure() throws Exception {
        Properties configuration = new Properties();
        configuration.setProperty("Shared_Implementation", "osid.shared.impl");
        // Each configured id is set to its own key name, which lets the part id be looked up below
        // by the string "CourseTermInfoPartId".
        String[] ids = {"CourseInfoStructureId", "CourseNumberInfoPartId", "CourseTermInfoPartId", "CourseOfferingTypeInfoPartId", "CourseScheduleInfoPartId"};
        for (int i = 0; i < ids.length; i++)
            configuration.setProperty(ids[i], ids[i]);
        CourseInfoStructure structure = new CourseInfoStructure(new OsidOwner(), configuration);
        osid.dr.InfoPart number = structure.getInfoParts().next();
        // A record built from an id, a structure and a Vector returns that same structure object.
        assertSame(structure, new InfoRecord(shared.createId(), structure, new java.util.Vector()).getInfoStructure());
        InfoRecord record = new InfoRecord(structure, false, new OsidOwner(), configuration);
        osid.dr.InfoField field = record.createInfoField(number.getId(), "CS101");
        // A child field created under the course number field, for the course term part.
        osid.dr.InfoField child = field.createInfoField(shared.getId("CourseTermInfoPartId"), "Fall");
        try {
            // Each field must report its own part: the child does not take its parent's part.
            assertEquals("Course Number", field.getInfoPart().getDisplayName());
            assertEquals("Course Term", child.getInfoPart().getDisplayName());
        } finally {
            // Each record and field leaves a .store file in the working directory named after its
            // id; they are deleted even if an assertion fails.
            new File(record.getId().getIdString() + ".store").delete();
            new File(field.getId().getIdString() + ".store").delete();
            new File(child.getId().getIdString() + ".store").delete();
        }
    }
}
