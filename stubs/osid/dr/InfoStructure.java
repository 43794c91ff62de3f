package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface InfoStructure extends java.io.Serializable {

    osid.shared.Id getId() throws DigitalRepositoryException;

    InfoPartIterator getInfoParts() throws DigitalRepositoryException;
}
