/*
 * Registry that, at startup, collects every bean of the three hook contracts into maps keyed by
 * getKey. For each task it builds a fresh composite holding the hooks whose keys appear in the
 * task's expand key set. Each registered hook instance is created once and reused by every
 * composite, so any state inside a hook is shared across tasks and AMRs. Keys with no registered
 * hook are skipped.
 */
package com.raltafen.rcs.core.task.expand;

import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.utils.SpringContextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class TaskExpandManager implements InitializingBean{

    private static final Logger logger = LoggerFactory.getLogger(TaskExpandManager.class);
    /**
     * These maps are filled in afterPropertiesSet. When two beans share a key, only the one put
     * last remains, in the order getBeans returns them.
     */
    public final Map<String, BeforeRunExpand> beforeRunExpandMap = new HashMap<>();
    public final Map<String, BeforeOverExpand> beforeOverExpandMap = new HashMap<>();
    public final Map<String, DockExpand> dockExpandMap = new HashMap<>();

    /**
     * Hooks are joined in the key set's iteration order. A null key set gives an empty composite,
     * which calls nothing and returns false where it returns a value.
     */
    public BeforeRunExpand getBeforeRunExpand(Task task){
        BeforeRunExpand chain = BeforeRunExpand.chain();
        try {
            Set<String> keySet = task.getExpandKeySet();
            if (keySet!=null){
                for (String key : keySet) {
                    BeforeRunExpand beforeRunExpand = beforeRunExpandMap.get(key);
                    if (beforeRunExpand != null){
                        chain.join(beforeRunExpand);
                    }
                }
            }
        } catch (Exception e) {
            // Errors while reading keys are logged, not thrown. The composite is returned with
            // whatever hooks were joined before the failure.
            logger.error("getBeforeRunExpand (" + task + ") happen error", e);
        }
        return chain;
    }



    public BeforeOverExpand getBeforeOverExpand(Task task){
        BeforeOverExpand chain = BeforeOverExpand.chain();
        try {
            Set<String> keySet = task.getExpandKeySet();
            if (keySet!=null){
                for (String key : keySet) {
                    BeforeOverExpand beforeOverExpand = beforeOverExpandMap.get(key);
                    if (beforeOverExpand != null){
                        chain.join(beforeOverExpand);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("getBeforeOverExpand (" + task + ") happen error", e);
        }
        return chain;
    }

    /**
     * Each call makes a new DockExpand composite, so a hook it drops for returning false stays in
     * dockExpandMap for the next task.
     */
    public DockExpand getDockExpand(Task task){
        DockExpand chain = DockExpand.chain();
        try {
            Set<String> keySet = task.getExpandKeySet();
            if (keySet!=null){
                for (String key : keySet) {
                    DockExpand dockExpand = dockExpandMap.get(key);
                    if (dockExpand != null){
                        chain.join(dockExpand);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("getDockExpand (" + task + ") happen error", e);
        }
        return chain;
    }


    /**
     * getExpand is called once per bean here. A bean keeping TaskExpand's default getKey is
     * registered under a null key, which HashMap accepts.
     */
    @Override
    public void afterPropertiesSet()  {
        // 任务执行前的额外动作
        List<TaskBeforeRunExpand> taskBeforeRunExpands = SpringContextUtil.getBeans(TaskBeforeRunExpand.class);
       taskBeforeRunExpands.forEach(taskBeforeRunExpand -> {
                   BeforeRunExpand expand = beforeRunExpandMap.put(taskBeforeRunExpand.getKey(),
                           taskBeforeRunExpand.getExpand());
       });
       // 任务结束前的额外动作
        List<TaskBeforeOverExpand> taskBeforeOverExpands = SpringContextUtil.getBeans(TaskBeforeOverExpand.class);
       taskBeforeOverExpands.forEach(taskBeforeOverExpand -> {
           BeforeOverExpand expand = beforeOverExpandMap.put(taskBeforeOverExpand.getKey(),
                   taskBeforeOverExpand.getExpand());
       });
       //  到达点位的额外执行动作
        List<TaskDockExpand> taskDockExpands = SpringContextUtil.getBeans(TaskDockExpand.class);
       taskDockExpands.forEach(taskDockExpand -> {
           DockExpand expand = dockExpandMap.put(taskDockExpand.getKey(),
                   taskDockExpand.getExpand());
       });
    }

}
