/*
 * Declares the asset operations that get called: reading and updating name, description, content
 * and dates, linking child assets and reaching info records by structure.
 */
package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface Asset {

    osid.shared.Id getId() throws DigitalRepositoryException;

    String getDisplayName() throws DigitalRepositoryException;

    void updateDisplayName(String displayName) throws DigitalRepositoryException;

    String getDescription() throws DigitalRepositoryException;

    void updateDescription(String description) throws DigitalRepositoryException;

    java.io.Serializable getContent() throws DigitalRepositoryException;

    void updateContent(java.io.Serializable content) throws DigitalRepositoryException;

    java.util.Calendar getEffectiveDate() throws DigitalRepositoryException;

    void updateEffectiveDate(java.util.Calendar effectiveDate) throws DigitalRepositoryException;

    java.util.Calendar getExpirationDate() throws DigitalRepositoryException;

    void updateExpirationDate(java.util.Calendar expirationDate) throws DigitalRepositoryException;

    void addAsset(osid.shared.Id assetId) throws DigitalRepositoryException;

    void removeAsset(osid.shared.Id assetId, boolean includeChildren) throws DigitalRepositoryException;

    void copyInfoStructure(osid.shared.Id assetId, osid.shared.Id infoStructureId) throws DigitalRepositoryException;

    InfoRecord getInfoRecord(osid.shared.Id infoRecordId) throws DigitalRepositoryException;

    InfoStructureIterator getInfoStructures() throws DigitalRepositoryException;

    InfoRecordIterator getInfoRecordsByInfoStructure(osid.shared.Id infoStructureId) throws DigitalRepositoryException;
}
