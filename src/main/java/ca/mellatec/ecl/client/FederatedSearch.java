/*
 * Runs one search against each endpoint that getServiceEndpoints keeps from the "search" section
 * of a configuration file, in parallel, and reports results to a SearchListener. The constructor
 * starts the coordinating thread. Its runThread reads the endpoint list and starts one
 * SearchThread per entry, registering each in the shared threads map under its URL. Each
 * SearchThread sends the search and hands any returned LOM list to the listener. It then removes
 * its own entry, and the thread that leaves the map empty calls done.
 */
package ca.mellatec.ecl.client;

import ca.mellatec.ecl.common.msg.EclMessage;
import ca.mellatec.ecl.common.msg.EclMessageFactory;
import ca.mellatec.ecl.common.msg.search.Search;
import ca.mellatec.ecl.common.msg.search.SearchExpose;
import ca.mellatec.ecl.common.msg.search.SearchExposeImpl;
import ca.mellatec.ecl.common.util.JUtil;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sfu.edunet.util.MyThread;

import org.jdom.Element;

public class FederatedSearch extends MyThread {
    
    Search search = null;
    String configEndpoint = null;
    SearchListener listener = null;
    HashMap threads = null;
    /**
     * Passed to renewLease for the coordinating thread; each SearchThread uses
     * MAX_THREAD_SEARCH_TIME instead.
     */
    final long MAX_SEARCH_TIME = 600000L; //10 min
    final long MAX_THREAD_SEARCH_TIME = 180000L; //3 min
    
    long time = System.currentTimeMillis();
    
    /**
     * The search begins as soon as the object is constructed, so the listener can receive results
     * or done before the caller has the reference.
     */
    public FederatedSearch(String cFile, Search s, SearchListener l) {      
        this.search = s;
        this.configEndpoint = cFile;
        this.listener = l;
        
        this.start();
    }        
    
    public void clean() {

    }

    public void runThread() {
        this.renewLease(MAX_SEARCH_TIME);
        ArrayList endpointList = this.getServiceEndpoints(this.configEndpoint, "search");
        
        // The map is created before any SearchThread exists, because their finally blocks
        // synchronize on it.
        threads = new HashMap();
        // With no endpoint to search, no thread would ever call done().
        if(endpointList == null || endpointList.isEmpty()) {
            listener.done();
            return;
        }
        // Holding the map lock while starting every thread keeps a fast thread from removing its
        // key and finding the map empty before the rest are registered, which would call done too
        // early.
        synchronized(threads) {
        // Stops registering further endpoints once close has cleared the execute flag.
        for(int i=0; i<endpointList.size() && super.execute; i++) {
            String[] endpoint = (String[]) endpointList.get(i);
            // Threads are keyed by endpoint URL, and each finished thread removes its own key.
            threads.put(endpoint[1], new SearchThread(this, endpoint[0], endpoint[1]));
        }
        }
    }    
    
    /**
     * Only stops runThread from starting more search threads; threads already running go on, see
     * closeAll.
     */
    public void close(){
        super.execute = false;          
    }
    
    /**
     * Asks each search thread still in the map to close; each one checks its own execute flag
     * before passing results to the listener.
     */
    public void closeAll(){
        Iterator it = threads.values().iterator();
        while(it.hasNext()) {
            SearchThread st = (SearchThread)it.next();
            st.close();
        }
    }
    
    /**
     * Searches a single endpoint for the enclosing FederatedSearch, reading its search, listener
     * and threads map through fedSearch.
     */
    static class SearchThread extends MyThread {
        String serviceName = null;
        String endpoint;
        private final FederatedSearch fedSearch;

        /**
         * sname is the receiver service name and epoint the URL, which is also this thread's key
         * in the map.
         */
        public SearchThread(FederatedSearch fedSearch, String sname, String epoint) {
            this.fedSearch = fedSearch;
            this.serviceName = sname;
            this.endpoint = epoint;
          
            this.start();
        }
        
        public void runThread() {
            try {
                this.renewLease(fedSearch.MAX_THREAD_SEARCH_TIME);
                
                EclMessage msg = EclMessageFactory.createNewEclMessage("search", this.serviceName);
                msg.setPayload(fedSearch.search.toXmlElement());
                // Sends the message through the processEclMessage operation and replaces msg with
                // the reply.
                msg = ClientService.callService(this.endpoint, serviceName, msg);
                
                // Replies of any other type, or with no payload, are dropped without notifying the
                // listener.
                if (msg != null && msg.getMessageType().equals("expose")) {
                    Element searchResult = msg.getPayload();
                    if (searchResult != null) {
                        SearchExpose se = new SearchExposeImpl(searchResult);
                        List list = se.getLoms();
                        // Results arriving after this thread was closed are discarded.
                        if(super.execute) {
                            fedSearch.listener.processResult(endpoint, list);                
                        }
                    }
                }                
            } catch (Exception e) {
                    // Failures are only printed; the finally block still deregisters the thread so
                    // done can be reached.
                    e.printStackTrace();
            } finally {
                // Removal and the emptiness check run together under the map lock, so the last
                // registered thread to finish is the one that sees the map empty and calls done.
                synchronized(fedSearch.threads) {
                fedSearch.threads.remove(endpoint);
                if(fedSearch.threads.size()<1) {
                    fedSearch.listener.done();
                }
                }
            }
        }
        
                public void clean() {

        }

        
    }
    
    /**
     * Returns one String[4] per kept entry: service_name text, url text, name attribute, logo
     * attribute. It returns null when the file yields no element or has no child named by service,
     * and an empty list when that child has no kept entries.
     */
    public static ArrayList getServiceEndpoints(String configFilename, String service) {
        Element elem = XmlUtil.readXmlElement(configFilename);
        if(elem==null || elem.getChild(service)==null) return null;
        elem = elem.getChild(service);
        
        List lst = elem.getChildren();
        ArrayList endpoints = new ArrayList();
        
        for(int i=0; i<lst.size(); i++) {
            Element child =(Element) lst.get(i);
            // For children with ids 0, 1 and 5, the first two are kept and the third, at position
            // 2, is dropped.
            int index = JUtil.parseInt(child.getAttributeValue("id"), -1);
            String[] endpoint = new String[4];
            endpoint[0]=child.getChildTextTrim("service_name");
            endpoint[1]=child.getChildTextTrim("url");
            endpoint[2]=child.getAttributeValue("name");
            endpoint[3]=child.getAttributeValue("logo");
            
            // An entry is kept only when its id attribute equals its position among the children;
            // a missing or unparsable id becomes -1. Kept entries stay in document order.
            if(index==i) endpoints.add(endpoint);
        }   
        return endpoints;
    }    
}
