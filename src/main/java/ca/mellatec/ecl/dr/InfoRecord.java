/*
 * A record of info fields, persisted the same way as InfoField. The file is named after the
 * record's Id plus ".store" and holds a serialized four-element Vector: the Id, the multivalued
 * flag as a Boolean, the structure and the field vector. The full constructor obtains a new Id and
 * writes the file. createInfoField and deleteInfoField load, change the vector and store, and the
 * flag and structure getters reload before answering. Owner and configuration are kept only in
 * memory and are needed to create fields.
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

public class InfoRecord implements osid.dr.InfoRecord {
  
  private InfoStructure       infoStructure = null;
  private Vector  infoFieldVector = new Vector();
  
  private OsidOwner owner = null;
	private Map       configuration = null;
    
	private Id                id = null; 
	private boolean isMultivalued = false;
  
  /**
   * Nothing is written here. isMultivalued stays false unless load reads a stored file for this id.
   */
  protected InfoRecord (Id id, InfoStructure infoStructure, Vector infoFields) {
  
    this.id = id;
    this.infoFieldVector = infoFields;
    this.infoStructure = infoStructure;
    
  }

  protected InfoRecord (InfoStructure infoStructure, boolean isMultivalued, OsidOwner owner, Map configuration) throws DigitalRepositoryException {
  
    this.infoStructure = infoStructure;
	  this.isMultivalued = isMultivalued;
	  
	  this.owner = owner;
	  this.configuration = configuration;
 
    try {
      SharedManager sharedManager = (SharedManager) OsidLoader.getManager ("osid.shared.SharedManager", (String) configuration.get ("Shared_Implementation"), owner);
      
      // The Id comes from createId, and its string names the file that load reads and store
      // writes.
      this.id = sharedManager.createId ();

    } catch (OsidException oex) {
      throw new DigitalRepositoryException ("Operation failed ");
    }
    // The file exists once construction returns; a failed write aborts construction.
    this.store ();
  }

  /**
   * Unlike InfoField.load, this also restores the structure. A missing file keeps the current
   * state; any other error becomes a DigitalRepositoryException.
   */
  protected void load () throws DigitalRepositoryException {

    FileInputStream in = null;
    try {
      in = new FileInputStream (this.id.getIdString ()+".store");
      ObjectInputStream ois = new ObjectInputStream (in);
      Vector v = (Vector) ois.readObject ();
      
      this.id = (Id) v.elementAt (0);
      // Element 1 was stored as a Boolean object and is unwrapped here. The element order must
      // match store.
      this.isMultivalued = ((Boolean) v.elementAt (1)).booleanValue ();
      this.infoStructure = (InfoStructure) v.elementAt (2);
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
      out = new FileOutputStream (this.id.getIdString ()+".store");
      ObjectOutputStream oos = new ObjectOutputStream (out);
      Vector v = new Vector ();
      v.addElement (id); 
      // The primitive flag is boxed so it can be placed in the Vector.
      v.addElement (new Boolean (this.isMultivalued));
      v.addElement (this.infoStructure);
      v.addElement (this.infoFieldVector);
      
      oos.writeObject (v);
      oos.close ();
      
    } catch (Exception ex) {
      throw new DigitalRepositoryException ("Operation failed ");
    } finally {
      try { if (out != null) out.close (); } catch (IOException iex) {}
    }
  }
  

  // ******************************* InfoRecord Interface *******************************
  
  public Id getId () throws DigitalRepositoryException {
    return this.id;
  }
  
  public osid.dr.InfoField createInfoField (Id infoPartId, Serializable value) throws DigitalRepositoryException {
  
    if (infoPartId == null || value == null) {
      throw new DigitalRepositoryException ("Null argument ");
    }
  
    this.load ();
    
    // Candidates are the parts of the current structure, which load may just have replaced. The
    // first part whose Id isEqual to infoPartId is used.
    osid.dr.InfoPartIterator ipi = this.infoStructure.getInfoParts ();
    
    while (ipi.hasNext ()) {
      osid.dr.InfoPart infoPart = ipi.next ();
      try {
        if (infoPartId.isEqual (infoPart.getId ())) {
        
          // The new field writes its own file before this record's file is rewritten to include
          // it.
          osid.dr.InfoField infoField = new InfoField (this.infoStructure, infoPart, value, this.owner, this.configuration);
          this.infoFieldVector.addElement (infoField);
          this.store ();
          return infoField;
        }
      } catch (OsidException oex) {
        throw new DigitalRepositoryException ("Operation failed ");
      }
    }
    // Reached when no part matched, including when the structure lists no parts.
    throw new DigitalRepositoryException ("Unknown Id ");
  }

  public void deleteInfoField (Id infoFieldId) throws DigitalRepositoryException {

    if (infoFieldId == null) {
      throw new DigitalRepositoryException ("Null argument ");
    }
  
    this.load ();
    
    for (int i=0; i<this.infoFieldVector.size(); i++) {
      osid.dr.InfoField infoField = (osid.dr.InfoField) this.infoFieldVector.elementAt (i); 
      try {
        if (infoFieldId.isEqual (infoField.getId ())) {
        
          this.infoFieldVector.removeElementAt (i);
          // The record is saved without the field before the field's file is deleted. For fields
          // of this class getId reads that file, so it must still exist when the name is built.
          this.store ();
          File file = new File (infoField.getId().getIdString()+".store");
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
    // Uses the constructor without configuration and does not load, so it walks the in-memory
    // vector as it stands.
    return new InfoFieldIterator (this.infoFieldVector);
  }
  
  public boolean isMultivalued () throws DigitalRepositoryException {
    // Reloads first, so a flag rewritten in the file by another instance with the same Id is seen.
    this.load ();
    return this.isMultivalued;
  }
  
  public InfoStructure getInfoStructure () throws DigitalRepositoryException {
    this.load ();
    return this.infoStructure;
  }
}
