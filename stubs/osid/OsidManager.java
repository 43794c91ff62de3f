package osid;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface OsidManager {

    void assignOsidOwner(OsidOwner owner) throws OsidException;

    void assignConfiguration(java.util.Map configuration) throws OsidException;
}
