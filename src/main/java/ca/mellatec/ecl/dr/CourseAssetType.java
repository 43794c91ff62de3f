package ca.mellatec.ecl.dr;

/**
 * Asset Type for Course assets of the CourseManagement DR.
 *
 */
public class CourseAssetType extends osid.shared.Type {

    protected CourseAssetType() {
        // Type identity is the domain, authority and keyword; no description is supplied.
        super("DR_Asset", "mit.edu", "Course");
        
    }

}
