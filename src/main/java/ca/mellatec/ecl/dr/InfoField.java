/*
 * Holds the value of one info part and persists it with Java serialization. The file is named
 * after the field's Id string plus ".store", resolved against the working directory. The full
 * constructor gets a new Id and writes the file at once. load and store exchange the Id, value,
 * part and child-field vector as one four-element Vector. createInfoField, deleteInfoField and
 * updateValue save each change immediately. Structure, owner and configuration live only in
 * memory.
 */
package ca.mellatec.ecl.dr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

import osid.OsidException;
import osid.OsidLoader;
import osid.OsidOwner;
import osid.dr.DigitalRepositoryException;
import osid.dr.InfoStructure;
import osid.shared.Id;
import osid.shared.SharedManager;

public class InfoField implements osid.dr.InfoField {
  
  private OsidOwner owner = null;
  private Map       configuration = null;
    
  private Vector          infoFieldVector = new Vector();
  private InfoStructure   infoStructure = null;
  private Id              id = null; 
  private Serializable    value = null;
  private osid.dr.InfoPart      infoPart = null;
  
  /**
   * Builds an in-memory field only: it sets no Id, structure, owner or configuration and writes no
   * file.
   */
  protected InfoField (osid.dr.InfoPart infoPart, Serializable value) {
  
    this.infoPart = infoPart;
    this.value = value;
  }

  protected InfoField (InfoStructure infoStructure, osid.dr.InfoPart infoPart, Serializable value, OsidOwner owner, Map configuration) throws DigitalRepositoryException {
  
    this.infoStructure = infoStructure;
    this.infoPart = infoPart;
    this.value = value;
  
    this.owner = owner;
    this.configuration = configuration;
 
    try {
      SharedManager sharedManager = (SharedManager) OsidLoader.getManager ("osid.shared.SharedManager", (String) configuration.get ("Shared_Implementation"), owner);
      
      // The Id comes from createId rather than from the configuration, and its string becomes the
      // file name used by load and store.
      this.id = sharedManager.createId ();

    } catch (OsidException oex) {
      throw new DigitalRepositoryException ("Operation failed ");
    }
   
    // The file is written before the constructor returns, so a field handed back by
    // createInfoField is already on disk.
    this.store ();
  }
  
  /**
   * Replaces the Id, value, part and child vector with the stored ones. A missing file leaves the
   * current state. Any other failure, such as a bad cast or an unreadable stream, becomes a
   * DigitalRepositoryException.
   */
  protected void load () throws DigitalRepositoryException {
  
    FileInputStream in = null;
    try {
      in = new FileInputStream (this.id.getIdString () + ".store");
      ObjectInputStream ois = new ObjectInputStream (in);
      Vector v = (Vector) ois.readObject ();
      
      this.id = (Id) v.elementAt (0);
      this.value = (Serializable) v.elementAt (1);
      this.infoPart = (osid.dr.InfoPart) v.elementAt (2);
      this.infoFieldVector = (Vector) v.elementAt (3);
      
      ois.close ();
      
    } catch (FileNotFoundException fex) {
      // Nothing stored yet; keep the current state.
    } catch (Exception ex) {
      throw new DigitalRepositoryException ("Operation failed ");
    } finally {
      try { if (in != null) in.close (); } catch (IOException iex) {}
    }
  }
  
  protected void store () throws DigitalRepositoryException {
    FileOutputStream out = null;
    try {
      // Overwrites any earlier file for this Id. Each element must be serializable or writeObject
      // throws, and that failure is rethrown.
      out = new FileOutputStream (this.id.getIdString () + ".store");
      ObjectOutputStream oos = new ObjectOutputStream (out);
      Vector v = new Vector ();
      
      v.addElement (id);
      v.addElement (value);
      v.addElement (infoPart);
      v.addElement (infoFieldVector);
      
      oos.writeObject (v);
      oos.close ();
      
    } catch (Exception ex) {
      throw new DigitalRepositoryException ("Operation failed ");
    } finally {
      try { if (out != null) out.close (); } catch (IOException iex) {}
    }
  }
  
  // ************************** InfoField Interface *******************************
  
  public Id getId () throws DigitalRepositoryException {
    this.load ();
    return this.id;
  }
  
  public osid.dr.InfoField createInfoField (Id infoPartId, Serializable value) throws DigitalRepositoryException {
    
    if (infoPartId == null || value == null) {
      throw new DigitalRepositoryException ("Null argument ");
    }
    
    this.load ();
    
    osid.dr.InfoPartIterator ipi = this.infoStructure.getInfoParts ();
    
    while (ipi.hasNext ()) {
      osid.dr.InfoPart infoPart = ipi.next ();
      try {
        if (infoPartId.isEqual (infoPart.getId ())) {
        
          // The new child writes its own file in its constructor. This field's file is then
          // rewritten so its stored vector lists the child.
          osid.dr.InfoField infoField = new InfoField (this.infoStructure, infoPart, value, this.owner, this.configuration);
          this.infoFieldVector.addElement (infoField);
          this.store ();
          return infoField;
        }
      } catch (OsidException oex) {
        throw new DigitalRepositoryException ("Operation failed ");
      }
    }
    throw new DigitalRepositoryException ("Unknown Id ");
  }
  
  public void deleteInfoField (Id infoFieldId) throws DigitalRepositoryException {
    
    if (infoFieldId == null) {
      throw new DigitalRepositoryException ("Null argument ");
    }
    
    this.load ();
    
    for (int i=0; i<this.infoFieldVector.size (); i++) {
      osid.dr.InfoField infoField = (osid.dr.InfoField) this.infoFieldVector.elementAt (i); 
      try {
        if (infoFieldId.isEqual (infoField.getId ())) {
        
          this.infoFieldVector.removeElementAt (i);
          // This field is saved without the child before the child's own file is deleted. For
          // fields of this class getId reads that file, so the file name is built while the file
          // still exists.
          this.store ();
          File file = new File (infoField.getId ().getIdString () + ".store");
          file.delete ();
          return;
        }
      } catch (OsidException oex) {
        throw new DigitalRepositoryException ("Operation failed ");
      }
    }
    throw new DigitalRepositoryException ("Unknown Id ");
  }
  
  public osid.dr.InfoFieldIterator getInfoFields () throws DigitalRepositoryException {
    // Does not load first. The iterator walks the in-memory vector itself, so a later load that
    // swaps in a new vector is not seen by it.
    return new InfoFieldIterator (this.infoFieldVector, this.configuration);
  }
  
  public Serializable getValue () throws DigitalRepositoryException {
    return this.value;
  }
  
  public void updateValue (Serializable value) throws DigitalRepositoryException {
    if (value == null) {
      throw new DigitalRepositoryException ("Null argument ");
    }
    this.value = value;
    // The in-memory value is already replaced when store runs, so it stays changed even if writing
    // fails.
    this.store ();
  }
  
  public osid.dr.InfoPart getInfoPart () throws DigitalRepositoryException {
    return this.infoPart;
  }
  
}
