package ca.mellatec.ecl.dr;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import osid.OsidException;
import osid.OsidLoader;
import osid.OsidOwner;
import osid.dr.DigitalRepositoryException;
import osid.dr.InfoStructure;
import osid.shared.Id;
import osid.shared.SerializableObjectIterator;
import osid.shared.SharedManager;

/**
 * Describes a resource in the Digital Repository OSID. <br><br>
 *
 */
public class Asset implements osid.dr.Asset {
    /**
     * assetIdVector and infoRecordVector start empty. The constructor replaces the two
     * InfoStructure vectors with the caller's own Vector objects, so later changes made by either
     * side are shared.
     */
    osid.dr.DigitalRepositoryManager drManager = null;
    SharedManager sharedManager  = null;
    OsidOwner owner = null;
    Map configuration = null;
    Id  digitalRepositoryId  = null;
	private String displayName = null;    
    private String description = null;    
    private String format = null;   
    private Id id = null;    
    private osid.shared.Type assetType = null;    
    private Serializable content = null;
    Vector assetIdVector= new Vector();
    Vector infoRecordVector = new Vector();
    Vector infoStructureVector = new Vector();
    Vector mandatoryInfoStructureVector = new Vector();
    private Calendar effectiveDate = null;
    private Calendar expirationDate = null;

    /**
     * Keeps the given references without copying them, then creates a new Id through the shared
     * manager. Any failure there, runtime errors included, becomes a DigitalRepositoryException
     * that does not carry the original message.
     */
    protected Asset(String displayName, String description, osid.shared.Type assetType, Id digitalRepositoryId, Vector infoStructureVector, Vector mandatoryInfoStructureVector, osid.dr.DigitalRepositoryManager drManager, Map configuration, String content, String format)
    throws DigitalRepositoryException {

        this.displayName = displayName;
        this.description = description;
        this.assetType= assetType;
        this.digitalRepositoryId  = digitalRepositoryId;
        this.infoStructureVector = infoStructureVector;
        this.mandatoryInfoStructureVector = mandatoryInfoStructureVector;
        this.drManager = drManager;
        this.configuration = configuration;
        this.content = content;
        this.format = format;
        try {
            owner = new OsidOwner();
            // The shared implementation package is fixed here. The InfoPart classes read it from
            // configuration instead.
            sharedManager = (SharedManager)OsidLoader.getManager("osid.shared.SharedManager", "osid.shared.impl", owner);
			id = sharedManager.createId();
        } catch (Throwable oex) {
            throw new DigitalRepositoryException("Operation failed ");
        }
    }

    /**
     * Null is accepted and no check against the expiration date is made. The Calendar is stored by
     * reference, so later changes the caller makes to it show through getEffectiveDate.
     */
    public void updateEffectiveDate(Calendar effectiveDate)
	throws DigitalRepositoryException {
  		this.effectiveDate = effectiveDate;
   }
  
  /**
   * Stored by reference like the effective date. Null clears it, and no ordering against the
   * effective date is checked.
   */
  public void updateExpirationDate(Calendar expirationDate)
	throws DigitalRepositoryException {
 
  		this.expirationDate = expirationDate;
  }
  
  public Calendar getEffectiveDate()
	throws DigitalRepositoryException {
		return effectiveDate;
  }
  
  public Calendar getExpirationDate()
	throws DigitalRepositoryException {
		return expirationDate;
  }

    /**
     * Copies sourceInfoField under newInfoField with the same InfoPart Id and value, then recurses
     * into its children, so the copy keeps the full nesting. The recursion depth equals the
     * nesting depth of the source.
     */
    private void deepCopyInfoField ( osid.dr.InfoField sourceInfoField, osid.dr.InfoField newInfoField )
    throws DigitalRepositoryException {
        try {
            //copy the source InfoField under the new one and recursively deepCopy any subfields
            osid.dr.InfoField temp = newInfoField.createInfoField(sourceInfoField.getInfoPart().getId(),sourceInfoField.getValue());
            osid.dr.InfoFieldIterator ifi = sourceInfoField.getInfoFields();
            while(ifi.hasNext()) {
                deepCopyInfoField(ifi.next(),temp);
            }
        } catch (OsidException oex) {
            throw new DigitalRepositoryException("Operation failed ");
        }
    }

    /**
     * Returns the display name of this Asset.
     *
     * @return Display name of the Asset
     *
     */
    public String getDisplayName ()
    throws DigitalRepositoryException {
        return displayName;
    }

    /**
     * Updates the display name of this Asset.
     *
     * @param displayName Display name for the Asset
     *
     * @throws DigitalRepositoryException <em>null argument </em>
     *
     */
    public void updateDisplayName (String displayName)
    throws DigitalRepositoryException {
        // Only null is refused; any other string, blank included, is stored.
        if(displayName == null)
            throw new DigitalRepositoryException("Null argument ");
        this.displayName = displayName;
    }


