package ca.mellatec.ecl.common.ims;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ca.mellatec.ecl.common.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Provides an interface to create the manifest for an IMS Content Package
 * 
 */

public class ImsContentPackaging
{
    /**
     * Unprefixed content packaging namespace used for every manifest element this class creates.
     */
    final Namespace NS = Namespace.getNamespace("http://www.imsglobal.org/xsd/imscp_v1p1");
    final Namespace DEFAULT_IMS_NS = Namespace.getNamespace("imsmd","http://www.imsglobal.org/xsd/imsmd_v1p2");
    final Namespace XSI_NS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    final String SCHEMALOCATION = "http://www.imsglobal.org/xsd/imsmd_v1p2 imsmd_v1p2p2.xsd http://www.imsglobal.org/xsd/imscp_v1p1 file:///Users/jdoe/SampleDocuments/ImsContentPackagingv1p1p3/Examples/All_Elements/imscp_v1p1.xsd";
    
    Element manifest;
    Element resources = null ;
    HashMap organizations = null;
    String zipName;
    
    int rid = 0;
    int iid = 0;
    int oid = 0;
    
    /**
     * Identifiers already used by addResource; only checked for caller-supplied identifiers, not
     * generated ones.
     */
    ArrayList rIdentifiers = new ArrayList();
    ArrayList iIdentifiers = new ArrayList();
    
    // The list of files that needs to be zip into the content package
    // list of parings: identifier to List<File or URI>
    HashMap resFileList = new HashMap();
    
    
    public ImsContentPackaging(String identifier, String zname, Element lom)
    {
        init(identifier, zname, lom);
    }
    
    
    /**
     * With no identifier, "MANIFEST1" is used, so separate packages built this way share that
     * manifest identifier.
     */
    private void init(String identifier, String zname, Element lom)
    {
        zipName = zname ;
        
        if(identifier==null)
            identifier = "MANIFEST1";

        manifest = new Element("manifest", NS);
        
        // The xsi prefix is declared only when a LOM is given, yet schemaLocation below is set
        // with it in both cases.
        if(lom!=null)
            manifest.addNamespaceDeclaration(XSI_NS);
        
        manifest.setAttribute("identifier", identifier);
        manifest.setAttribute("schemaLocation", SCHEMALOCATION, XSI_NS);
        
        Element metadata = new Element("metadata", NS);
        metadata.addContent(XmlUtil.makeElement(NS, "schema", "IMS Content"));
        metadata.addContent(XmlUtil.makeElement(NS, "schemaversion", "1.1.3"));
        
        manifest.addContent(metadata);
        Namespace lomNs = null ;
        if(lom!=null)
        {
            // The LOM keeps its own namespace URI but is rebound to the "imsmd" prefix in the
            // manifest.
            lomNs = lomNamespace(lom);
            manifest.addNamespaceDeclaration(lomNs);
            LomUtil.copyLom(lom, metadata, lomNs);
        }
        
        // lomNs is not used after this point.
        if (lomNs==null)
            lomNs = DEFAULT_IMS_NS ;

    }
    
    /**
     * Add content metadata. Any existing content metadata is replaced by the new one.
     */
    public void addContentMetadata(Element lom)
    {
        // Only the first metadata child is removed; the new one is appended after any
        // organizations or resources already added.
        Element metadata = manifest.getChild("metadata", NS);
        if (metadata!=null)
            metadata.detach();
        
        metadata = new Element("metadata", NS);
        metadata.addContent(XmlUtil.makeElement(NS, "schema", "IMS Content"));
        metadata.addContent(XmlUtil.makeElement(NS, "schemaversion", "1.1.3"));
        
        manifest.addContent(metadata);
        if(lom!=null)
        {
            Namespace lomNs = lomNamespace(lom);
            manifest.addNamespaceDeclaration(lomNs);
            
            // Namespace.getNamespace returns an object here, so this fallback to DEFAULT_IMS_NS
            // does not take effect.
            if (lomNs == null)
                lomNs = DEFAULT_IMS_NS;
            
            LomUtil.copyLom(lom, metadata, lomNs);
        }
    }
    
