package ca.mellatec.ecl.dr;

/** Search for a digital repository by media.
 *
 */
public class MediaSearchType
      extends osid.shared.Type {

    protected MediaSearchType() {
        // Shares domain and authority with the other search types; only the keyword differs.
        super("DR_Search", "mit.edu", "Media");
    }
}
