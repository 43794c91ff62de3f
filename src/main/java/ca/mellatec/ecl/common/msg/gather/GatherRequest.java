/*
 * Constants that name the six gather verbs and the request parameter keys, plus the contract for a
 * request kept as a map of string parameters with the verb stored as one of them.
 */
package ca.mellatec.ecl.common.msg.gather;

import java.util.HashMap;

import org.jdom.Element;

public interface GatherRequest
{
	/**
	 * These verb names must equal the response verb element names that GatherExposeImpl compares
	 * against.
	 */
	public static final String IDENTIFY		     	="Identify";
	public static final String LISTRECORDS			="ListRecords";
	public static final String LISTIDENTIFIERS		="ListIdentifiers";
	public static final String LISTSETS				="ListSets";
	public static final String LISTMETADATAFORMATS	="ListMetadataFormats";
	public static final String GETRECORD			="GetRecord";

    /**
     * Keys into the parameter map; VERB is the key that setVerb and getVerb use.
     */
    public static final String VERB = "verb";
    public static final String METADATAPREFIX ="metadataPrefix";
    public static final String IDENTIFIER = "identifier";
    public static final String SET_SPEC = "setSpec";
    public static final String RESUMPTIONTOKEN ="resumptionToken";
    public static final String FROM = "from";
    public static final String UNTIL = "until";

    Element toXmlElement();
    public String getVerb();
    public void setVerb(final String verb);
    public void setParameter(String key, String val);
    public String getParameterValue(String key);
    public HashMap getParameters();
}