    /**
     * Create a table of content
     * @param identifier null value if one is create automatically
     * @param title
     * @throws Exception when structure is null
     */
    public String createOrganization(String identifier, String structure, String title) throws Exception
    {
        // Organizations are created lazily so build() can omit the organizations element when none
        // were made.
        if (organizations==null)
            organizations = new HashMap();
        
        // Generated identifiers count up from "TOC1"; a caller-supplied identifier equal to one of
        // them replaces that organization.
        if(identifier==null) {
            oid++;
            identifier = "TOC" + oid;
        }
        
        // Structure is checked only after a generated identifier has consumed a counter value.
        if(structure==null || structure.trim().length()<1)
            throw new Exception("Null structure exception") ;
     
        if(title==null || title.trim().length()<1)
            title = "Default Organization";
        
        Element organization = new Element("organization", NS);
        organization.addContent(XmlUtil.makeElement(NS, "title", title));
        organization.setAttribute("identifier", identifier);
        organization.setAttribute("structure", structure);
                                  
        organizations.put(identifier, organization);
        
        return identifier;
    }
    
    /**
     * Add an item to an organization/table of content
     * @param orgIdentifier table of content (organization) identifier
     * @param identifier null value if one is create automatically
     * @param resRef resource identifier
     * @param title
     * @throws Exception
     */
    public String addItem(String orgIdentifier, String identifier, String resRef, String title) throws Exception {
        return addItem(orgIdentifier, null, identifier, resRef, title);
    }
    
    /**
     * Add an item to an organization/table of content
     * @param orgIdentifier table of content (organization) identifier
     * @param parentItemIdentifier the identifier of the parent item, if null one is assumed as the root item
     * @param identifier null value if one is create automatically
     * @param resRef resource identifier
     * @param title
     * @throws Exception
     */
    public String addItem(String orgIdentifier, String parentItemIdentifier, String identifier, String resRef, String title)
        throws Exception
    {
        if(organizations==null || !organizations.containsKey(orgIdentifier))
            throw new Exception("Unknown organization identifier");
        
        if(identifier==null) {
            iid++;
            identifier = "ITEM" + iid;
        }
        
        if(resRef==null || resRef.trim().length()<1)
            throw new Exception("Null resource reference exception");

        if(title==null || title.trim().length()<1)
            title = "Default Item";
        
        Element org = (Element)organizations.get(orgIdentifier);

        Element parentItem = null ;
        
        // The items of the organization are searched level by level, so a nested item can be used
        // as a parent.
        if (parentItemIdentifier != null) {
            List lst = new ArrayList(org.getChildren("item", org.getNamespace()));
            for(int i=0; i<lst.size()&&parentItem==null; i++) {
                Element itemElem = (Element)lst.get(i);
                lst.addAll(itemElem.getChildren("item", org.getNamespace()));
                String itemId = itemElem.getAttributeValue("identifier");
                // An item element without an identifier attribute throws NullPointerException
                // here.
                if (itemId.equals(parentItemIdentifier))
                    parentItem = itemElem ;
            }
        } else {
            // A null parent identifier places the item directly under the organization.
            parentItem = org ;
        }
        
        if(parentItem==null) {
            throw new Exception("Unknown root item identifier");
        }
        
        Element item = new Element("item", NS);
        item.setAttribute("identifier", identifier);
        item.setAttribute("identifierref", resRef);
        item.addContent(XmlUtil.makeElement(NS, "title", title));
        
        parentItem.addContent(item);
        return identifier;
    }
    
    /**
     * Parses the metadata XML string and delegates to the element-based overload.
     */
    public String addResource(String identifier, String contentType, String href, String mdXml, ArrayList hrefs) throws Exception
    {
        return addResource(identifier, contentType, href, XmlUtil.toXmlElement(mdXml), hrefs);
    }
    
