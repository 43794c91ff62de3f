/*
 * Holds a gather request as one HashMap of parameters, with the verb stored under the VERB key,
 * and converts the map to and from a gather_request XML element through XmlUtil.
 */
package ca.mellatec.ecl.common.msg.gather;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;

import org.jdom.Element;

public class GatherRequestImpl implements GatherRequest
{
    HashMap params;

    public GatherRequestImpl() {
        params = new HashMap();
    }

    public GatherRequestImpl(HashMap map) {
        // The given map is stored, not copied, so later changes made by the caller show up in this
        // request.
        params = map;
    }

    public GatherRequestImpl(Element xml) {
        params = XmlUtil.toHashMap(xml);
    }


    public Element toXmlElement() {
        // The element is rebuilt from params on each call, so it reflects the parameters set so
        // far.
        return XmlUtil.toElement("gather_request", params);
    }

    public void setVerb(final String verb) {
        params.put(VERB, verb);
    }

    public String getVerb() {
        return (String) params.get(VERB);
    }

    public void setParameter(final String key, final String value) {
        params.put(key, value);
    }

    public String getParameterValue(final String key) {
        return (String)params.get(key);
    }

    public HashMap getParameters(){
        // The live map is returned, so changing it changes this request.
        return this.params;
    }
}
