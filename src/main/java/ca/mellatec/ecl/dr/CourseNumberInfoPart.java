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
 * An InfoPart definition to support CourseManagement DR.
 *
 */
public class CourseNumberInfoPart implements osid.dr.InfoPart {
	/**
	 * Nothing in this class adds to partsVector, so getInfoParts yields an empty iterator unless
	 * other code in the package fills it.
	 */
	Vector partsVector = new Vector();
	InfoStructure courseInfoStructure = null;
	private OsidOwner owner = null;
	private Map configuration = null;
	private String displayName = "Course Number";
	private String description = "Catalog number for the course";
	private Id id = null;
	private boolean populatedByDR = false;
	private boolean mandatory = false;
	/**
	 * Reported as not repeatable, one course number per record. validateInfoField does not enforce
	 * this.
	 */
	private boolean repeatable = false;
	/**
	 * This initializer runs before the constructor body, while courseInfoStructure is still null.
	 * The constructor assigns the real value.
	 */
	private InfoStructure infoStructure = courseInfoStructure;
	
    /**
     * configuration must be non-null and hold Shared_Implementation and CourseNumberInfoPartId.
     * The Id is looked up from that configured string rather than created, so it follows the
     * configuration.
     */
    protected CourseNumberInfoPart(OsidOwner owner,Map configuration,InfoStructure courseInfoStructure) 
    															throws DigitalRepositoryException {
		this.owner = owner;
		this.configuration = configuration;
		this.courseInfoStructure = courseInfoStructure;
		this.infoStructure = courseInfoStructure;
		try {
			SharedManager sharedManager =
					(SharedManager)OsidLoader.getManager("osid.shared.SharedManager",
					(String)configuration.get("Shared_Implementation"), owner);
			id = sharedManager.getId((String)(configuration.get("CourseNumberInfoPartId")));
		} catch (OsidException oex) {
			// Only OsidException is converted, keeping its message; runtime errors pass through
			// unchanged.
			throw new DigitalRepositoryException(oex.getMessage());
		}
	}

  /**
   * Returns the display name of this InfoPart.  
   *
   * @return Display name of the InfoPart
   *
   */
  public String getDisplayName()
    throws DigitalRepositoryException {
	return displayName;
  }

  /**
   * Returns the description of this InfoPart.
   *
   * @return Description of the InfoPart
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
   * Says whether this InfoPart is populated by the Digital Repository.
   *
   * @return Boolean
   *
   */
  public boolean isPopulatedByDR()
    throws DigitalRepositoryException {
	return populatedByDR;
  }

  /**
   * Returns mandatory flag of this InfoPart.
   *
   * @return Boolean 
   *
   */
  public boolean isMandatory()
    throws DigitalRepositoryException {
    return mandatory;
  }

  /**
   * Returns repeatable flag of this InfoPart.
   *
   * @return Boolean if true, multiple instances of this InfoPart may be
   * present in a single InfoRecord
   *
   */
  public boolean isRepeatable()
    throws DigitalRepositoryException {
    return repeatable;
  }

  /**
   * Returns the InfoStructure for this InfoPart.
   *
   * @return InfoStructure for this InfoPart
   *
   */
  public InfoStructure getInfoStructure()
    throws DigitalRepositoryException {
    return infoStructure;
  }

  /**
   * Returns all InfoParts in this InfoPart.  If none exist, an empty list
   * is returned.
   *
   * @return InfoPartIterator containing InfoPart objects
   *
   */
  public osid.dr.InfoPartIterator getInfoParts()
    throws DigitalRepositoryException {
    return new InfoPartIterator(partsVector, configuration);
  }

  /**
   * Accepts every InfoField.
   *
   * @param infoField InfoField to be validated
   *
   * @return Boolean
   *
   */
  public boolean validateInfoField(osid.dr.InfoField infoField)
    throws DigitalRepositoryException {
    return true;
  }
}