    /**
     * Add an IMS content resource to the content package
     * @param identifier
     * @param type
     * @param href local file (actual)
     * @param metadata
     * @param hrefs supporting files; local ones are packaged into the resource folder
     * @return identifier
     * @throws Exception 
     */
    public String addResource(String identifier, String type, String href, Element metadata, ArrayList hrefs)
        throws Exception
    {
        // Generated identifiers are "RESOURCE1", "RESOURCE2", and so on, skipping any already used.
        if (identifier==null)
        {
            do {
                rid++;
                identifier = "RESOURCE"+rid;
            } while (rIdentifiers.contains(identifier));
        } else {
            if (rIdentifiers.contains(identifier))
                throw new Exception("Resource Identifier already exist");
        }

        // Without an href, the first of the files is the resource's main file.
        if (href==null && hrefs!=null && hrefs.size()>0)
            href = (String) hrefs.get(0);

        if(type==null || type.trim().length()<1)
            throw new Exception("type or content URL is null.");

        // Must run before anything is recorded: it records the file list for this identifier that
        // the loop below reads, and for local files it writes the package location into the
        // metadata before it is copied.
        if(!isAddFiles(identifier, metadata, href, hrefs))
            throw new Exception("type or content URL is null.");

        // The identifier is reserved only after both checks pass, so a failed call can reuse it.
        rIdentifiers.add(identifier);
        
        if(resources==null)
            resources = new Element("resources", NS) ;
        
        Element res = new Element("resource", NS);
        
        resources.addContent(res);
        res.setAttribute("identifier", identifier);
        res.setAttribute("type", type);

        if (isRemote(href)) {
            res.setAttribute("href", href);
        } else {
            File f = new File(href);
            // Example: identifier "RESOURCE1" and href "/tmp/a.html" give "RESOURCE1/a.html", the
            // same path build() writes the file to.
            res.setAttribute("href", identifier + "/" + f.getName());
        }
        
        if(metadata!=null) {
            Element metaElem = new Element("metadata", NS);
            res.addContent(metaElem);
            
            Namespace lomNs = lomNamespace(metadata);
            manifest.addNamespaceDeclaration(lomNs);
            
            if (lomNs == null)
                lomNs = DEFAULT_IMS_NS;
            
            LomUtil.copyLom(metadata, metaElem, lomNs);
        }
        
        // Never null here, because isAddFiles stored a list for this identifier before returning
        // true.
        ArrayList files = (ArrayList) resFileList.get(identifier);
        for(int i=0; i<files.size(); i++)
        {
            Object uri = files.get(i);
            Element felem = new Element("file", NS);
            if (uri instanceof File)
            {
                File f = (File)uri;
                felem.setAttribute("href", identifier+"/"+f.getName());
            } else {
                felem.setAttribute("href", (String)uri);
            }
            res.addContent(felem);
        }
        return identifier ;
    }
    
