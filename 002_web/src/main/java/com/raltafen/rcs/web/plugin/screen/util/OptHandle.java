package com.raltafen.rcs.web.plugin.screen.util;

import com.raltafen.rcs.web.plugin.screen.model.BaseScreenKey;

/**
 * @description: 该接口标识 操作处理
 */
public interface OptHandle {
    /**
     * 场景处理
     */
    boolean handle(BaseScreenKey baseScreenKey);

    /**
     * 返回处理类型,与 BaseScreenKey 的 keyType 匹配
     */
    String getType();

    /**
     * 返回 class 类型
     */
    Class getClassType();
}
