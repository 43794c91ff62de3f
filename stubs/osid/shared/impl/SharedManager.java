package osid.shared.impl;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public class SharedManager implements osid.shared.SharedManager {

    public void assignOsidOwner(osid.OsidOwner owner) {
    }

    public void assignConfiguration(java.util.Map configuration) {
    }

    public osid.shared.Id createId() {
        return new Id(java.util.UUID.randomUUID().toString());
    }

    public osid.shared.Id getId(String idString) throws osid.shared.SharedException {
        if (idString == null)
            throw new osid.shared.SharedException("Null argument");
        return new Id(idString);
    }
}
