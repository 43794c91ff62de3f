import ca.mellatec.ecl.client.FederatedSearch;
import ca.mellatec.ecl.client.SearchListener;
import ca.mellatec.ecl.common.msg.search.Search;
import ca.mellatec.ecl.common.msg.search.SearchImpl;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.List;

import org.jdom.Element;

/**
 * The README's example: a federated search over the endpoints of a config file, printing what
 * each endpoint returned. Run from the project root, with the ECL service stand-in started:
 *
 *   java -cp "target/classes:target/lib/*" example/EclExample.java [CONFIG [KEYWORD]]
 */
public class EclExample {

    public static void main(String[] args) throws Exception {
        String config = args.length > 0 ? args[0] : "endpoints.xml";
        SearchImpl search = new SearchImpl();
        search.makeSimpleXQuery(Search.SUMMARY_LOM, args.length > 1 ? args[1] : "waves");

        final Object finished = new Object();
        synchronized (finished) {
            new FederatedSearch(config, search, new SearchListener() {
                public synchronized void processResult(String endpoint, List loms) {
                    System.out.println(endpoint + ": " + loms.size() + " found");
                    for (int i = 0; i < loms.size(); i++) {
                        Element lom = (Element) loms.get(i);
                        System.out.println("  " + XmlUtil.getChildNodeTextTrim(lom, "lom/general/title/langstring")
                                + " <" + XmlUtil.getChildNodeTextTrim(lom, "lom/technical/location") + ">");
                    }
                }

                public void done() {
                    synchronized (finished) {
                        finished.notify();
                    }
                }
            });
            finished.wait();
        }
    }
}
