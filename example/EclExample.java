/*
 * Runs one keyword search two ways and prints what comes back. The first way is a FederatedSearch
 * over the endpoints in a config file, with the main thread blocked on a monitor until the
 * listener's done() notifies it. The second way is the OSID digital repository plug-in, whose
 * keyword search runs a federated search of its own and hands back Assets. The config path and the
 * keyword are the first two arguments, and they default to endpoints.xml and "waves". The plug-in
 * half starts only after the first search has reported done.
 */
import ca.mellatec.ecl.client.FederatedSearch;
import ca.mellatec.ecl.client.SearchListener;
import ca.mellatec.ecl.common.msg.search.Search;
import ca.mellatec.ecl.common.msg.search.SearchImpl;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.List;

import org.jdom.Element;

import osid.OsidLoader;
import osid.OsidOwner;
import osid.dr.Asset;
import osid.dr.AssetIterator;
import osid.dr.DigitalRepository;
import osid.dr.DigitalRepositoryManager;
import osid.dr.InfoField;
import osid.dr.InfoFieldIterator;
import osid.shared.SharedManager;

/**
 * The README's example: a federated search over the endpoints of a config file, printing what
 * each endpoint returned; then an OSID DR host's part: it loads the plug-in, keyword-searches its
 * repository and prints each asset's VUE_Integration_Record. Run from the project root, with the
 * ECL service stand-in started:
 *
 *   java -cp "target/classes:target/lib/*" example/EclExample.java [CONFIG [KEYWORD]]
 */
public class EclExample {

    public static void main(String[] args) throws Exception {
        String config = args.length > 0 ? args[0] : "endpoints.xml";
        String keyword = args.length > 1 ? args[1] : "waves";
        SearchImpl search = new SearchImpl();
        search.makeSimpleXQuery(Search.SUMMARY_LOM, keyword);

        // The monitor is taken before FederatedSearch is built, so a done() on another thread
        // cannot notify before main reaches wait(). done() must get the same monitor, and it only
        // can once wait() releases it.
        final Object finished = new Object();
        synchronized (finished) {
            new FederatedSearch(config, search, new SearchListener() {
                // Being synchronized on the listener, calls from different threads run one at a
                // time, so each endpoint's header and title lines print together.
                public synchronized void processResult(String endpoint, List loms) {
                    System.out.println(endpoint + ": " + loms.size() + " found");
                    for (int i = 0; i < loms.size(); i++) {
                        Element lom = (Element) loms.get(i);
                        // Paths start at the LOM element's own name, "lom", and give its title and
                        // its technical location.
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
            // This wait has no time limit, so main goes on only after done() is called.
            finished.wait();
        }

        OsidOwner owner = new OsidOwner();
        // The package name ca.mellatec.ecl.dr selects the plug-in's manager. The manager builds
        // its single repository from its configuration, which includes the EndpointsConfig file
        // that search uses.
        DigitalRepositoryManager manager = (DigitalRepositoryManager) OsidLoader.getManager(
                "osid.dr.DigitalRepositoryManager", "ca.mellatec.ecl.dr", owner);
        SharedManager sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager", "osid.shared.impl", owner);
        // The manager lists exactly one repository, so next() is called once without a hasNext()
        // check.
        DigitalRepository repository = manager.getDigitalRepositories().next();
        // The first search type offered is the repository's keyword type. The keyword String is
        // the search criteria, and the call blocks until the plug-in's own federated search ends.
        AssetIterator assets = repository.getAssetsBySearch(keyword, repository.getSearchTypes().next());
        while (assets.hasNext()) {
            Asset asset = assets.next();
            System.out.println(repository.getDisplayName() + ": " + asset.getDisplayName());
            // The record structure is looked up by an Id that the shared manager builds from the
            // string "VUE_Integration_Record".
            InfoFieldIterator fields = asset.getInfoRecord(sharedManager.getId("VUE_Integration_Record")).getInfoFields();
            while (fields.hasNext()) {
                InfoField field = fields.next();
                System.out.println("  " + field.getInfoPart().getDisplayName() + ": " + field.getValue());
            }
        }
    }
}
