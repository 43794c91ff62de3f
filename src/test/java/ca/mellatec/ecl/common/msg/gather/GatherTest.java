/*
 * Checks that OAI-PMH gather requests and exposes built in code survive being written to XML and
 * read back. readBack serializes an expose to a string and parses that into a new
 * GatherExposeImpl. The cases are ListRecords with a resumption token, Identify, ListSets, refused
 * data for the wrong verb or a second GetRecord record, and error responses. Another case fixes
 * how a UTC datestamp is stored when the default time zone is not UTC.
 */
package ca.mellatec.ecl.common.msg.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ca.mellatec.ecl.common.util.JUtil;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

public class GatherTest {

    static final String LOM = "<lom xmlns=\"http://www.imsglobal.org/xsd/imsmd_v1p2\"><general><title><langstring>Waves</langstring></title></general></lom>";

    /**
     * Going through the string form, not just the element, means anything the serializer drops
     * shows up as a failed assertion.
     */
    static GatherExpose readBack(GatherExpose expose) throws Exception {
        return new GatherExposeImpl(XmlUtil.toXmlElement(XmlUtil.getXmlString(expose.toXmlElement())));
    }

    @Test
    public void requestRoundTripsThroughXml() {
        GatherRequestImpl request = new GatherRequestImpl();
        request.setVerb(GatherRequest.LISTRECORDS);
        request.setParameter(GatherRequest.METADATAPREFIX, "oai_dc");
        GatherRequest back = new GatherRequestImpl(request.toXmlElement());
        assertEquals(GatherRequest.LISTRECORDS, back.getVerb());
        assertEquals(request.getParameters(), back.getParameters());
    }

    @Test
    public void listRecordsWithResumptionTokenIsReadBack() throws Exception {
        GatherExposeImpl expose = new GatherExposeImpl(GatherRequest.LISTRECORDS);
        Vector sets = new Vector();
        sets.add("physics");
        expose.addListRecordsData("oai:x:1", LOM, "2004-01-02", sets);
        expose.addListRecordsData("oai:x:2", LOM, "2004-01-03", null);
        // The arguments are the token, its expiration, a complete list size of 5 and a cursor of
        // 2.
        expose.setResumptionToken("token1", "2004-02-01", 5, 2);

        GatherExpose back = readBack(expose);
        // The first element of getListRecords() is the Vector of record maps, and each record map
        // holds a "header" map.
        Vector records = (Vector) back.getListRecords().get(0);
        assertEquals(2, records.size());
        HashMap header = (HashMap) ((HashMap) records.get(0)).get("header");
        assertEquals("oai:x:1", header.get("identifier"));
        // The record's single set comes back as a plain string under setSpec.
        assertEquals("physics", header.get("setSpec"));
        assertEquals("token1", back.getResumptionToken());
        assertEquals(5, back.getResumptionTokenCompleteListSize());
        assertEquals(2, back.getResumptionTokenCursor());
        assertNull(back.getErrorCode());
    }

    @Test
    public void identifyAndSetsAreReadBack() throws Exception {
        GatherExposeImpl identify = new GatherExposeImpl(GatherRequest.IDENTIFY);
        identify.addIdentifyData("Repo", new URL("http://localhost/oai"), null, "2.0", "no", "YYYY-MM-DD",
                new String[] {"a@b.c"}, null, new String[] {"first"});
        HashMap map = readBack(identify).getIdentify();
        assertEquals("Repo", map.get("repositoryName"));
        assertEquals("2.0", map.get("protocolVersion"));
        assertEquals("a@b.c", map.get("adminEmail"));

        // An OAI-PMH datestamp ending in Z is UTC, whatever the machine's zone.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved eight hours off UTC, and the finally block restores it so
        // other tests see the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
        try {
            Hashtable info = new Hashtable();
            info.put("baseURL", "http://localhost/oai");
            info.put("earliestDatestamp", "2004-01-01T00:00:00Z");
            info.put("adminEmail", new Vector());
            GatherExposeImpl utc = new GatherExposeImpl(GatherRequest.IDENTIFY);
            utc.addIdentifyData(info);
            // 1072915200000 ms is 2004-01-01T00:00:00 UTC. Had the Z been read in local time, the
            // parsed instant would be eight hours away from it.
            assertEquals(1072915200000L, JUtil.DATE_FORMAT.parse((String) utc.getIdentify().get("earliestDatestamp")).getTime());
        } finally {
            TimeZone.setDefault(zone);
        }

        GatherExposeImpl sets = new GatherExposeImpl(GatherRequest.LISTSETS);
        sets.addListSetsData("physics", "Physics", null);
        // The set description is given as an XML string, and reading back yields its text.
        sets.addListSetsData("math", "Mathematics", "<setDescription>Numbers</setDescription>");
        Vector list = readBack(sets).getListSets();
        assertEquals(2, list.size());
        assertEquals("Mathematics", ((HashMap) list.get(1)).get("setName"));
        assertEquals("Numbers", ((HashMap) list.get(1)).get("setDescription"));
    }

    @Test
    public void wrongVerbOrSecondRecordIsBadArgument() throws Exception {
        // A GetRecord expose refuses ListIdentifiers data and a second record, both with the
        // BAD_ARGUMENT message, and the first record stays readable.
        GatherExposeImpl expose = new GatherExposeImpl(GatherRequest.GETRECORD);
        try {
            expose.addListIdentifiersData("oai:x:1", "2004-01-02", new Vector());
            fail("wrong verb accepted");
        } catch (GatherException e) {
            assertEquals(GatherException.BAD_ARGUMENT, e.getMessage());
        }
        expose.addGetRecordData("oai:x:1", LOM, "2004-01-02", null);
        try {
            expose.addGetRecordData("oai:x:2", LOM, "2004-01-02", null);
            fail("second record accepted");
        } catch (GatherException e) {
            assertEquals(GatherException.BAD_ARGUMENT, e.getMessage());
        }
        assertEquals("oai:x:1", ((HashMap) readBack(expose).getRecord().get("header")).get("identifier"));
    }

    @Test
    public void errorResponseIsReadBack() throws Exception {
        GatherExposeImpl expose = new GatherExposeImpl(GatherRequest.GETRECORD);
        // After reading back, an error-only expose has no sets, record or resumption token.
        expose.addErrorData(GatherException.ID_DOES_NOT_EXIST, "No such record");
        GatherExpose back = readBack(expose);
        assertEquals(GatherException.ID_DOES_NOT_EXIST, back.getErrorCode());
        assertEquals("No such record", back.getErrorMessage());
        assertNull(back.getListSets());
        assertNull(back.getRecord());
        assertNull(back.getResumptionToken());
    }
}
