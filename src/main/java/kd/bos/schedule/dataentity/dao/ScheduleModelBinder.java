/*
 * Binds element names to the two schedule entity classes and back, so a serializer using this
 * binder can rebuild them by tag name.
 */
package kd.bos.schedule.dataentity.dao;

import java.util.Map;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.schedule.dataentity.DeployScheduleEntity;
import kd.bos.schedule.dataentity.ScheduleEntity;

/**
 * 按名称绑定调度实体类型
 */
public class ScheduleModelBinder extends DcBinder {

    private static final Map<String, Class<?>> TYPES = Map.of(
            "DeployScheduleEntity", DeployScheduleEntity.class,
            "ScheduleEntity", ScheduleEntity.class);

    @Override
    public Class<?> bindToType(String name) {
        // An unknown name gives null.
        return TYPES.get(name);
    }

    @Override
    public String bindToName(Class<?> type) {
        // Names come from getSimpleName, which equals the map keys; any unlisted class gives null.
        return TYPES.containsValue(type) ? type.getSimpleName() : null;
    }

}
