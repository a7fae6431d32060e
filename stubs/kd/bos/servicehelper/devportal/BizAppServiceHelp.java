// Stand-in for the platform's app service: the apps come from the system property
// bizapps, a comma list of id:number:cloudId.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BizAppServiceHelp {

    public static String getAppNumByAppId(String appId) {
        return find(0, appId, 1);
    }

    public static String getAppIdByAppNumber(String number) {
        return find(1, number, 0);
    }

    public static DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        for (String[] app : apps()) {
            if (cloudIds.contains(app[2])) {
                coll.add(new DynamicObject(Map.of("id", app[0])));
            }
        }
        return coll;
    }

    private static String find(int field, String value, int result) {
        for (String[] app : apps()) {
            if (app[field].equals(value)) {
                return app[result];
            }
        }
        return null;
    }

    private static List<String[]> apps() {
        List<String[]> apps = new ArrayList<>();
        for (String app : System.getProperty("bizapps", "").split(",")) {
            if (!app.isEmpty()) {
                apps.add(app.split(":"));
            }
        }
        return apps;
    }

}
