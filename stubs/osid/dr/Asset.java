package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface Asset {

    osid.shared.Id getId() throws DigitalRepositoryException;

    InfoStructureIterator getInfoStructures() throws DigitalRepositoryException;

    InfoRecordIterator getInfoRecordsByInfoStructure(osid.shared.Id infoStructureId) throws DigitalRepositoryException;
}
