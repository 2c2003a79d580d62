/*
 * Defines the plugin contract for traffic rules run after normal traffic control, and builds a
 * chain that runs several plugins as one. chain() returns a composite that runs every joined
 * plugin whose checkPoint passes. It reports the cause of the last plugin that returned true.
 * checkPoint looks for the current point code in a comma-separated list stored in the running
 * task's extend JSON under the plugin's key.
 */
package com.raltafen.rcs.core.traffic.expand;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.expand.TaskExpand;

import java.util.Arrays;
import java.util.List;

/**
 * 后方交通管,一个插件可以有多个
 *
 * 扩展代码实现与注册: 实现此接口, 并注册成bean注入到容器中
 *
 */
public interface AfterTrafficExpand extends TaskExpand {

    static AfterTrafficExpand chain() {
        // A fresh chain is built per call; its state lives only in this anonymous instance.
        return new AfterTrafficExpand() {
            @Override
            public String getKey() {
                return null;
            }

            final List<AfterTrafficExpand> chain = Lists.newArrayList();

            AfterTrafficExpand afterTrafficExpandTemp = null;

            @Override
            public boolean expand(AbstractAmr abstractAmr, String code) {
                boolean ret = false;
                // All matching plugins run; a true result does not stop the loop, so later plugins
                // still act.
                for (AfterTrafficExpand afterTrafficExpand : chain) {
                    if(afterTrafficExpand.checkPoint(abstractAmr, code, afterTrafficExpand.getKey())) {
                        if(afterTrafficExpand.expand(abstractAmr, code)) {
                            // Only the last plugin that returned true is remembered, and getCause
                            // reports its cause.
                            afterTrafficExpandTemp = afterTrafficExpand;
                            ret = true;
                        }
                    }
                }
                return ret;
            }

            @Override
            public void join(AfterTrafficExpand afterTrafficExpand) {
                chain.add(afterTrafficExpand);
            }

            @Override
            public String getCause() {
                if(afterTrafficExpandTemp != null) {
                    return afterTrafficExpandTemp.getCause();
                }
                return null;
            }
        };
    }

    default boolean checkPoint(AbstractAmr amr,String code,String key) {
        String taskExtend = null;
        // Any missing link from vehicle to task extend yields false, so tasks without extend data
        // never match.
        if(
                amr.getRunningTask() != null && amr.getRunningTask().getTask() != null &&
                        amr.getRunningTask().getTask().getTaskPo() != null &&
                        (taskExtend = amr.getRunningTask().getTask().getTaskPo().getExtend()) != null
        ) {
            Object res = JSONObject.parseObject(taskExtend).get(key);
            // For example, an extend of {"k":"A,B"} with key "k" and code "B" gives true, but code
            // "C" gives false.
            return res != null  && Arrays.asList(res.toString().split(",")).contains(code);
        }
        return false;
    }

    default String buildCodes(String... codes) {
        final StringBuffer codeResult = new StringBuffer();
        Arrays.stream(codes).forEach(code->{
            // Each code is followed by a comma, so ("A","B") gives "A,B,"; String.split drops the
            // trailing empty part, so checkPoint still reads it correctly.
            codeResult.append(code).append(",");
        });
        return codeResult.toString();
    }

    boolean expand(AbstractAmr abstractAmr,String code);

    String getCause();

    /**
     * Single plugins ignore join; only the composite from chain() collects plugins.
     */
    default void join(AfterTrafficExpand afterTrafficExpand) {

    }

}
