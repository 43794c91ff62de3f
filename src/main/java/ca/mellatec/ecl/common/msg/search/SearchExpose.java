/*
 * Contract for a search result set of lom elements, readable as elements or as XML strings.
 */
package ca.mellatec.ecl.common.msg.search;

import java.util.List;

import org.jdom.Element;

public interface SearchExpose {

	public Element toXmlElement();
    public void addLom(Element lom) throws Exception;
    public void addLom(String lom) throws Exception;
    public List getLoms();
    public List getXmlLoms();

} //end interface
