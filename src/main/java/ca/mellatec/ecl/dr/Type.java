package ca.mellatec.ecl.dr;

/** Type is a basic object to encapsulate vocabularies and category labellings.
 */

public class Type extends osid.shared.Type {

	public Type(String domain,String authority,String keyword, String description) {
		super(domain,authority,keyword,description);
	}
	/**
	 * Uses an empty description when none is given.
	 */
	public Type(String domain,String authority,String keyword) {
		super(domain,authority,keyword,"");
	}

}
