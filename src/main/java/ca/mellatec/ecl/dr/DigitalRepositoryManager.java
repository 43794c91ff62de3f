package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.OsidException;
import osid.OsidOwner;
import osid.dr.DigitalRepositoryException;
import osid.shared.Id;

/**
 * The plug-in's start: the manager that a host loads with
 * OsidLoader.getManager("osid.dr.DigitalRepositoryManager", "ca.mellatec.ecl.dr", owner). Its
 * configuration is DigitalRepositoryManager.properties beside it, or what the host assigns.
 */
public class DigitalRepositoryManager implements osid.dr.DigitalRepositoryManager {
    OsidOwner owner = null;
    Map configuration = null;
    DigitalRepository digitalRepository = null;
    /**
     * Every Asset that a search of the repository returned, so that getAsset finds it.
     */
    Vector assetVector = new Vector();

    /**
     * Must be assigned before assignConfiguration, because the repository gets the owner at that
     * moment.
     */
    public void assignOsidOwner(OsidOwner owner) throws OsidException {
        this.owner = owner;
    }

    /**
     * Builds the repository from the configuration, so assigning another one replaces it.
     */
    public void assignConfiguration(Map configuration) throws OsidException {
        this.configuration = configuration;
        // A failed build throws and leaves the configuration already replaced.
        digitalRepository = new DigitalRepository(this, owner, configuration);
    }

    public osid.dr.DigitalRepositoryIterator getDigitalRepositories()
    throws DigitalRepositoryException {
        Vector v = new Vector();
        // The list always has exactly one element, which is null until assignConfiguration has
        // run.
        v.addElement(digitalRepository);
        return new DigitalRepositoryIterator(v);
    }

    /**
     * Finds an Asset that a search returned, by Id.isEqual.
     */
    public osid.dr.Asset getAsset(Id assetId)
    throws DigitalRepositoryException {
        if (assetId == null)
            throw new DigitalRepositoryException("Null argument ");
        // Linear scan in the order Assets were added, so among equal Ids the earliest Asset wins.
        for (int i = 0; i < assetVector.size(); i++) {
            osid.dr.Asset asset = (osid.dr.Asset) assetVector.elementAt(i);
            try {
                if (assetId.isEqual(asset.getId()))
                    return asset;
            } catch (OsidException oex) {
                throw new DigitalRepositoryException("Operation failed ");
            }
        }
        // Reached when no Asset that any search returned has an equal Id.
        throw new DigitalRepositoryException("Unknown Id ");
    }
}
