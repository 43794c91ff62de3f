/*
 * Wraps one resource element of a manifest together with the open zip archive it came from, so its
 * file hrefs can be listed and the matching entries copied to disk. The ZipFile is the one
 * ImsContentUnpackaging opened and shares with every resource, so it must still be open when
 * extractFile is called.
 */
package ca.mellatec.ecl.common.ims;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.Namespace;

public class ContentResource
{
    Element resource;
    ZipFile zip = null;
    public ContentResource(ZipFile z, Element elem)
    {
        resource = elem ;
        zip = z;
    }
    
    public String getName()
    {
        // Takes the last path segment of the identifier; for example, an identifier
        // "docs/intro.html" gives "intro.html".
        return new File(getIdentifier()).getName();
    }
    
    public String getIdentifier()
    {
        return resource.getAttributeValue("identifier");    
    }
    
    public String getResourceType()
    {
        return resource.getAttributeValue("type");
    }
    
    public String getResourceHref()
    {
        return resource.getAttributeValue("href");
    }
    
    public ArrayList listFileEntries()
    {
        // The hrefs are gathered in document order, and a file element without an href adds null
        // to the list.
        List lst = resource.getChildren("file", resource.getNamespace());
        ArrayList fileList = new ArrayList();
        for (int i=0; i<lst.size(); i++)
        {
            Element felem = (Element)lst.get(i);
            String href = felem.getAttributeValue("href") ;
            fileList.add(href) ;
        }
        return fileList ;
    }
    
    public void extractFile(String entry, String filename) throws Exception
    {
        ZipEntry zentry = zip.getEntry(entry);
        InputStream in = zip.getInputStream(zentry);
        FileOutputStream out = null;
        try {
        out = new FileOutputStream(filename);
        
        // Offset stays 0, so each read refills the buffer from its start and exactly the c bytes
        // read are written. The loop ends when read gives -1 at the end of the entry.
        int len = 10240 ;
        byte[] buf = new byte[len];
        int offset = 0 ;
        int c = 0;
        while ((c=in.read(buf,offset, len)) > -1){
            out.write(buf, offset, c);
        }
        
        } finally {
        in.close();
        if (out != null) out.close();
        }
    }

    public Element extractLom()
    {
        Element metadata = resource.getChild("metadata", resource.getNamespace());
        if (metadata != null)
        {
            // The lom child is looked up in the namespace this resource element resolves for the
            // imsmd prefix. The result is a new lom built by LomUtil.extractLom, not the element
            // held in the manifest.
            Namespace ns = resource.getNamespace("imsmd");
            Element lom = metadata.getChild("lom", ns);
            return (lom!=null) ? LomUtil.extractLom(lom, ns) : null ;
        } else {
            return null ;
        }
        
    }
}
