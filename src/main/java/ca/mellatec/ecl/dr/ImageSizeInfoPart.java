/*
 * Describes the image-size part of an image record: fixed name and description, mandatory and not
 * repeatable, not filled in by the repository. The Id comes from the configuration key
 * "ImageSizeInfoPartId", resolved through the shared manager named by "Shared_Implementation".
 * ImageInfoStructure creates this part and passes itself as owner, which getInfoStructure returns.
 * There are no child parts.
 */
package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.OsidException;
import osid.OsidLoader;
import osid.OsidOwner;
import osid.dr.DigitalRepositoryException;
import osid.dr.InfoStructure;
import osid.shared.Id;
import osid.shared.SharedManager;

public class ImageSizeInfoPart implements osid.dr.InfoPart {
  
  Vector partsVector = new Vector();
  InfoStructure imageInfoStructure = null;
  
  private OsidOwner  owner = null;
  private Map        configuration = null;
  
  private String  displayName = "Image Size";
  private String  description = "Size, in pixels, of Image store in Asset Content";
  private Id      id = null;
  private boolean populatedByDR = false;
  private boolean mandatory = true;
  private boolean repeatable = false;
  /**
   * The initializer sees imageInfoStructure while it is still null, so the constructor sets this
   * field again from its argument.
   */
  private InfoStructure infoStructure = imageInfoStructure;
  
  protected ImageSizeInfoPart (OsidOwner owner, Map configuration, InfoStructure imageInfoStructure) throws DigitalRepositoryException {
  
    this.owner = owner;
    this.configuration = configuration;
    this.imageInfoStructure = imageInfoStructure;
    this.infoStructure = imageInfoStructure;
    
    try {
      // Needs a non-null configuration. A failure from the loader or from getId surfaces as a
      // DigitalRepositoryException with the original message, and no part is created.
      SharedManager sharedManager = (SharedManager) OsidLoader.getManager ("osid.shared.SharedManager", (String) configuration.get ("Shared_Implementation"), owner);
      
      this.id = sharedManager.getId ((String) configuration.get ("ImageSizeInfoPartId"));
      
    } catch (OsidException oex) {
      throw new DigitalRepositoryException (oex.getMessage ());
    }
  }
   
  // ********************************* InfoPart Interface **************************************
  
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
   * Returns a new iterator over partsVector each time; the vector is never filled, so iteration
   * ends at once.
   */
  public osid.dr.InfoPartIterator getInfoParts () throws DigitalRepositoryException {
    // There are no Info Parts at this level.
    return new InfoPartIterator (this.partsVector, this.configuration);
  }
  
  /**
   * Every field is accepted; the argument is never read.
   */
  public boolean validateInfoField (osid.dr.InfoField infoField) throws DigitalRepositoryException {
    // Unpredicable  What test to use ?
    // Is it InfoPart = this? & val is not null & != 0.length?
    return true;
  }

}
