/*
 * Keeps an ordered list of listeners. Each broadcast event goes to those listeners whose type
 * argument matches the event's source type. Intercept-capable listeners can skip their own
 * delivery or stop the rest of it.
 */
package com.raltafen.rcs.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.ResolvableType;
import org.springframework.stereotype.Component;

/**
 * 事件广播器
 *
 */
@Component
public class Broadcaster {


    private List<Listener<?>> listeners;

    public void addLastListener(Listener<?> listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    public void addFirstListener(Listener<?> listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // Index 0 puts this listener ahead of every listener added earlier, so it is the first to
        // receive and intercept events.
        listeners.add(0,listener);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void broadcast(RCSEvent event) {
        List<Listener<?>> listeners = getListeners(event.getClass());

        for (Listener listener : listeners) {
            // 如果需要进行事件拦截，那么需要考虑拦截等级
            if (listener instanceof InterceptCapableListener) {
                InterceptCapableListener intercept = (InterceptCapableListener) listener;

                // Level 1 skips only this listener. Level 2 ends the broadcast, so neither this
                // listener nor any later one receives the event. Any other value lets normal
                // delivery go ahead.
                int interceptLevel = intercept.intercept(event);

                // 拦截当前listener
                if (interceptLevel == 1)
                    continue;
                    // 拦截所有
                else if (interceptLevel == 2) {
                    return;
                }
            }

            listener.listener(event);
        }
    }

    /**
     * 获取当前事件的监听接受者
     */
    public List<Listener<?>> getListeners(Class<?> eventType) {
        // 尚未注册任何监听者
        if (listeners == null) {
            return new ArrayList<>();
        }

        // Matching uses the type argument of RCSEvent, not the event class. For example,
        // AmrOnlineEvent resolves to AmrIdentity through AmrEvent, so a Listener<AmrIdentity>
        // receives every AMR event, in list order.
        ResolvableType eventTypeGeneric = ResolvableType.forClass(eventType).as(RCSEvent.class).getGeneric();

        return listeners.stream().filter(e -> {
            ResolvableType generic = ResolvableType.forClass(e.getClass()).as(Listener.class).getGeneric();
            return generic.isAssignableFrom(eventTypeGeneric);
        }).collect(Collectors.toList());
    }

}
