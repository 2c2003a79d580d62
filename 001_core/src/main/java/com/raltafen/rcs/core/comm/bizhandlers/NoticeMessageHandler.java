/*
 * Forwards robot notice messages to every AmrNoticeInfoHandler bean. The robot is looked up in the
 * FleetManager and given an empty AmrNoticeInfo if it has none. The notice built from the message
 * is then passed to each handler in list order, after which clean runs for the robot id. Notices
 * from robots the FleetManager does not hold are logged and dropped.
 */
package com.raltafen.rcs.core.comm.bizhandlers;

import com.raltafen.rcs.core.comm.AbstractMessageHandler;
import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.notice.AmrNoticeInfoHandler;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;

import io.netty.channel.Channel;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoticeMessageHandler extends AbstractMessageHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Resource
    private FleetManager fleetManager;
    /**
     * Spring injects every AmrNoticeInfoHandler bean; an exception thrown by one handler stops the
     * handlers after it in the list.
     */
    @Autowired
    private List<AmrNoticeInfoHandler> amrNoticeInfoHandlers;

    @Override
    protected void doHandle(Channel channel, LXMessage.RobotMessage robotMessage) {
        String robotId = robotMessage.getRobotId();
        AbstractAmr amr = fleetManager.getAmr(robotId);
        if (amr == null) {
            logger.warn("Can not found Amr by id[" + robotId +"] ");
            return;
        }
        if (amr.getAmrNoticeInfo() == null) {
            amr.setAmrNoticeInfo(new AmrNoticeInfo());
        }
        AmrNoticeInfo amrNoticeInfo = AmrNoticeInfo.build(robotMessage);
        amrNoticeInfoHandlers.forEach(handler -> handler.doHandler(amr, amrNoticeInfo));
        // clean is not overridden in this class, so the inherited implementation runs once all
        // handlers have finished.
        clean(robotId);
    }

    @Override
    public LXMessage.RobotMessage.RobotMessageCase handleType() {
        return LXMessage.RobotMessage.RobotMessageCase.NOTICE;
    }

}
