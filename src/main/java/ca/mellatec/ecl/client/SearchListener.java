/*
 * Receives each endpoint's LOM list from FederatedSearch, then done at the end.
 */
package ca.mellatec.ecl.client;

import java.util.List;

public interface SearchListener {
    void processResult(String endpoint, List loms);    
    void done();
}
