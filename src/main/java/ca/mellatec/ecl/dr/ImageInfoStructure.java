/*
 * Describes the image record layout: display name, description, schema and format strings, plus an
 * Id read from the configuration key "ImageInfoStructureId". The constructor also creates two
 * child parts, size first and then small image. Each child receives this structure as its owner
 * and looks up its own Id the same way. The configuration must therefore hold all three id keys
 * plus "Shared_Implementation".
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

public class ImageInfoStructure implements InfoStructure {
  
  private OsidOwner owner = null;
  private Map configuration = null;
  Vector partsVector = new Vector ();
  
  private String  displayName = "Image";
  private String  description = "Provides information images";
  private Id      id = null;
  private String  schema = "Dublin Core";
  private String  format = "XML";

  protected ImageInfoStructure (OsidOwner owner, Map configuration) throws DigitalRepositoryException {
  
    this.owner = owner;
    this.configuration = configuration;
    
    try {
      // An OsidException here ends construction, with its message kept, before either child part
      // is built.
      SharedManager sharedManager = (SharedManager) OsidLoader.getManager ("osid.shared.SharedManager", (String) configuration.get ("Shared_Implementation"), owner);
      
      this.id = sharedManager.getId ((String) configuration.get ("ImageInfoStructureId"));
      
    } catch (OsidException oex) {
      throw new DigitalRepositoryException (oex.getMessage ());
    }
    
    // getInfoParts hands the parts out in the order added here. Either part constructor can itself
    // throw if its own id lookup fails.
    this.partsVector.addElement (new ImageSizeInfoPart (owner, configuration, this));
    this.partsVector.addElement (new ImageSmallInfoPart (owner, configuration, this));

  }

  
  // ********************************* InfoStructure Interface **********************************
  
  public String getDisplayName () throws DigitalRepositoryException {
    return this.displayName;
  }
  
  public String getDescription () throws DigitalRepositoryException {
    return this.description;
  }
  
  public Id getId () throws DigitalRepositoryException {
    return this.id;
  }
  
  public String getSchema () throws DigitalRepositoryException {
    return this.schema;
  }
  
  public String getFormat () throws DigitalRepositoryException {
    return this.format;
  }
  
  /**
   * Each call returns a fresh iterator starting at index zero over the same shared vector.
   */
  public osid.dr.InfoPartIterator getInfoParts () throws DigitalRepositoryException {
    return new InfoPartIterator (this.partsVector, this.configuration);
  }
  
  /**
   * Answers true for any record without looking at it.
   */
  public boolean validateInfoRecord (osid.dr.InfoRecord infoRecord) throws DigitalRepositoryException {
    return true;
  }
  
}
