/*
 * Wraps the ScheduleEntity of one schedule for export and import, exposed through a plain getter
 * and setter.
 */
package kd.bos.schedule.dataentity;

/**
 * 导出、导入的调度数据
 */
public class DeployScheduleEntity {

    private ScheduleEntity scheduleMainEntity;

    public ScheduleEntity getScheduleMainEntity() {
        return scheduleMainEntity;
    }

    public void setScheduleMainEntity(ScheduleEntity scheduleMainEntity) {
        this.scheduleMainEntity = scheduleMainEntity;
    }

}
