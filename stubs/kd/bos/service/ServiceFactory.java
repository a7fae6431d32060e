// Stand-in for the platform's service factory: the log service prints each entry as a line.
package kd.bos.service;

import kd.bos.log.api.ILogService;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return type.cast((ILogService) System.out::println);
    }

}
