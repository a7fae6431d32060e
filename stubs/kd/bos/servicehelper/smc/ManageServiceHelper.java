// Stand-in for the platform's app management: the disabled apps and clouds come from the
// system properties disabledapps and disabledclouds, comma lists of ids.
package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

public class ManageServiceHelper {

    public static Set<String> getDisabledAppIds() {
        return ids("disabledapps");
    }

    public static Set<String> getDisabledCloudIds() {
        return ids("disabledclouds");
    }

    private static Set<String> ids(String property) {
        Set<String> ids = new HashSet<>();
        for (String id : System.getProperty(property, "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

}
