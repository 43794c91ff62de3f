/*
 * Describes a presentation metadata schema with fixed name, description, schema and format strings
 * and exactly one part. The constructor first loads the shared manager named by the
 * configuration's Shared_Implementation entry to create this structure's Id. It then builds the
 * single AssetPresentationInfoPart, passing itself as parent. getInfoParts wraps the parts list in
 * a fresh iterator on each call, and every record passes validation.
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

/**
 * This simple implemetation of a metadata schema contains one part encapsulating the minimal set of services for presentation.
 *
 */
public class PresentationInfoStructure
      implements InfoStructure {

    private OsidOwner owner = null;
    private Map configuration = null;
    Vector partsVector = new Vector();
    private String displayName = "Presentation";
    private String description = "Provides information on how to present an asset";
    private Id id = null;
    private String schema = "Dublin Core";
    private String format = "XML";

    protected PresentationInfoStructure(OsidOwner owner, Map configuration)
             throws DigitalRepositoryException {
        this.owner = owner;
        this.configuration = configuration;

        SharedManager sharedManager;
        try {
            // A null configuration map fails here with a NullPointerException rather than the
            // wrapped exception below.
            sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager",
                  (String) configuration.get("Shared_Implementation"), owner);
            id = sharedManager.createId();
        } catch (OsidException oex) {
            // Any OSID failure while loading the manager or creating the Id is rethrown with only
            // its message, so the original cause is lost.
            throw new DigitalRepositoryException(oex.getMessage());
        }
        // The part is built after the Id is set, so it receives a parent whose Id is already
        // available.
        partsVector.addElement(new AssetPresentationInfoPart(owner, configuration, this));
    }

    public String getDisplayName() throws DigitalRepositoryException {
        return displayName;
    }

    public String getDescription() throws DigitalRepositoryException {
        return description;
    }

    public Id getId() throws DigitalRepositoryException {
        return id;
    }

    public String getSchema() throws DigitalRepositoryException {
        return schema;
    }

    public String getFormat() throws DigitalRepositoryException {
        return format;
    }

    public osid.dr.InfoPartIterator getInfoParts()
             throws DigitalRepositoryException {
        // Each call starts a new iterator at index zero over the same shared Vector.
        return new InfoPartIterator(partsVector, configuration);
    }

    public boolean validateInfoRecord(osid.dr.InfoRecord infoRecord) throws DigitalRepositoryException {
        // No checks are made, so every record is accepted, including null.
        return true;
    }
}
