package osid.dr;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface DigitalRepositoryIterator {

    boolean hasNext() throws DigitalRepositoryException;

    DigitalRepository next() throws DigitalRepositoryException;
}
