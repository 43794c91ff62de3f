package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface InfoFieldIterator {

    boolean hasNext() throws DigitalRepositoryException;

    InfoField next() throws DigitalRepositoryException;
}
