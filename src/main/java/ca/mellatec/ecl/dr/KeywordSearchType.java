package ca.mellatec.ecl.dr;

/**
 * A type representing the Keyword search.
 *
 */
public class KeywordSearchType
      extends osid.shared.Type {

    protected KeywordSearchType() {
        // Shares domain and authority with the other search types; only the keyword differs.
        super("DR_Search", "mit.edu", "Keyword");
    }
}
