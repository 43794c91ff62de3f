/*
 * Receives a GatherClient's parsed expose result and, after each attempt, done.
 */
package ca.mellatec.ecl.client;

import ca.mellatec.ecl.common.msg.gather.GatherExpose;

public interface GatherListener {
    void processResult(String endpoint, String type, GatherExpose eclMessage);    
    void done();
}
