/*
 * Defines the optional course schedule field of a course info structure, with fixed text and flags
 * and an Id taken from configuration. The constructor loads the shared manager named by
 * "Shared_Implementation" and resolves the "CourseScheduleInfoPartId" entry, so both keys should
 * be in the configuration map before construction. The owning structure is handed in and later
 * returned by getInfoStructure.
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

public class CourseScheduleInfoPart implements osid.dr.InfoPart {
	Vector partsVector = new Vector();
	InfoStructure courseInfoStructure = null;
    private OsidOwner owner = null;
    private Map configuration = null;
    private String displayName = "Course Schedule";
    private String description = "Schedule for the course";
    private Id id = null;
    private boolean populatedByDR = false;
    private boolean mandatory = false;
    private boolean repeatable = false;
    /**
     * This initializer copies courseInfoStructure while it is still null, so this field holds the
     * owner only after the constructor assigns it.
     */
    private InfoStructure infoStructure = courseInfoStructure;

	protected CourseScheduleInfoPart(OsidOwner owner, Map configuration, InfoStructure courseInfoStructure) throws DigitalRepositoryException {
        this.owner = owner;
        this.configuration = configuration;
        this.courseInfoStructure = courseInfoStructure;
        this.infoStructure = courseInfoStructure;

        try {
        	// A failure to load the manager or resolve the Id becomes a DigitalRepositoryException
        	// carrying only the message, so the original cause is dropped.
        	SharedManager sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager", (String) configuration.get("Shared_Implementation"), owner);
			id = sharedManager.getId((String) configuration.get("CourseScheduleInfoPartId"));
        } catch (OsidException oex) {
            throw new DigitalRepositoryException(oex.getMessage());
        }
	}

    public String getDisplayName() throws DigitalRepositoryException {
        return displayName;
    }

    public String getDescription() throws DigitalRepositoryException {
        return description;
    }

    public osid.shared.Id getId() throws DigitalRepositoryException {
        return id;
    }

    public boolean isPopulatedByDR() throws DigitalRepositoryException {
		return populatedByDR;
	}

	public boolean isMandatory() throws DigitalRepositoryException {
		return mandatory;
	}

	public boolean isRepeatable() throws DigitalRepositoryException {
		return repeatable;
	}

    public InfoStructure getInfoStructure() throws DigitalRepositoryException {
        return infoStructure;
    }

	/**
	 * Builds a fresh iterator on each call; the constructor adds no sub-parts, so the vector
	 * starts empty.
	 */
	public osid.dr.InfoPartIterator getInfoParts() throws DigitalRepositoryException {
		return (new InfoPartIterator(this.partsVector, configuration));
	}

	/**
	 * Accepts any field, null included, without looking at it.
	 */
	public boolean validateInfoField(osid.dr.InfoField infoField) throws DigitalRepositoryException {
		return true;
	}

	}
