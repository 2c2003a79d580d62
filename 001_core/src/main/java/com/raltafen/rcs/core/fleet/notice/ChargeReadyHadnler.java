/*
 * Handler at order 1, between the battery handler (order 0) and the version handler (order 2). It
 * changes nothing on the AMR and returns false for every notice.
 */
package com.raltafen.rcs.core.fleet.notice;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * AMR的Notice消息的充电就绪处理类
 * Order 1
 */
@Component
@Order(1)
public class ChargeReadyHadnler implements AmrNoticeInfoHandler {

    @Override
    public boolean doHandler(AbstractAmr abstractAmr, AmrNoticeInfo amrNoticeInfo) {
        //TODO: 自动充电就绪判定

        return false;
    }
}
