package ca.mellatec.ecl.common.ims;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class LomUtil
{
    
    /**
     * Copy a LOM element into another element. The given namespace is
     * applied to elements of the source that have no namespace.
     * 
     * @param scr source LOM element
     * @param dest destination element to receive a copy of the source LOM
     * @param ns default namespace
     */
    public static void copyLom( Element scr, Element dest, Namespace ns)
    {
        setNamespace(scr,ns);
        dest.addContent( (Element)scr.clone() );
    }
    
    /**
     * Build a new IMS LOM xml element from the children of the given element
     */
    public static Element extractLom(Element metadata, Namespace ns) 
    {
        // The LOM is rebuilt in the unprefixed metadata namespace whatever the namespace it was
        // read from; ns is not used.
        final Namespace imsNS = Namespace.getNamespace("http://www.imsglobal.org/xsd/imsmd_v1p2");
        Element lom = new Element("lom", imsNS);
        Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        lom.addNamespaceDeclaration(xsi);
        lom.setAttribute("schemaLocation", "http://www.imsglobal.org/xsd/imsmd_v1p2 imsmd_v1p2p2.xsd", xsi);
        
        if (metadata!=null)
        {
            List lst = metadata.getChildren();
            for(int i=0; i<lst.size(); i++)
            {
                // Children already in a namespace keep it; only namespace-less ones are moved into
                // imsNS.
                LomUtil.copyLom((Element)lst.get(i), lom, imsNS);
            }
        }
        return lom;
    }
    
    
    /**
     * Sets the namespace on root and its descendants that have no namespace; elements in a
     * namespace keep it.
     */
    public static void setNamespace(Element root, Namespace namespace)
    {
        // JDOM reports no namespace as Namespace.NO_NAMESPACE rather than null.
        if (root != null)
        {
            if (root.getNamespace()==Namespace.NO_NAMESPACE)
                root.setNamespace(namespace);
            List lst = root.getChildren();
            for(int i=0; i< lst.size(); i++)
            {
                setNamespace((Element)lst.get(i), namespace);
            }
        }
    }
}
