package ca.mellatec.ecl.dr;

/** Search for a digital repository by a universal search criteria.
 *
 */
public class UniversalSearchType
      extends osid.shared.Type {

    protected UniversalSearchType() {
        // Shares domain and authority with the other search types; only the keyword differs.
        super("DR_Search", "mit.edu", "Universal");
    }
}