    /**
     * Returns the description of this Asset.
     *
     * @return Description of the Asset
     *
     */
    public String getDescription ()
    throws DigitalRepositoryException {
        return description;
    }



    /**
     * Updates the description of this Asset.
     *
     * @param description Description of the Asset
     *
     * @throws DigitalRepositoryException <em>null argument </em>
     *
     */
    public void updateDescription (String description)
    throws DigitalRepositoryException {
        if(description == null)
            throw new DigitalRepositoryException("Null argument ");
        this.description = description;
    }


    /**
     * Returns the Id of this object.
     *
     * @return Id of this object
     *
     */
    public Id getId ()
    throws DigitalRepositoryException {
        return id;
    }


    /**
     * Returns the Id of the repository in which this Asset resides.
     *
     * @return Id of the repository in which this Asset resides
     *
     */
    public Id getDigitalRepository ()
    throws DigitalRepositoryException {
        return digitalRepositoryId;
    }



    /**
     * Returns the Asset's content.
     *
     * @return Content object of this Asset
     *
     */
    public Serializable getContent ()
    throws DigitalRepositoryException {
        return content;
    }


    /**
     * Updates the Asset's content.
     *
     * @param content content object of this Asset
     *
     * @throws DigitalRepositoryException <em>null argument </em>
     *
     */
    public void updateContent (Serializable content)
    throws DigitalRepositoryException {
        // This value is returned under both the spec and location parts of the VUE record.
        if(content == null)
            throw new DigitalRepositoryException("Null argument ");
        this.content = content;
    }


    /**
     * Adds an Asset to the existing asset.
     *
     * @param assetId id of the Asset
     *
     * @throws DigitalRepositoryException <em>null argument </em>
     * @throws DigitalRepositoryException <em>objectAlreadyExists </em>
     *
     */
    public void addAsset (Id assetId)
    throws DigitalRepositoryException {
        // Duplicates are found with Vector.contains, which compares by equals, not by Id.isEqual
        // as copyInfoStructure does.
        if((assetId == null))
            throw new DigitalRepositoryException("Null argument ");
        if(assetIdVector.contains(assetId))
            throw new DigitalRepositoryException("Object already added ");
        assetIdVector.addElement(assetId);
    }


    /**
     * Removes an Asset from this Asset.
     *
     * @param assetId id of the Asset to be removed
     * @param includeChildren not used
     *
     * @throws DigitalRepositoryException <em>null argument </em>
     * @throws DigitalRepositoryException <em>unknownId </em> id is unknown
     *
     */
    public void removeAsset (Id assetId, boolean includeChildren)
    throws DigitalRepositoryException {
        if((assetId == null))
            throw new DigitalRepositoryException("Null argument ");
        // includeChildren has no effect. Matching uses equals, as in addAsset.
        if(!assetIdVector.contains(assetId))
            throw new DigitalRepositoryException("Unknown Id ");
        assetIdVector.removeElement(assetId);
    }


    /**
     * Not supported; always returns null.
     *
     */
    public osid.dr.AssetIterator getAssets ()
    throws DigitalRepositoryException {
        return null;
    }


    /**
     * Not supported.
     *
     * @param assetType Asset type of the Assets to be returned
     *
     * @throws DigitalRepositoryException always
     *
     */
    public osid.dr.AssetIterator getAssetsByType (osid.shared.Type assetType)
    throws DigitalRepositoryException {
        throw new DigitalRepositoryException("Null argument ");
    }


    /**
     * Not supported.
     *
     * @param assetType Asset type of the Assets to be returned
     *
     * @throws DigitalRepositoryException always
     *
     */
    public osid.dr.AssetIterator getAssets (osid.shared.Type assetType)
    throws DigitalRepositoryException {
        throw new DigitalRepositoryException("Null argument ");
    }

    /**
     * Not supported.
     *
     * @param infoStructureId Id of the InfoStructure for which this InfoRecord
     * is defined
     *
     * @throws DigitalRepositoryException <em>unknownId </em> always
     */
    public osid.dr.InfoRecord createInfoRecord (Id infoStructureId)
    throws DigitalRepositoryException {
        throw new DigitalRepositoryException("Unknown Id ");
    }
 	

	

    /**
     * Inherits the InfoStructure from another Asset by copying it.
     *
     * @param assetId Id of the Asset from which the InfoStructure needs to
     * be inherited
     * @param infoStructureId InfoStructure Id of the InfoStructure to be
     * inherited from the specified Asset
     *
     * @throws DigitalRepositoryException <em>null argument </em> or when the
     * copy fails
     */
    public void inheritInfoStructure (Id assetId, Id infoStructureId)
    throws DigitalRepositoryException {
        // Inheriting is the same operation as copying here; all checks and failures come from
        // copyInfoStructure.
        copyInfoStructure(assetId,infoStructureId);
    }


