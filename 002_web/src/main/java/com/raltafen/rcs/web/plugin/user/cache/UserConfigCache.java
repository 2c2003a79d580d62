/*
 * Keeps per-user area and group lists in two concurrent maps keyed by user id; callers fill them
 * with the save methods and read them with the get methods. As an aspect, it also empties these
 * maps after any method marked with SyncUserConfig runs, so the next read misses and the caller
 * reloads. Clearing always empties a whole map, never a single user's entry.
 */
package com.raltafen.rcs.web.plugin.user.cache;

import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.group.model.GroupPo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class UserConfigCache {

    private ConcurrentHashMap<Long, List<GroupPo>> userGroup = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, List<AreaPo>> userArea = new ConcurrentHashMap<>();

    public void saveGroupCache(Long userId, List<GroupPo> groups) {
        userGroup.put(userId, groups);
    }

    public void saveAreaCache(Long userId, List<AreaPo> areas) {
        userArea.put(userId, areas);
    }

    public List<GroupPo> getGroupCache(Long userId) {
        // Returns null when nothing is cached for the user, including right after a clear, so
        // callers must treat null as a miss.
        return userGroup.get(userId);
    }

    public List<AreaPo> getAreaCache(Long userId) {
        return userArea.get(userId);
    }

    @Pointcut(value = "@annotation(com.raltafen.rcs.web.plugin.user.cache.SyncUserConfig)")
    public void updateCache() {
    }

    // Invalidates the cached user areas and/or groups once an annotated method has run, so a
    // reader in between cannot cache the old rows again
    @After("updateCache()")
    public void doBefore(JoinPoint point) {
        // Any failure here is swallowed. In that case nothing is cleared.
        try {
            // @After advice runs whether the annotated method returns or throws, so the caches are
            // cleared even after a failed update.
            MethodSignature signature = (MethodSignature) point.getSignature();
            Method method = signature.getMethod();

            SyncUserConfig syncUserConfig = method.getAnnotation(SyncUserConfig.class);
            SyncType type = syncUserConfig.type();
            // ALL falls to the last branch, which empties both maps.
            if (SyncType.AREA.equals(type)) {
                userArea.clear();
            } else if (SyncType.GROUP.equals(type)) {
                userGroup.clear();
            } else {
                userArea.clear();
                userGroup.clear();
            }
        } catch (Exception e) {
        }
    }
}
