package osid;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public class OsidLoader {

    /**
     * Creates implementationPackage + "." + the interface's simple name, and hands it the owner and
     * the properties file of that simple name beside the class, when there is one.
     */
    public static OsidManager getManager(String osidInterface, String implementationPackage, OsidOwner owner)
            throws OsidException {
        String name = osidInterface.substring(osidInterface.lastIndexOf('.') + 1);
        OsidManager manager;
        Properties configuration = new Properties();
        try {
            Class c = Class.forName(implementationPackage + "." + name);
            if (!Class.forName(osidInterface).isAssignableFrom(c))
                throw new OsidException(c.getName() + " does not implement " + osidInterface);
            manager = (OsidManager) c.newInstance();
            InputStream in = c.getResourceAsStream(name + ".properties");
            if (in != null) {
                configuration.load(in);
                in.close();
            }
        } catch (OsidException e) {
            throw e;
        } catch (Exception e) {
            throw new OsidException("Cannot load " + implementationPackage + "." + name + ": " + e);
        }
        manager.assignOsidOwner(owner);
        manager.assignConfiguration(configuration);
        return manager;
    }
}
