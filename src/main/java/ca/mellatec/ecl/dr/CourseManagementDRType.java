package ca.mellatec.ecl.dr;

/**
 * A Type to represent a CourseManagement Digital Repository.
 * 
 *
 */
public class CourseManagementDRType extends osid.shared.Type {

    protected CourseManagementDRType() {
        // Same domain and authority as CourseAssetType, with a description added.
        super("DR", "mit.edu", "CourseManagement","Supports department and course description assets");
       
    }

}
