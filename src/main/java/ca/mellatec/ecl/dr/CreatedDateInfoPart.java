/*
 * Defines the creation date field of the creation log structure, flagged as mandatory, filled in
 * by the repository and not repeatable. The constructor keeps the owning structure and the
 * configuration, loads the shared manager named by "Shared_Implementation", and asks it to create
 * an Id. Because that Id is generated rather than configured, separate instances do not share a
 * predictable Id. The getters return the values fixed at construction.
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

public class CreatedDateInfoPart implements osid.dr.InfoPart {
	Vector partsVector = new Vector();
	InfoStructure creationLogInfoStructure = null;
    private OsidOwner owner = null;
    private Map configuration = null;
    private String displayName = "Asset Created Date";
    private String description = "Date when asset was created in the repositiory";
    private Id id = null;
    private boolean populatedByDR = true;
    private boolean mandatory = true;
    private boolean repeatable = false;
    /**
     * Still null when this initializer runs; the constructor's assignment is what links the part
     * to its structure.
     */
    private InfoStructure infoStructure = creationLogInfoStructure;

	protected CreatedDateInfoPart(OsidOwner owner, Map configuration, InfoStructure creationLogInfoStructure) throws DigitalRepositoryException {
        this.owner = owner;
        this.configuration = configuration;
        this.creationLogInfoStructure = creationLogInfoStructure;
        this.infoStructure = creationLogInfoStructure;

        try {
        	// Any OsidException here is turned into a DigitalRepositoryException with only the
        	// message, and construction fails.
        	SharedManager sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager", (String) configuration.get("Shared_Implementation"), owner);
            id = sharedManager.createId();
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
	 * A new iterator over an empty vector, since this class adds no sub-parts.
	 */
	public osid.dr.InfoPartIterator getInfoParts() throws DigitalRepositoryException {
		return (new InfoPartIterator(this.partsVector, configuration));
	}

	/**
	 * Always returns true, so fields are never rejected here.
	 */
	public boolean validateInfoField(osid.dr.InfoField infoField) throws DigitalRepositoryException {
		return true;
	}

	}
