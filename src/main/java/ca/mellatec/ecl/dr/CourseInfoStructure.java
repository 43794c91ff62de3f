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

/**
 * An InfoStructure definition to support CourseManagement DR.
 *
 */
public class CourseInfoStructure implements InfoStructure {
	private OsidOwner owner = null;
	private Map configuration = null;
	Vector partsVector = new Vector();
	private String displayName = "Academic Course";
	private String description = "Provides a variety of data about the course";
	private Id id = null;
	/**
	 * No schema is defined, so getFormat describes the content instead.
	 */
	private String schema = null;
	private String format = "Plain Text";

    /**
     * configuration must be non-null and hold Shared_Implementation and CourseInfoStructureId. The
     * Id is looked up from that configured string rather than created.
     */
    protected CourseInfoStructure(OsidOwner owner, Map configuration)
    		 throws DigitalRepositoryException {
		this.owner = owner;
		this.configuration = configuration;
		try {
			SharedManager sharedManager =
					(SharedManager)OsidLoader.getManager("osid.shared.SharedManager",
					(String)configuration.get("Shared_Implementation"), owner);
			id = sharedManager.getId((String)(configuration.get("CourseInfoStructureId")));
		} catch (OsidException oex) {
			throw new DigitalRepositoryException(oex.getMessage());
		}


 		// The parts are built after id is set and receive this before the constructor ends. Their
 		// order here is the order getInfoParts returns them in.
 		partsVector.addElement(new CourseNumberInfoPart(owner, configuration, this));
		partsVector.addElement(new CourseTermInfoPart(owner, configuration, this));
		partsVector.addElement(new CourseOfferingTypeInfoPart(owner, configuration, this));
  		partsVector.addElement(new CourseScheduleInfoPart(owner, configuration, this));
       
    }

  /**
   * Returns the display name of this InfoStructure.  
   *
   * @return Display name of the InfoStructure
   *
   */
  public String getDisplayName()
    throws DigitalRepositoryException {
	return displayName;
  }

  /**
   * Returns the description of this InfoStructure.
   *
   * @return Description of the InfoStructure
   *
   */
  public String getDescription()
    throws DigitalRepositoryException {
	return description;
  }

  /**
   * Returns the Id of this object.
   *
   * @return Id of this object
   *
   */
  public Id getId()
    throws DigitalRepositoryException {
	return id;
  }

  /**
   * Returns the schema of this InfoStructure definition.  This is not
   * implemented at this time.
   *
   * @return String of this InfoStructure definition
   *
   */
  public String getSchema()
    throws DigitalRepositoryException {
	return schema;
  }

  /**
   * Returns the format of this InfoStructure if no schema is defined.
   *
   * @return String of InfoStructure format
   *
   */
  public String getFormat()
    throws DigitalRepositoryException {
	return format;
  }

  /**
   * Returns all InfoParts in this InfoStructure.
   *
   * @return InfoPartIterator containing InfoPart objects
   *
   */
  public osid.dr.InfoPartIterator getInfoParts()
    throws DigitalRepositoryException {
    // Each call returns a fresh iterator over the same parts Vector.
    return new InfoPartIterator(partsVector, configuration);
  }

  /**
   * Accepts every InfoRecord.
   *
   * @param infoRecord InfoRecord to be validated
   *
   * @return Boolean
   *
   */
  public boolean validateInfoRecord(osid.dr.InfoRecord infoRecord)
    throws DigitalRepositoryException {
    return true;
  }
}
