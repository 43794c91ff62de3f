package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface InfoRecord extends java.io.Serializable {

    osid.shared.Id getId() throws DigitalRepositoryException;

    InfoField createInfoField(osid.shared.Id infoPartId, java.io.Serializable value) throws DigitalRepositoryException;

    InfoFieldIterator getInfoFields() throws DigitalRepositoryException;
}
