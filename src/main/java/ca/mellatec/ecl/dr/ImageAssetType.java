/*
 * Image asset type, made from three fixed strings passed to the osid Type constructor.
 */
package ca.mellatec.ecl.dr;

public class ImageAssetType extends osid.shared.Type {

	protected ImageAssetType () {
		super("DR_Asset", "mit.edu", "Image");
	}

}
