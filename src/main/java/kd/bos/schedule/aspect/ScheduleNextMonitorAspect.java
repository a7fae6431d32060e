/*
 * Gathers the numbers of disabled applications for the schedule monitor. It merges two sources of
 * app ids: apps disabled directly, and every app that belongs to a disabled cloud. Each id is then
 * mapped to its app number. If gathering the ids fails, the error is logged and an empty set is
 * used, so no app is reported as disabled.
 */
package kd.bos.schedule.aspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.server.next.IScheduleMonitorAspect;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.smc.ManageServiceHelper;

public class ScheduleNextMonitorAspect implements IScheduleMonitorAspect {

	private static final Log logger = LogFactory.getLog(ScheduleNextMonitorAspect.class);

	@Override
	public Set<String> getDisabledAppNum() {
		Set<String> sets = new HashSet<>(8);
		Set<String> appids = getDisableAppIds();
		// Duplicate numbers collapse in the set, so an app that is disabled both directly and
		// through its cloud appears once.
		for (String appId : appids) {
			String appNum = BizAppServiceHelp.getAppNumByAppId(appId);
			sets.add(appNum);
		}
		return sets;
	}

	private Set<String> getDisableAppIds() {
		try {
			Set<String> sets = new HashSet<>(6);

			// 根据appid获取
			Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
			sets.addAll(disabledAppIds);

			Set<String> disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
			DynamicObjectCollection coll = BizAppServiceHelp.getAllBizAppsByCloudID(new ArrayList<>(disabledCloudIds));
			for (DynamicObject dObj : coll) {
				String id = dObj.getString("id");
				// Apps with an empty id are skipped, so no blank entry is looked up.
				if (StringUtils.isNotEmpty(id)) {
					sets.add(id);
				}
			}
			return sets;
		} catch (Throwable t) {
			logger.error("Schedule*** error,getDisableAppIds", t);
			return Collections.emptySet();
		}
	}

}
