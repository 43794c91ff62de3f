package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface DigitalRepository {

    String getDisplayName() throws DigitalRepositoryException;

    osid.shared.TypeIterator getSearchTypes() throws DigitalRepositoryException;

    AssetIterator getAssetsBySearch(java.io.Serializable searchCriteria, osid.shared.Type searchType)
            throws DigitalRepositoryException;
}
