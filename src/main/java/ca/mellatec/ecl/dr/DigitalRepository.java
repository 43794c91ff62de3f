/*
 * Wraps an ECL federated search as an OSID DR repository. The constructor reads the display name
 * and a repository Id from the configuration map, and getSearchTypes offers a single keyword type.
 * getAssetsBySearch blocks until the search reports done or ten minutes pass, then turns each
 * returned LOM element into an Asset. Each Asset built is also appended to the manager's
 * assetVector, which is what the manager's getAsset scans by Id, so getAsset knows only assets
 * that an earlier search returned.
 */
package ca.mellatec.ecl.dr;

import ca.mellatec.ecl.client.FederatedSearch;
import ca.mellatec.ecl.client.SearchListener;
import ca.mellatec.ecl.common.msg.search.Search;
import ca.mellatec.ecl.common.msg.search.SearchImpl;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Element;

import osid.OsidException;
import osid.OsidLoader;
import osid.OsidOwner;
import osid.dr.DigitalRepositoryException;
import osid.shared.Id;
import osid.shared.SharedManager;

/**
 * The ECL repository: a keyword search runs an ECL federated search over the endpoints config file
 * named by "EndpointsConfig", with the summary template, and returns an Asset per LOM found.
 */
public class DigitalRepository implements osid.dr.DigitalRepository {
    /**
     * This is the owning manager, and it is passed into each Asset. Found Assets are added to its
     * assetVector.
     */
    DigitalRepositoryManager drManager = null;
    Map configuration = null;
    private String displayName = null;
    private Id id = null;
    /**
     * There is one instance per repository. getSearchTypes hands out this object, and
     * getAssetsBySearch accepts a type only when it isEqual to it.
     */
    private osid.shared.Type keywordSearchType = new KeywordSearchType();

    /**
     * configuration must hold Shared_Implementation, DigitalRepositoryId, DisplayName and
     * EndpointsConfig.
     */
    protected DigitalRepository(DigitalRepositoryManager drManager, OsidOwner owner, Map configuration)
    throws DigitalRepositoryException {
        this.drManager = drManager;
        this.configuration = configuration;
        this.displayName = (String) configuration.get("DisplayName");
        try {
            // The Id comes from a SharedManager loaded from the configuration's
            // Shared_Implementation package, and every Asset built here carries that Id.
            SharedManager sharedManager = (SharedManager) OsidLoader.getManager("osid.shared.SharedManager",
                    (String) configuration.get("Shared_Implementation"), owner);
            id = sharedManager.getId((String) configuration.get("DigitalRepositoryId"));
        } catch (OsidException oex) {
            throw new DigitalRepositoryException(oex.getMessage());
        }
    }

    public String getDisplayName() throws DigitalRepositoryException {
        return displayName;
    }

    public osid.shared.TypeIterator getSearchTypes() throws DigitalRepositoryException {
        Vector v = new Vector();
        v.addElement(keywordSearchType);
        try {
            return new TypeIterator(v);
        } catch (OsidException oex) {
            throw new DigitalRepositoryException("Operation failed ");
        }
    }

    /**
     * Waits for the federated search to be done. The Assets are kept by the manager for getAsset.
     */
    public osid.dr.AssetIterator getAssetsBySearch(Serializable searchCriteria, osid.shared.Type searchType)
    throws DigitalRepositoryException {
        if (searchCriteria == null || searchType == null)
            throw new DigitalRepositoryException("Null argument ");
        if (!keywordSearchType.isEqual(searchType))
            throw new DigitalRepositoryException("Unknown Type ");
        // The listener appends to this Vector from whichever thread reports a result. Vector's
        // methods are synchronized, so concurrent addAll calls from several endpoints stay whole.
        final Vector loms = new Vector();
        try {
            SearchImpl search = new SearchImpl();
            search.makeSimpleXQuery(Search.SUMMARY_LOM, (String) searchCriteria);
            final Object finished = new Object();
            // The monitor is held before the search starts, so done() cannot notify before the
            // wait begins. done() blocks on the same monitor until wait() releases it.
            synchronized (finished) {
                new FederatedSearch((String) configuration.get("EndpointsConfig"), search, new SearchListener() {
                    public void processResult(String endpoint, List result) {
                        loms.addAll(result);
                    }
                    public void done() {
                        synchronized (finished) {
                            finished.notify();
                        }
                    }
                });
                // the federated search's own time limit
                finished.wait(600000L);
            }
        } catch (Exception ex) {
            // Failures in building the query, starting the search or waiting are wrapped here, and
            // only the message is kept.
            throw new DigitalRepositoryException(ex.getMessage());
        }
        // This reads loms as it stands after the wait. If the 600000 ms ran out before done(),
        // only endpoints that had answered by then contribute.
        Vector assets = new Vector();
        for (int i = 0; i < loms.size(); i++) {
            Element lom = (Element) loms.elementAt(i);
            // The title and description come from lom/general, and the location and format from
            // lom/technical. The other arguments are the repository Id, the manager and the
            // configuration.
            assets.addElement(new Asset(XmlUtil.getChildNodeTextTrim(lom, "lom/general/title/langstring"),
                    XmlUtil.getChildNodeTextTrim(lom, "lom/general/description/langstring"), null, id,
                    new Vector(), new Vector(), drManager, configuration,
                    XmlUtil.getChildNodeTextTrim(lom, "lom/technical/location"),
                    XmlUtil.getChildNodeTextTrim(lom, "lom/technical/format")));
        }
        // Each search appends its results, so repeating a search adds further Assets for the same
        // LOMs.
        drManager.assetVector.addAll(assets);
        return new AssetIterator(assets, configuration);
    }
}
