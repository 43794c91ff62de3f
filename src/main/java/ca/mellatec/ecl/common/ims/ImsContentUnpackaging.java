/*
 * Opens an IMS content package zip, parses its manifest and exposes its organizations, resources
 * and package metadata for reading and extraction. The constructor does all parsing up front: it
 * finds the manifest entry, then wraps each child of the organizations element as a
 * ContentOrganization and each child of the resources element as a ContentResource, keyed by
 * identifier. All ContentResource objects share this class's ZipFile, so their extractFile calls,
 * like extractFile and getInputStream here, work only until close is called.
 */
package ca.mellatec.ecl.common.ims;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ca.mellatec.ecl.common.util.XmlUtil;

import org.jdom.Element;
import org.jdom.Namespace;

public class ImsContentUnpackaging
{

    Element cr = null;

    ZipFile zip = null;

    /**
     * The constructor sets this map and resources before it can return normally, so a constructed
     * instance never has either one null.
     */
    HashMap organizations = null;

    HashMap resources = null;

    Element manifest = null;
    
    public ImsContentUnpackaging(String zname) throws Exception
    {
        zip = new ZipFile(zname);
        // The archive is closed again when the package cannot be read.
        try {
        // When no manifest entry is found, manifest is null and the next getChild throws. The
        // catch below then closes the zip and rethrows, so a failed construction leaves no archive
        // open.
        manifest = extractManifest();
        
        organizations = new HashMap();
        
        Element organizationsElem = manifest.getChild("organizations", manifest
                .getNamespace());
        
        if (organizationsElem != null)
        {
            // getChildren without a name takes every child element, whatever its name or
            // namespace, and a later duplicate identifier replaces an earlier one.
            List lst = organizationsElem.getChildren();
            for (int i = 0; i < lst.size(); i++)
            {
                ContentOrganization co = new ContentOrganization(
                        (Element) lst.get(i));
                organizations.put(co.getIdentifier(), co);
            }
        }
        
        resources = new HashMap();
        Element res = manifest.getChild("resources", manifest.getNamespace());
        if (res != null)
        {
            List lst = res.getChildren();
            for (int i = 0; i < lst.size(); i++)
            {
                ContentResource cr = new ContentResource(zip, (Element) lst
                        .get(i));
                resources.put(cr.getIdentifier(), cr);
            }
        }
        } catch (Exception e) {
            close();
            throw e;
        }
    }
    
    public Element getManifest()
    {
        return manifest;
    }

    /**
     * Prefers the root "imsmanifest.xml"; otherwise takes the first entry whose name contains that
     * text anywhere, or gives null.
     */
    private Element extractManifest() throws Exception
    {
        ZipEntry entry = zip.getEntry("imsmanifest.xml");
        if (entry == null)
        {
            Enumeration e = zip.entries();
            boolean done = false;
            while (e.hasMoreElements() && !done)
            {
                // The search stops at the first match in entry order. For example,
                // "course/imsmanifest.xml" qualifies, and so would "old_imsmanifest.xml" if it
                // came first.
                entry = (ZipEntry) e.nextElement();
                if (entry.getName().lastIndexOf("imsmanifest.xml") > -1)
                {
                    done = true;
                }
            }
            // No other entry is taken for the manifest.
            if (!done)
                entry = null;
        }

        return (entry != null) ? XmlUtil.toXmlElement(getEntry(entry)) : null;
    }

    private String getEntry(ZipEntry entry) throws Exception
    {
        // The whole entry is read into memory and returned as trimmed text, because whitespace
        // before an XML declaration would make the document not well formed.
        InputStream in = zip.getInputStream(entry);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int len = 10240;
        byte[] buf = new byte[len];
        int offset = 0;
        int c = 0;
        try {
        // Each read fills the buffer from offset 0, and the loop ends only when read gives -1. The
        // stream is closed in finally even if a write fails.
        while ((c = in.read(buf, offset, len)) > -1)
        {
            out.write(buf, offset, c);
        }

        } finally {
        in.close();
        }
        // The bytes are decoded as UTF-8, the encoding of the manifests ImsContentPackaging writes.
        return out.toString("UTF-8").trim();
    }

