package osid.shared;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public interface Id extends java.io.Serializable {

    String getIdString() throws SharedException;

    boolean isEqual(Id id) throws SharedException;
}
