/*
 * Checks getDisabledAppNum against apps, disabled apps and disabled clouds given as system
 * properties. The properties are cleared after each test so they can't leak into the next.
 */
package kd.bos.schedule.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.schedule.server.next.IScheduleMonitorAspect;

class ScheduleNextMonitorAspectTest {

    private final IScheduleMonitorAspect aspect = new ScheduleNextMonitorAspect();

    @AfterEach
    void clear() {
        System.clearProperty("bizapps");
        System.clearProperty("disabledapps");
        System.clearProperty("disabledclouds");
    }

    @Test
    void disabledAppsAndAppsOfDisabledCloudsAreListedByNumber() {
        // a1 is disabled directly, giving fi. Cloud c2 adds hr and gl, while the entry with an
        // empty id and number x is not expected. a4 in c3 stays out.
        System.setProperty("bizapps", "a1:fi:c1,a2:hr:c2,a3:gl:c2,a4:sys:c3,:x:c2");
        System.setProperty("disabledapps", "a1");
        System.setProperty("disabledclouds", "c2");

        assertEquals(Set.of("fi", "hr", "gl"), aspect.getDisabledAppNum());
    }

    @Test
    void failingServiceGivesNoDisabledApps() {
        // The entry a5:crm has no cloud field, so the app lookup fails. The empty expected set
        // shows that such a failure drops every number, fi included.
        System.setProperty("bizapps", "a1:fi:c1,a5:crm");
        System.setProperty("disabledapps", "a1");
        System.setProperty("disabledclouds", "c2");

        assertEquals(Set.of(), aspect.getDisabledAppNum());
    }

}
