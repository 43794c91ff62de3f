/*
 * Writes an ECL message to XML text and reads it back with the factory, checking that the type,
 * communication id, receiver URN and payload come through.
 */
package ca.mellatec.ecl.common.msg;

import static org.junit.Assert.assertEquals;

import ca.mellatec.ecl.common.util.XmlUtil;

import org.jdom.Element;
import org.junit.Test;

public class EclMessageTest {

    @Test
    public void messageWrittenAndReadBackKeepsHeaderAndPayload() throws Exception {
        EclMessage msg = EclMessageFactory.createNewEclMessage(EclMessage.SEARCH, "urn:ecl:search");
        msg.setPayload(XmlUtil.makeElement("query", "keyword", "physics"));

        EclMessage back = EclMessageFactory.createEclMessage(msg.toXmlString());

        assertEquals(EclMessage.SEARCH, back.getMessageType());
        // The factory generates the communication id, so the parsed id is compared with the
        // original rather than with a literal.
        assertEquals(msg.getCommunicationId(), back.getCommunicationId());
        assertEquals("urn:ecl:search", back.getReceiverServiceUrn());
        Element payload = back.getPayload();
        assertEquals("query", payload.getName());
        assertEquals("physics", payload.getChildTextTrim("keyword"));
    }
}
