/*
 * Yields osid.shared.Type values from a given Vector in index order, with one cursor shared by
 * hasNext and next. Going past the end throws SharedException.
 */
package ca.mellatec.ecl.dr;

import java.util.Vector;

import osid.shared.SharedException;

public class TypeIterator
      implements osid.shared.TypeIterator {

    private Vector vector = new Vector();
    /**
     * Index of the next element to return; it is never reset.
     */
    private int i = 0;

    public TypeIterator(Vector vector) throws SharedException {
        this.vector = vector;
    }


    public boolean hasNext() throws SharedException {
        return (i < vector.size());
    }


    public osid.shared.Type next() throws SharedException {
        if (i < vector.size())
            return (osid.shared.Type) vector.elementAt(i++);
        throw new SharedException("Iterator has no more elements ");
    }
}
