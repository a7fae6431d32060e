/*
 * Plain bean holding a schedule's number, the value export names each zip entry by.
 */
package kd.bos.schedule.dataentity;

/**
 * 调度计划
 */
public class ScheduleEntity {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
