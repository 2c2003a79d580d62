/*
 * The contract for one notification channel: buildMessage turns a warning into that channel's
 * payload T, and sendMessage delivers it and returns a channel-specific result R.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;

public interface NotificationStrategy<R, T> {
    /**
     * 发送消息
     */
    R sendMessage(PushWarnLogBo message) throws Exception;

    /**
     * 构建消息
     */
    T buildMessage(PushWarnLogBo warnLogMessageVO) throws Exception;

    /**
     * 返回策略的名称信息
     */
    String getStrategyName();
}