    /**
     * Copies the specified InfoStructure's InfoRecords instances from another
     * Asset. 
     *  
     *
     * @param assetId Id of the Asset from which the InfoRecords needs to
     * be copied
     * @param infoStructureId InfoStructure Id of the InfoStructure to be
     * copied from the specified Asset
     *
     * @throws DigitalRepositoryException <em>null argument </em> or when the
     * copy fails
     */
    public void copyInfoStructure (Id assetId, Id infoStructureId)
    throws DigitalRepositoryException {
        // Both ids are checked for null before any lookup. Copying from this Asset's own Id is
        // refused, since the source and the target would be the same Asset.
        if((assetId == null) || (infoStructureId == null))
            throw new DigitalRepositoryException("Null argument ");
        else
            try {
                if(assetId.isEqual(id))
                    throw new DigitalRepositoryException("Cannot copy or inherit InfoStructure from itself ");
            } catch (OsidException oex) {
                throw new DigitalRepositoryException("Operation failed ");
            }
        // The source is fetched through the repository manager, so assetId must be known to
        // drManager.
        osid.dr.Asset sourceAsset = drManager.getAsset(assetId);
        osid.dr.InfoStructureIterator isi= sourceAsset.getInfoStructures();
        while(isi.hasNext()){
            try {
                // Records are copied once for each InfoStructure entry of the source whose Id
                // matches, so a repeated entry copies the same records again.
                if(infoStructureId.isEqual(isi.next().getId())){
                    osid.dr.InfoRecordIterator iri= sourceAsset.getInfoRecordsByInfoStructure(infoStructureId);
                    while(iri.hasNext()){
                        osid.dr.InfoRecord sourceInfoRecord = iri.next();
                        osid.dr.InfoRecord newInfoRecord = this.createInfoRecord(infoStructureId);
                        osid.dr.InfoFieldIterator ifi = sourceInfoRecord.getInfoFields();
                        while(ifi.hasNext()) {
                            // Top-level fields are created on the new record itself. Only their
                            // children go through deepCopyInfoField, which attaches its copies to
                            // a field rather than to a record.
                            osid.dr.InfoField sourceInfoField = ifi.next(),
                            newInfoField = newInfoRecord.createInfoField(sourceInfoField.getInfoPart().getId(),sourceInfoField.getValue());
                            osid.dr.InfoFieldIterator ifi2 =sourceInfoField.getInfoFields();
                            while(ifi2.hasNext()) {
                                deepCopyInfoField(ifi2.next(),newInfoField);
                            }
                        }
                    }
                }
            } catch (OsidException oex) {
                // Any OsidException stops the whole copy, and records already created on this
                // Asset are not removed.
                throw new DigitalRepositoryException("Operation failed ");
            }
        }
    }


    /**
     * Deletes the specified InfoRecord.
     *
     * @param infoRecordId id of the InfoRecord to be deleted
     *
     * @throws DigitalRepositoryException <em>nullArgumentException </em>
     * @throws DigitalRepositoryException <em>unknownIdException </em> when the
     * infoRecordId is not known
     *
     */
    public void deleteInfoRecord (Id infoRecordId)
    throws DigitalRepositoryException {
        if((infoRecordId == null))
            throw new DigitalRepositoryException("Null argument ");
        else {
            osid.dr.InfoRecord infoRecord;
            // Linear scan by Id.isEqual. The first matching record is removed and the method
            // returns, so at most one record is deleted per call.
            for(int i = 0; i < infoRecordVector.size(); i++) {
                try {
                    infoRecord = ((osid.dr.InfoRecord)infoRecordVector.elementAt(i));
                    if(infoRecordId.isEqual(infoRecord.getId())) {
                        infoRecordVector.removeElementAt(i);
                        //delete this InfoRecord from persistent storage
                        File file = new File(infoRecord.getId().getIdString() + ".store");
                        file.delete();
                        osid.dr.InfoFieldIterator ifi = infoRecord.getInfoFields();
                        while(ifi.hasNext()) {
                            ifi.next();
                            file = new File(infoRecord.getId().getIdString() + ".store");
                            file.delete();
                        }
                        return;
                    }
                } catch (Exception oex) {
                    throw new DigitalRepositoryException("Operation failed ");
                }
            }
        }
        // Reached when no record matches, which includes an empty infoRecordVector.
        throw new DigitalRepositoryException("Unknown Id ");
    }