    public String getMetadataSchemaType() throws Exception
    {
        // When getChildNode finds no metadata element at that path it gives null, and this method
        // then returns null rather than throwing.
        Element md = XmlUtil.getChildNode(manifest, "manifest/metadata");
        return (md!=null) ? md.getChildTextTrim("schema", md.getNamespace()):null;
    }

    public String getMetadataSchemaVersion() throws Exception
    {
        Element md = XmlUtil.getChildNode(manifest, "manifest/metadata");
        return (md!=null)?md.getChildTextTrim("schemaversion", md.getNamespace()):null;
    }

    /**
     * 
     * 
     * @return list of IMS content organization identifiers
     * @throws Exception
     */
    public ArrayList listOrgIdentifiers() throws Exception
    {
        // The identifiers are copied into a new list, so changing the list does not touch the map.
        // Their order follows the HashMap, not the manifest.
        return (organizations != null) ? new ArrayList(organizations.keySet())
                : null;
    }

    /**
     * 
     * 
     * @return list of IMS content resources identifiers
     * @throws Exception
     */
    public ArrayList listResourceIdentifiers() throws Exception
    {
        return (resources != null) ? new ArrayList(resources.keySet()) : null;
    }

    /**
     * Extract a LOM xml element from the manifest
     */
    public Element extractContentMetadata() throws Exception
    
    {
        Element metadata = manifest.getChild("metadata", manifest
                .getNamespace());
        if (metadata != null)
        {
            // The imsmd prefix is resolved on the manifest root, where ImsContentPackaging
            // declares the LOM namespace. LomUtil.extractLom copies the lom's children into a
            // fresh lom element. Because copyLom sets the namespace on its source before cloning,
            // unqualified elements in the manifest itself also receive the imsmd_v1p2 namespace.
            Namespace ns = manifest.getNamespace("imsmd");
            Element lom = metadata.getChild("lom", ns);
            return (lom != null) ? LomUtil.extractLom(lom, ns) : null;
        } else
        {
            return null;
        }
    }
    
    public ContentOrganization getOrganization(String identifier)
    {
        return (organizations != null) ? (ContentOrganization)organizations.get(identifier) : null;
    }

    public ContentResource getResource(String identifier)
    {
        return (resources != null) ? (ContentResource) resources.get(identifier) : null;
    }
    
    /**
     * Extract a file from the zip file
     * @param entry file name (file with in the zip file)
     * @param filename file on disk
     * @throws Exception
     */
    public void extractFile(String entry, String filename) throws Exception
    {
        // The entry is a path inside the archive, such as an href given by
        // ContentResource.listFileEntries.
        ZipEntry zentry = zip.getEntry(entry);
        InputStream in = zip.getInputStream(zentry);
        FileOutputStream out = null;
        try {
        out = new FileOutputStream(filename);

        int len = 10240;
        byte[] buf = new byte[len];
        int offset = 0;
        int c = 0;
        while ((c = in.read(buf, offset, len)) > -1)
        {
            out.write(buf, offset, c);
        }

        } finally {
        in.close();
        if (out != null) out.close();
        }
    }
    
    /**
     * The caller must close the returned stream and must read it before close is called on this
     * object.
     */
    public InputStream getInputStream(String entry) throws IOException
    {
        ZipEntry zentry = zip.getEntry(entry);
        return zip.getInputStream(zentry);
    }
    
    public void close()
    {
        try
        {
            // Errors while closing are swallowed so close never throws. It runs from the
            // constructor's failure path as well as from callers.
            if (zip != null)
                zip.close();
        } catch (Exception e)
        {
            
        }
    }
}
