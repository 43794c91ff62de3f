/*
 * Hands out the records of a Vector in index order, checking the vector's current size on each
 * call. Once all records have been returned, next throws.
 */
package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.dr.DigitalRepositoryException;

public class InfoRecordIterator implements osid.dr.InfoRecordIterator {

  Vector vector = new Vector();
  Map configuration = null;
  int i = 0;
  
  public InfoRecordIterator (Vector vector, Map configuration) throws DigitalRepositoryException {
  
    this.vector = vector;
    this.configuration = configuration;
  }
  
	public boolean hasNext () throws DigitalRepositoryException {
    if (i < this.vector.size ()) {
      return true;
    } else {
      return false;
    }
  }
	
  public osid.dr.InfoRecord next () throws DigitalRepositoryException {
    if (i >= this.vector.size ()) {
      throw new DigitalRepositoryException ("Iterator has no more elements ");
    }
    // Returns element i, then advances past it.
    return (osid.dr.InfoRecord) this.vector.elementAt (i++);
  }
}