    /**
     * Assembles the manifest and writes the archive; the manifest is written first as
     * "imsmanifest.xml".
     */
    public void build() throws Exception
    {
        // Appends to the manifest each time, so calling build() twice adds the sections again.
        if(organizations!=null)
        {
            Element orgElem = new Element("organizations", NS);
            manifest.addContent(orgElem);
            
            Iterator it = organizations.values().iterator();
            while(it.hasNext())
            {
                orgElem.addContent((Element)it.next());
            }
        }

        if(resources!=null)
            manifest.addContent(resources);
        
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipName));
        try {
        
        // write the manifest xml, in the UTF-8 that it declares
        XMLOutputter out = new XMLOutputter("\t", true, "UTF-8");
        out.setTextTrim(true);
        addEntry(zip, out.outputString(manifest.getDocument() != null ? manifest.getDocument() : new Document(manifest)).getBytes("UTF-8"), "imsmanifest.xml");
        
        Iterator it = resFileList.keySet().iterator();
        while(it.hasNext())
        {
            String identifier = (String) it.next();
            ArrayList files = (ArrayList)resFileList.get(identifier);
            for(int i=0; i<files.size(); i++)
            {
                Object uri = files.get(i);
                // Only File objects are copied into the archive; String entries are remote URLs
                // and appear only as hrefs.
                if (uri instanceof File)
                {
                    File f = (File)files.get(i);
                    // Two files with the same name in one resource map to the same entry path,
                    // which ZipOutputStream rejects as a duplicate.
                    addFile(zip,f, identifier+"/"+f.getName());
                }
            }
        }
        } finally {
        zip.close();
        }
    }
    
    
    /**
     * The LOM's namespace URI under the "imsmd" prefix; a LOM without a namespace takes the
     * default one, as a prefix cannot map to no URI.
     */
    private Namespace lomNamespace(Element lom)
    {
        return lom.getNamespace() == Namespace.NO_NAMESPACE ? DEFAULT_IMS_NS : Namespace.getNamespace("imsmd", lom.getNamespace().getURI());
    }

    /**
     * An http or https href names a remote file, which is linked and not packed.
     */
    private static boolean isRemote(String href)
    {
        return href.startsWith("http://") || href.startsWith("https://");
    }

    /**
     * Add a file to the zip file output stream 
     * @param zip
     * @param file
     * @param zipLocation
     * @throws Exception
     */
    private void addFile(ZipOutputStream zip, File file, String zipLocation) throws Exception
    {
        FileInputStream is = new FileInputStream(file);
        try {
        
        zip.putNextEntry(new ZipEntry(zipLocation));
        byte[] data = new byte[4096];
        int len = 0;
        
        // Reading stops at the first read returning 0 or -1.
        do
        {
            len = is.read(data);
            if (len >0)
                zip.write(data, 0, len);
        } while(len>0);

        } finally {
        is.close();
        }
        
        zip.closeEntry();
    }
    
    /**
     * Add a byte array as an entry to the zip file output stream
     * @param zip
     * @param data
     * @param zipLocation
     * @throws Exception
     */
    private void addEntry(ZipOutputStream zip, byte[] data, String zipLocation) throws Exception
    {
        zip.putNextEntry(new ZipEntry(zipLocation));
        zip.write(data, 0, data.length);
        zip.closeEntry();
    }
    
    /**
     * Check if the all the files exist and can be embedded. Non existing files
     * will not be added. Only the given list of file will be copied.
     * 
     * @param href main file
     * @param hrefs supporting files
     * @return true if the files exists
     */
    private boolean isAddFiles(String identifier, Element metadata, String href, ArrayList hrefs) {
        try
        {
            // A remote href is probed once; a 404 only prints a warning and does not reject the
            // resource.
            if (isRemote(href)) {
                URL url = new URL(href);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();

                int code = connection.getResponseCode();
                connection.disconnect();
                
                if(code==404) {
                    System.out.println("WARNING: specified URL is not found");
                }
            } else {
                File f = new File(href);
                if (!f.exists())
                    return false;
                
                // update lom to the new content location (link);
                if(metadata!=null)
                {
                    // Finds lom/technical/location under the metadata; when absent, a location is
                    // added under a technical child of the metadata element itself.
                    Element loc = XmlUtil.getChildNode(metadata, "lom/technical/location");
                    if (loc==null) {
                        loc = new Element("location", metadata.getNamespace());
                        Element tech = metadata.getChild("technical",metadata.getNamespace());
                        if (tech==null) {
                            tech = new Element("technical",metadata.getNamespace());
                            metadata.addContent(tech);
                        }
                        tech.addContent(loc);
                    }
                    // Points the LOM location at the path the main file gets inside the package.
                    loc.setText(identifier+"/"+f.getName());
                }
            }

            ArrayList files = new ArrayList();

            if(hrefs!=null) {
                // The main href is appended to the caller's own list, so that list is changed by
                // this call.
                if(!hrefs.contains(href))
                    hrefs.add(href);
                
                for(int i=0; i<hrefs.size(); i++) {
                    String uri = (String)hrefs.get(i) ;
                    if (!isRemote(uri)) {
                        File f = new File(uri);
                        // Any missing local file rejects the whole resource and nothing is
                        // recorded for it.
                        if (!f.exists())
                            return false;
                        
                        // atomic changes
                        files.add(f);
                    } else {
                        files.add(uri);
                    }
                }
            } else {
                files.add(isRemote(href) ? (Object) href : new File(href));
            }
            
            // The file list is stored only once every local file has been found.
            resFileList.put(identifier, files);
            
            return true ;
        } catch(Exception e) {
            e.printStackTrace();
            return false ;
        }
    }
}
