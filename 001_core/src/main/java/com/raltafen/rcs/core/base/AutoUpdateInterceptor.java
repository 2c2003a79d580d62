/*
 * A MyBatis plugin that, before each Executor.update call, sets chosen bean properties of the
 * statement's parameter to freshly computed values. FIELD maps a property name to a Function whose
 * logic() result is written through that property's setter. afterPropertiesSet registers the uuid
 * property with a random UUID string. Executor.update carries inserts, updates and deletes alike,
 * so every such statement whose parameter has a uuid property gets a new value.
 */
package com.raltafen.rcs.core.base;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * 入库时自动加上 Mybatis 拦截器 如需入库的对象含有此字段 则会自动更新
 */
@Intercepts(
        {@Signature(
                type = Executor.class,
                method = "update",
                args = {MappedStatement.class, Object.class})})
@Component
public class AutoUpdateInterceptor implements Interceptor, InitializingBean {
    public static final String UUID_FIELD = "uuid";

    // Static and shared by every instance; addField writes here, so adding a name again replaces
    // its function for all later statements.
    public static final Map<String, Function<?>> FIELD = new HashMap<>();

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        proceedBefore(invocation);
        // Properties are filled before the statement runs, so the SQL sees the new values.
        return invocation.proceed();
    }

    @Override
    public Object plugin(Object o) {
        return Plugin.wrap(o, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }

    private void proceedBefore(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();
        // A statement without parameter (e.g. AmrBatteryLogMapper.deleteBatteryLog) has nothing to fill.
        Object o = args[1];
        if (o == null) {
            return;
        }
        // Mapper methods with several or named parameters pass a ParamMap. Only its entry named
        // record is unwrapped; otherwise the map object itself is introspected.
        if (o instanceof MapperMethod.ParamMap) {
            MapperMethod.ParamMap paramMap = (MapperMethod.ParamMap) o;
            if (paramMap.containsKey("record")) {
                o = paramMap.get("record");
            }
        }

        BeanInfo beanInfo = Introspector.getBeanInfo(o.getClass());
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            if (FIELD.containsKey(propertyDescriptor.getName())) {
                Method writeMethod = propertyDescriptor.getWriteMethod();
                // Each matching property gets a new value on every call. For example, saving the
                // same object twice gives its uuid two different random strings.
                writeMethod.invoke(o, FIELD.get(propertyDescriptor.getName()).logic());
            }
        }
    }

    @Override
    public void afterPropertiesSet() {
        addField(UUID_FIELD, () -> UUID.randomUUID().toString());
    }

    public void addField(String field, @NotNull Function<?> function) {
        FIELD.put(field, function);
    }


    @FunctionalInterface
    public interface Function<R> {
        R logic();
    }
}
