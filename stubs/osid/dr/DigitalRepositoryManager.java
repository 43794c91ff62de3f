package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface DigitalRepositoryManager extends osid.OsidManager {

    DigitalRepositoryIterator getDigitalRepositories() throws DigitalRepositoryException;

    Asset getAsset(osid.shared.Id assetId) throws DigitalRepositoryException;
}
