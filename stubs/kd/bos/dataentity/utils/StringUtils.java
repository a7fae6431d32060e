// Stand-in for the platform's StringUtils: commons-lang3's, unchanged.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
