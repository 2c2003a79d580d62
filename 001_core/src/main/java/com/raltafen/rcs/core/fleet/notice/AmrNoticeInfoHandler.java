/*
 * Contract for one step that merges an incoming notice into the notice state stored on an AMR.
 */
package com.raltafen.rcs.core.fleet.notice;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;

/**
 * AMR的Notice消息处理器类
 * 有标记@Order 数字越小，优先级越高
 */
public interface AmrNoticeInfoHandler {

    public boolean doHandler(AbstractAmr abstractAmr, AmrNoticeInfo amrNoticeInfo);
}
