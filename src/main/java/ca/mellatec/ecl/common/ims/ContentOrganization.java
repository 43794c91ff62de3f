/*
 * Wraps one organization element read from a manifest and indexes its top-level item children by
 * identifier. Deeper levels are reached through each OrganizationItem, which builds its own
 * subtree when it is constructed.
 */
package ca.mellatec.ecl.common.ims;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class ContentOrganization
{
    HashMap items = new HashMap();

    Element organizations;
    
    public ContentOrganization(Element org)
    {
        organizations = org ;
        
        // Only direct children named item in the organization's own namespace are taken, and an
        // item whose identifier repeats an earlier one replaces it in the map.
        List lst = organizations.getChildren("item", org.getNamespace());
        for(int i = 0; i < lst.size(); i++) {
            OrganizationItem item = new OrganizationItem((Element)lst.get(i));
            items.put(item.getIdentifier(), item);
        }
    }
    
    public String getIdentifier()
    {
        return organizations.getAttributeValue("identifier");   
    }
    
    public String getStructure()
    {
        return organizations.getAttributeValue("structure");
    }
    
    /**
     * The returned set is a view of the map's keys, not a copy.
     */
    public Set listItemIdentifiers()
    {
        return items.keySet();
    }
    
    
    public String getTitle()
    {
        return organizations.getChildTextTrim("title", organizations.getNamespace());
    }
    
    public OrganizationItem getItem (String identifier) {
        return (OrganizationItem)items.get(identifier);
    }
}
