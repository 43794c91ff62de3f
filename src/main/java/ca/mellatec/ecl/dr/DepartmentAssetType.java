/*
 * Fixed asset type for departments, built from three constant strings.
 */
package ca.mellatec.ecl.dr;

public class DepartmentAssetType extends osid.shared.Type {

	protected DepartmentAssetType () {
		super("DR_Asset", "mit.edu", "Department");
	}
}
