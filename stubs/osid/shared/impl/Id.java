package osid.shared.impl;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public class Id implements osid.shared.Id {

    String idString;

    public Id(String idString) {
        this.idString = idString;
    }

    public String getIdString() {
        return idString;
    }

    public boolean isEqual(osid.shared.Id id) throws osid.shared.SharedException {
        return id != null && idString.equals(id.getIdString());
    }
}
