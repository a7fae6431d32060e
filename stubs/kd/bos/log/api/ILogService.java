// Stand-in for the platform's operation log service.
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo logInfo);

}
