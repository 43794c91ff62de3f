package ca.mellatec.ecl.dr;

/**
 * A type representing the New status.
 *
 */
public class NewStatusType
      extends osid.shared.Type {

    protected NewStatusType() {
        // Shares domain and authority with the other status types; only the keyword differs.
        super("DR_Status", "mit.edu", "New");
    }
}
