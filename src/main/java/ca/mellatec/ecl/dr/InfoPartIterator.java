/*
 * Iterates a Vector of info parts in index order. The vector is held by reference and its size is
 * checked on every call.
 */
package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.dr.DigitalRepositoryException;

public class InfoPartIterator implements osid.dr.InfoPartIterator {
    
  Vector vector = new Vector();
  Map configuration = null;
  int i = 0;
  
  // Maybe pass in Vector only??
  public InfoPartIterator (Vector vector, Map configuration) throws DigitalRepositoryException {
  
    this.vector = vector;
    this.configuration = configuration;
  }
  
	public boolean hasNext () throws DigitalRepositoryException {
    if (i < this.vector.size()) {
      return true;
    } else {
      return false;
    }
  }
	
  public osid.dr.InfoPart next () throws DigitalRepositoryException {
    if (i >= this.vector.size()) {
      throw new DigitalRepositoryException ("Iterator has no more elements ");
    }
    // Returns the element at i, then moves i on by one. Any call after the last element throws.
    return (osid.dr.InfoPart) this.vector.elementAt (i++);
  }
}
