/*
 * Contract for reporting disabled app numbers as a set.
 */
package kd.bos.schedule.server.next;

import java.util.Set;

/**
 * 调度监控切面，告知调度器哪些应用已禁用
 */
public interface IScheduleMonitorAspect {

	Set<String> getDisabledAppNum();

}
