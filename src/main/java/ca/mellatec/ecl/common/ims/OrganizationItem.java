/*
 * Mirrors one item element and, recursively, every item element nested under it, each child keyed
 * by identifier, with the whole subtree built in the constructor. getResourceIdentifer gives the
 * identifierref, which matches a key of ImsContentUnpackaging.getResource.
 */
package ca.mellatec.ecl.common.ims;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class OrganizationItem
{
    Element item;
    
    HashMap items = new HashMap();
    public OrganizationItem(Element elem) 
    {
        item = elem;
        
        // Only direct children named item in this item's namespace are wrapped, and a later
        // duplicate identifier replaces the earlier one.
        List lst = item.getChildren("item", item.getNamespace());
        for(int i=0; i<lst.size(); i++) {
            OrganizationItem itemElem = new OrganizationItem((Element)lst.get(i));
            items.put(itemElem.getIdentifier(), itemElem);
        }
    }
    
    public String getTitle () {
        return item.getChildTextTrim("title", item.getNamespace());
    }
    
    public String getIdentifier() {
        return item.getAttributeValue("identifier");
    }
    
    public String getResourceIdentifer() {
        return item.getAttributeValue("identifierref");
    }
    
    public Set listItemIdentifiers() {
        return items.keySet();
    }
    
    public OrganizationItem getItem(String identifier) {
        return (OrganizationItem)items.get(identifier);
    }
}
