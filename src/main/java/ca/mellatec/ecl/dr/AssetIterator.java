package ca.mellatec.ecl.dr;

import java.util.Map;
import java.util.Vector;

import osid.dr.DigitalRepositoryException;

public class AssetIterator implements osid.dr.AssetIterator {

        Vector vector = new Vector();
        Map configuration = null;
        int i=0;
    
    /**
     * The caller's Vector is kept, not copied. Elements added after construction are still
     * returned while i is below its size.
     */
    public AssetIterator(Vector vector, Map configuration) throws DigitalRepositoryException {
	this.vector=vector;
	this.configuration = configuration;
    }

	/**
	 * Tests to see if more Assets can be returned from this iterator.
	 *
	 * @return True if more Assets can be returned from this list, and False if not
	 *
	 * @throws DigitalRepositoryException Unable to complete request
	 *
	 */
	public boolean hasNext()
	throws DigitalRepositoryException {
	  return (i < vector.size());
	}

	/**
	 * Returns the next Asset in this object.
	 *
	 * @return The next Asset in the iterator
	 *
	 * @throws DigitalRepositoryException when there are no more elements
	 *
	 */
	public osid.dr.Asset next()
	throws DigitalRepositoryException {
	  
        // Stepping past the end throws instead of returning null, so check hasNext first.
        if(i >= vector.size()) 
		    throw new DigitalRepositoryException("Iterator has no more elements ");
	  return (osid.dr.Asset)vector.elementAt(i++);
	}

}
