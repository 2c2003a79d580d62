/*
 * Abstract OptHandle base whose handle simply delegates to the subclass's customHandle and which
 * reports its own runtime class as the class type, leaving getType to each subclass.
 */
package com.raltafen.rcs.web.plugin.screen;

import com.raltafen.rcs.web.plugin.screen.model.BaseScreenKey;
import com.raltafen.rcs.web.plugin.screen.util.OptHandle;

/**
 * @description: 子类通常用于多场景
 */
public abstract class BaseMultipleScreen implements OptHandle {

    @Override
    public boolean handle(BaseScreenKey baseScreenKey) {
        return customHandle(baseScreenKey);
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    /**
     * 需要子类实现
     */
    protected abstract boolean customHandle(BaseScreenKey baseScreenKey);
}
