/*
 * Builds the "Creation Log" info structure, which groups a creator part and a creation date part
 * and reports a Dublin Core schema in XML format. The constructor loads the shared manager, gets a
 * newly created Id, and then builds the two parts, passing this structure to each so they can
 * return it as their owner. The parts list is fixed after construction, and getInfoParts exposes
 * it through a new iterator on each call.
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

public class CreationLogInfoStructure implements InfoStructure {
    private OsidOwner owner = null;
    private Map configuration = null;
	Vector partsVector = new Vector();
    private String displayName = "Creation Log";
    private String description = "Provides information on who created and updated assets and when";
    private Id id = null;
    private String schema = "Dublin Core";
    private String format = "XML";

	protected CreationLogInfoStructure(OsidOwner owner, Map configuration) throws DigitalRepositoryException {
        this.owner = owner;
        this.configuration = configuration;

        try {

        	// If this step throws, the exception is wrapped with only its message and no parts are
        	// built.
        	SharedManager sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager", (String) configuration.get("Shared_Implementation"), owner);
            // Generated per instance rather than read from configuration, so the Id differs from
            // one instance to the next.
            id = sharedManager.createId();

        } catch (OsidException oex) {
            throw new DigitalRepositoryException(oex.getMessage());
        }

		// The parts are added after the Id is set, creator first and then date, which fixes their
		// order in the vector. Each part loads the shared manager again, so either constructor can
		// also fail this one.
		this.partsVector.addElement(new CreatedByInfoPart(owner, configuration, this));
		this.partsVector.addElement(new CreatedDateInfoPart(owner, configuration, this));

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
	 * Accepts every record, null included, without checking it against the parts.
	 */
	public boolean validateInfoRecord(osid.dr.InfoRecord infoRecord) throws DigitalRepositoryException {
		return true;
	}


	}
