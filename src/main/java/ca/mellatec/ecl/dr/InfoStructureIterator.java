/*
 * Walks a caller-supplied Vector of InfoStructure objects in index order, with one cursor shared
 * by hasNext and next. The Vector is held by reference, so later changes the caller makes to it
 * show up during iteration.
 */
package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.dr.DigitalRepositoryException;
import osid.dr.InfoStructure;

public class InfoStructureIterator
      implements osid.dr.InfoStructureIterator {
    Vector vector = new Vector();
    Map configuration = null;
    /**
     * Index of the next element that next returns; it only grows, so the iterator cannot be
     * restarted.
     */
    int i = 0;

    public InfoStructureIterator(Vector vector, Map configuration)
             throws DigitalRepositoryException {
        this.vector = vector;
        this.configuration = configuration;
    }


    public boolean hasNext() throws DigitalRepositoryException {
        return (i < vector.size());
    }


    public InfoStructure next()
             throws DigitalRepositoryException {
        // Past the end, next throws rather than returning null.
        if (i < vector.size())
            return (InfoStructure) vector.elementAt(i++);
        throw new DigitalRepositoryException("Iterator has no more elements ");
    }
}
