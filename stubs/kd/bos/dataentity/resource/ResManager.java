// Stand-in for the platform's resource manager: gives back the default text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType) {
        return description;
    }

}
