/*
 * A plain part with only a display name, set at construction. Id, description and structure stay
 * null and the three flags stay false, since nothing here changes them.
 */
package ca.mellatec.ecl.dr;

import java.util.Vector;

import osid.dr.DigitalRepositoryException;
import osid.dr.InfoStructure;
import osid.shared.Id;

//For plain InfoParts with no info parts?
public class InfoPart implements osid.dr.InfoPart {
  
  Vector partsVector = new Vector ();
  InfoStructure infoStructure = null;
    
  private String          displayName = null;
  private String          description = null;
  private Id              id = null; 
  private boolean         populatedByDR = false;
  private boolean         mandatory = false;
  private boolean         repeatable = false;
  
  /**
   * This sole constructor takes only the name, so every other getter returns its default.
   */
  protected InfoPart (String displayName) {
    this.displayName = displayName;
  }
                                 
  // *******************************  InfoPart Interface *******************************

	public String getDisplayName () throws DigitalRepositoryException {
    return this.displayName;
  }
  
	public String getDescription () throws DigitalRepositoryException {
    return this.description;
  }
	
  public Id getId () throws DigitalRepositoryException {
    return this.id; 
  }
	
	public boolean isPopulatedByDR () throws DigitalRepositoryException {
    return this.populatedByDR;
  }
	
  public boolean isMandatory () throws DigitalRepositoryException {
    return this.mandatory;
  }
	
  public boolean isRepeatable () throws DigitalRepositoryException {
    return this.repeatable;
  }
	
  public InfoStructure getInfoStructure () throws DigitalRepositoryException {
    return this.infoStructure;
  }
	
  /**
   * Returns null rather than an empty iterator, unlike the image and IP parts, so callers walking
   * child parts must check for null first.
   */
  public osid.dr.InfoPartIterator getInfoParts () throws DigitalRepositoryException {
    return null;
  }
	
  /**
   * Accepts any field.
   */
  public boolean validateInfoField (osid.dr.InfoField val) throws DigitalRepositoryException {
    return true;
  }
}
