package ca.mellatec.ecl.dr;

/** Visual Media Digital Repository Type is for the purpose of storing any asset of media type image, audio and video
 * such as images, sounds and movies.
 *
 */
public class VisualMediaDRType extends osid.shared.Type {

protected VisualMediaDRType() {
	// Unlike the status and search types, this one also sets a description.
	super("DR","mit.edu","VisualMedia","Supports images, video, audio assets");
}

}
