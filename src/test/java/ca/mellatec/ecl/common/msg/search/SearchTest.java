/*
 * Checks how SearchImpl builds XQuery from keywords or from XML and hash query statements, and how
 * searches and their result exposes survive a round trip through XML. A search is written with
 * toXmlElement and read back through the Element constructor, and its SearchQuery yields the
 * keyword string, statement and keywords. Invalid XQuery and an empty keyword must be refused. The
 * summary template test sets the mellatec.home system property for the expose and clears it again
 * in finally.
 */
package ca.mellatec.ecl.common.msg.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class SearchTest {

    /**
     * An or of two branches: an and of "description does not contain quantum" with "title contains
     * physics", and "lom contains waves".
     */
    static final String STATEMENT = "<or><and><not_contains><xpath>lom/general/description</xpath><value>quantum</value></not_contains>"
            + "<contains><xpath>lom/general/title</xpath><value>physics</value></contains></and>"
            + "<contains><xpath>lom</xpath><value>waves</value></contains></or>";

    @Test
    public void keywordSearchRoundTripsThroughXml() throws Exception {
        SearchImpl search = new SearchImpl();
        // The keyword string includes a quoted phrase, which must come back character for
        // character.
        search.makeSimpleXQuery(Search.SUMMARY_LOM, "light \"waves\"");
        search.setParameter("max", "10");

        SearchImpl back = new SearchImpl(search.toXmlElement());

        assertEquals(Search.SUMMARY_LOM, back.getTemplateType());
        // The parsed XQuery is compared trimmed because surrounding whitespace is not kept through
        // the round trip.
        assertEquals(search.getXQuery().trim(), back.getXQuery());
        assertEquals("10", back.getParameter("max"));
        SearchQuery query = back.getSearchQuery();
        assertEquals("light \"waves\"", query.getSearchQueryString());
        // A simple keyword search builds a statement over the whole lom element.
        assertEquals("lom", query.getQueryStatement().getElement().getChildText("xpath"));
        // Search parameters such as max stay on the search and do not appear in the query.
        assertNull(query.get("max"));

        SearchImpl words = new SearchImpl();
        words.makeSimpleXQuery(Search.FULL_LOM, "return, refund");
        assertNull(words.getParameter("max"));
        // A comma in the keyword string is kept as written, not split into words.
        assertEquals("return, refund", new SearchImpl(words.toXmlElement()).getSearchQuery().getSearchQueryString());
    }

    @Test
    public void xmlAndHashStatementsParseBackToTheSameStatement() throws Exception {
        SearchImpl search = new SearchImpl();
        search.makeXQuery(Search.FULL_LOM, STATEMENT);
        String xquery = search.getXQuery();
        // With limit -1, split keeps trailing empty pieces, so each piece count is the number of
        // that bracket plus one; equal counts mean the generated XQuery has balanced parentheses.
        assertEquals(xquery.split("\\(", -1).length, xquery.split("\\)", -1).length);
        assertEquals(STATEMENT, search.getSearchQuery().getQueryStatement().toXmlString());
        // Keywords come only from contains clauses, in order; the not_contains value quantum is
        // excluded.
        assertArrayEquals(new String[] {"physics", "waves"}, search.getSearchQuery().getKeywords());

        HashMap hash = QueryStatement.getHashStatement(XmlUtil.toXmlElement(STATEMENT));
        search.makeXQuery(Search.SUMMARY_LOM, hash);
        // The hash statement built from the XML must read back equal after building the query from
        // the hash.
        assertEquals(hash, search.getSearchQuery().getHashStatement());
    }

    @Test
    public void badXQueryAndEmptyKeywordAreRefused() throws Exception {
        SearchImpl search = new SearchImpl();
        try {
            // The contains call is never closed, so parsing must throw XQueryParseException.
            search.setXQuery("FOR $lom in document(\"loms.xml\")/lom WHERE contains($lom RETURN $lom");
            fail("bad XQuery accepted");
        } catch (XQueryParseException e) {
        }
        try {
            // An empty keyword must be refused with this exact message.
            search.makeSimpleXQuery(Search.FULL_LOM, "");
            fail("empty keyword accepted");
        } catch (Exception e) {
            assertEquals("Null keyword exception.", e.getMessage());
        }
    }

    @Test
    public void summaryTemplateKeepsTitleDescriptionLocationAndFormat() throws Exception {
        // Points mellatec.home at the working directory, with a trailing slash, for the expose; it
        // is cleared in finally so later tests do not see it.
        System.setProperty("mellatec.home", new File("").getAbsolutePath() + "/");
        try {
            SearchExposeImpl expose = new SearchExposeImpl(Search.SUMMARY_LOM);
            // A namespaced lom carrying title, keyword, description, format, size and location.
            expose.addLom(XmlUtil.toXmlElement("<lom xmlns=\"http://www.imsglobal.org/xsd/imsmd_v1p2\"><general>"
                    + "<title><langstring>Waves</langstring></title><keyword><langstring>sea</langstring></keyword>"
                    + "<description><langstring>About waves</langstring></description></general>"
                    + "<technical><format>text/html</format><size>9</size><location>http://host/waves</location></technical></lom>"));
            // A second lom given as a string without a namespace, which must also be accepted.
            expose.addLom("<lom><general><title><langstring>Light</langstring></title></general></lom>");

            // Reads the expose back from its XML form, which is what drops the fields the summary
            // template does not keep.
            List loms = new SearchExposeImpl(expose.toXmlElement()).getLoms();
            assertEquals(2, loms.size());
            Element lom = (Element) loms.get(0);
            assertEquals("Waves", XmlUtil.getChildNodeTextTrim(lom, "lom/general/title/langstring"));
            assertEquals("About waves", XmlUtil.getChildNodeTextTrim(lom, "lom/general/description/langstring"));
            assertEquals("http://host/waves", XmlUtil.getChildNodeTextTrim(lom, "lom/technical/location"));
            assertEquals("text/html", XmlUtil.getChildNodeTextTrim(lom, "lom/technical/format"));
            // Keyword and size are left out of the summary.
            assertNull(XmlUtil.getChildNode(lom, "lom/general/keyword"));
            assertNull(XmlUtil.getChildNode(lom, "lom/technical/size"));
            assertEquals("Light", XmlUtil.getChildNodeTextTrim((Element) loms.get(1), "lom/general/title/langstring"));
            // The original expose still holds both loms as XML.
            assertEquals(2, expose.getXmlLoms().size());
        } finally {
            System.clearProperty("mellatec.home");
        }
    }
}
