/*
 * Walks a Vector of repositories in order and throws DigitalRepositoryException, rather than
 * returning null, once the cursor passes the end.
 */
package ca.mellatec.ecl.dr;

import java.util.Vector;

import osid.dr.DigitalRepositoryException;

public class DigitalRepositoryIterator implements osid.dr.DigitalRepositoryIterator {

    Vector vector = new Vector();
    /**
     * Index of the next element to return; only next() advances it.
     */
    int i = 0;

    public DigitalRepositoryIterator(Vector vector) {
        this.vector = vector;
    }

    public boolean hasNext() throws DigitalRepositoryException {
        return (i < vector.size());
    }

    public osid.dr.DigitalRepository next() throws DigitalRepositoryException {
        if (i >= vector.size())
            throw new DigitalRepositoryException("Iterator has no more elements ");
        return (osid.dr.DigitalRepository) vector.elementAt(i++);
    }
}
