/*
 * Builds the "Academic Department" info structure, which holds a mission part and a link part, has
 * no schema and uses a plain text format. The constructor resolves the structure's Id from the
 * "DepartmentInfoStructureId" configuration entry through the shared manager. It then creates both
 * parts, passing this structure to each. Every part reads the same configuration map, so the
 * configuration must also hold each part's Id key.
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

public class DepartmentInfoStructure implements InfoStructure {
    private OsidOwner owner = null;
    private Map configuration = null;
	Vector partsVector = new Vector();
    private String displayName = "Academic Department";
    private String description = "Provides mission statement and link to the department";
    private Id id = null;
    /**
     * Left null, so getSchema returns null for this structure.
     */
    private String schema = null;
    private String format = "Plain Text";

	protected DepartmentInfoStructure(OsidOwner owner, Map configuration) throws DigitalRepositoryException {
        this.owner = owner;
        this.configuration = configuration;

        try {
        	SharedManager sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager", (String) configuration.get("Shared_Implementation"), owner);
            id = sharedManager.getId((String) configuration.get("DepartmentInfoStructureId"));
        } catch (OsidException oex) {
            throw new DigitalRepositoryException(oex.getMessage());
        }

		// Mission is added before link, and that order is the order of the vector. A
		// DigitalRepositoryException from either part's constructor propagates out and aborts this
		// constructor.
		partsVector.addElement(new DepartmentMissionInfoPart(owner, configuration, this));
		partsVector.addElement(new DepartmentLinkInfoPart(owner, configuration, this));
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

    public String getSchema() throws DigitalRepositoryException {
		return schema;
	}

	public String getFormat() throws DigitalRepositoryException {
		return format;
	}

	public osid.dr.InfoPartIterator getInfoParts() throws DigitalRepositoryException {
		return (new InfoPartIterator(this.partsVector, configuration));
	}

	/**
	 * Returns true for any record without inspecting it.
	 */
	public boolean validateInfoRecord(osid.dr.InfoRecord infoRecord) throws DigitalRepositoryException {
		return true;
	}


	}
