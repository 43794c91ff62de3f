package ca.mellatec.ecl.dr;

/**
 * A type representing the Valid status.
 *
 */
public class ValidStatusType
      extends osid.shared.Type {

    protected ValidStatusType() {
        // Shares domain and authority with the other status types; only the keyword differs.
        super("DR_Status", "mit.edu", "Valid");
    }
}
