/*
 * Walks a shared Vector of info fields by index. It reads the size on each check, so fields added
 * to that vector during iteration are still reached.
 */
package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.dr.DigitalRepositoryException;

public class InfoFieldIterator implements osid.dr.InfoFieldIterator {

  Vector vector = new Vector();
  Map configuration = null;
  int i = 0;
  
  protected InfoFieldIterator (Vector vector) {
    this.vector = vector;
  }
  
  // Maybe just pass in vector?
  public InfoFieldIterator (Vector vector, Map configuration) throws DigitalRepositoryException {
    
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

  public osid.dr.InfoField next () throws DigitalRepositoryException {
    if (i >= this.vector.size ()) {
      throw new DigitalRepositoryException ("Iterator has no more elements ");
    }
    // Returns the element at i, then advances. Once past the end, next throws instead of returning
    // null.
    return (osid.dr.InfoField) this.vector.elementAt (i++);
  }
}