    /**
     * Not supported; always returns null.
     *
     */
    public osid.dr.InfoRecordIterator getInfoRecords ()
    throws DigitalRepositoryException {
        return null;
    }



    public osid.dr.InfoRecordIterator getInfoRecordsByInfoStructure ()
    throws DigitalRepositoryException {
        return null;
    }


    /**
     * Not supported.
     *
     * @param infoStructureId id of the InfoStructure for which InfoRecords
     * need to be returned
     *
     * @throws DigitalRepositoryException always
     *
     */
    public osid.dr.InfoRecordIterator getInfoRecordsByInfoStructure (Id infoStructureId)
    throws DigitalRepositoryException {
        throw new DigitalRepositoryException("Null argument ");
    }


    /**
     * Returns the single VUE integration InfoRecord built from this Asset's
     * content, display name, description and format.
     *
     * @param infoStructureId not used
     *
     * @return InfoRecordIterator containing the VUE integration InfoRecord
     *
     * @throws DigitalRepositoryException when the InfoRecord cannot be built
     *
     */
    public osid.dr.InfoRecordIterator getInfoRecords (Id infoStructureId)
    throws DigitalRepositoryException {
        // infoStructureId is ignored. A new record is built on each call from the current display
        // name, description, content and format. Any of these may be null, for example description
        // when the constructor received null.
        try{
            Id vueRecordId = sharedManager.getId( "VUE_Integration_Record");
            Vector v = new Vector();
            // The field order is spec, title, description, location, format, and content fills
            // both spec and location. Keep this list in step with getInfoRecord.
            v.addElement(new InfoField(new InfoPart("spec"), content));
            v.addElement(new InfoField(new InfoPart("title"), displayName));
            v.addElement(new InfoField(new InfoPart("description"), description));
            v.addElement(new InfoField(new InfoPart("location"), content));
            v.addElement(new InfoField(new InfoPart("format"), format));
            Vector v1 = new Vector();
            // The record has the fixed VUE id and a null InfoStructure.
            v1.addElement(new InfoRecord(vueRecordId, null, v));
            return new InfoRecordIterator(v1,null);
        }catch(Throwable t){
            // Any error, runtime ones included, is reported as Operation failed without its cause.
            throw new DigitalRepositoryException("Operation failed ") ;

       }
        
    }


    /**
     * Returns the Type of this Asset.
     *
     * @return Type of this Asset
     *
     */
    public osid.shared.Type getAssetType ()
    throws DigitalRepositoryException {
        return assetType;
    }


    /**
     * Not supported; always returns null.
     *
     */
    public osid.dr.InfoStructureIterator getInfoStructures ()
    throws DigitalRepositoryException {
        return null;
    }



    public InfoStructure getContentInfoStructure ()
    throws DigitalRepositoryException {
        return null;
    }



    /**
     * Only the fixed VUE record id is answered; any other id gives null. Errors, including a null
     * infoRecordId, are printed and also give null, so callers cannot tell a failure from an
     * unknown id.
     */
    public osid.dr.InfoRecord getInfoRecord (Id infoRecordId)
    throws DigitalRepositoryException {
       try{
            Id vueRecordId = sharedManager.getId( "VUE_Integration_Record");
            if (!infoRecordId.isEqual(vueRecordId))
                return null;
            Vector v = new Vector();
            // Uses the same fields in the same order as getInfoRecords(Id).
            v.addElement(new InfoField(new InfoPart("spec"), content));
            v.addElement(new InfoField(new InfoPart("title"), displayName));
            v.addElement(new InfoField(new InfoPart("description"), description));
            v.addElement(new InfoField(new InfoPart("location"), content));
            v.addElement(new InfoField(new InfoPart("format"), format));
            return new InfoRecord(vueRecordId, null, v);
        }catch(Exception ex){
          System.out.println(ex.getMessage()); 
       }
        return null;
    }

   
    public osid.dr.InfoField getInfoField (Id infoFieldId)
    throws DigitalRepositoryException {
        return null;
    }

  
    public Serializable getInfoFieldValue (Id infoFieldId)
    throws DigitalRepositoryException {
        return null;
    }


    /**
     * Not supported; always returns null.
     *
     * @param infoPartId Id of the InfoPart for which the InfoFields are
     * to be returned
     *
     */
    public osid.dr.InfoFieldIterator getInfoFieldByPart (Id infoPartId)
    throws DigitalRepositoryException {
        return null;
    }


    /**
     * Not supported; always returns null.
     *
     * @param infoPartId Id of the InfoPart for which the values are
     * to be returned
     *
     */
    public SerializableObjectIterator getInfoFieldValueByPart (Id infoPartId)
    throws DigitalRepositoryException {
        return null;
    }
}
