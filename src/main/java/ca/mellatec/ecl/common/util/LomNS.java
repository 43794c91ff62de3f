/*
 * Holds namespace URIs as string constants for XML work: OAI 2.0, XML Schema instance, IMS content
 * packaging 1.1, IMS metadata 1.2 and IEEE LOM 1.0.
 */
package ca.mellatec.ecl.common.util;

/**
 *
 * Predefine some namespaces
 */
public class LomNS {
    public static final String OAI2_NS_URI  =
      "http://www.openarchives.org/OAI/2.0/";
    public static final String XSI_NS_URI =
      "http://www.w3.org/2001/XMLSchema-instance";
    public static final String IMS_CP11_NS_URI =
        "http://www.imsglobal.org/xsd/imscp_v1p1";
    public static final String IMS12_NS_URI =
        "http://www.imsglobal.org/xsd/imsmd_v1p2";
    public static final String IEEE10_NS_URI =
        "http://ltsc.ieee.org/xsd/LOMv1p0";
}
