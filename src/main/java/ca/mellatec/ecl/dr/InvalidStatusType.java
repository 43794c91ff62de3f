package ca.mellatec.ecl.dr;

/** 
 * A type representing the Invalid status.
 *
 */
public class InvalidStatusType  extends osid.shared.Type {

protected InvalidStatusType() {
	// Shares domain and authority with the other status types; only the keyword differs.
	super("DR_Status","mit.edu","Invalid");
}

}
