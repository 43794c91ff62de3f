package osid.shared;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public class SharedException extends osid.OsidException {

    public SharedException(String message) {
        super(message);
    }
}
