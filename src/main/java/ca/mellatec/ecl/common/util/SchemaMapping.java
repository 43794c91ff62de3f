package ca.mellatec.ecl.common.util;

/**
 * 
 * Static functions for schema mapping
 */
public class SchemaMapping {
    
    /**XSL style file name for mapping from DC to IMS Metadata */
    public static final String DC2IMS = "dc2ims.xsl";
    public static final String OAI2ECL_GATHER = "oai2ecl_gather.xsl";
    /**Xsl style file name for mapping IMS Metadata to DC */
    public static final String IMS2DC = "ims2dc.xsl";
    public static final String ECL_GATHER2OAI = "ecl_gather2oia.xsl";
    /**Xsl style file name for mapping IMS Metadata to ECL Summary */
    public static final String IMS2IMS_SUMMARY = "ims2ims_summary.xsl";

	/**
	 * mapping using the specified style sheet.
	 * The given style sheet is looked up in the 'xslt/' directory under the value of the 
	 * system property named 'mellatec.home' (default: the current directory)
	 */
	public static String map(String xml, String xslt) throws Exception{
		
		String home = System.getProperty("mellatec.home");
		// Joined to "xslt/" with no separator, so a set mellatec.home must end with one; when
		// unset, the path is relative to the working directory.
		if(home == null) home = "";
		XslTransform xt = XslTransform.getInstance();
		return xt.transform(xml, home + "xslt/" + xslt);
	}
}
