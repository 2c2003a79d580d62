/*
 * Dispatches a BaseScreenKey to the first OptHandle bean whose getType equals the key's keyType,
 * and maps that bean's boolean result to a success or failure response. Beans are fetched from the
 * Spring context on every call, either all OptHandle beans or only those of a given class. When
 * none match, the AMR named by amrId has its running task skipped and success is reported.
 */
package com.raltafen.rcs.web.plugin.screen.util;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.utils.SpringContextUtil;
import com.raltafen.rcs.web.plugin.screen.model.BaseScreenKey;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 统一处理接口 对外开放action 对内自己实现处理 流程
 */
@Component
public class UniversalHandleService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    FleetManager fleetManager;

    public BaseResponse action(BaseScreenKey baseScreenKey) {
        List<OptHandle> beans = SpringContextUtil.getBeans(OptHandle.class);
        return handle(beans,baseScreenKey);
    }

    public BaseResponse action(Class type, BaseScreenKey baseScreenKey) {
        // Each bean returned for the given type is then used as an OptHandle.
        List<OptHandle> beans = SpringContextUtil.getBeans(type);
        return handle(beans,baseScreenKey);
    }

    private BaseResponse handle(List<OptHandle> beans, BaseScreenKey baseScreenKey){
        for (OptHandle bean : beans) {
            // equals is called on the bean's type, so a null keyType matches no bean. When types
            // repeat, the first match in list order wins.
            if (bean.getType().equals(baseScreenKey.getKeyType())) {
                return bean.handle(baseScreenKey) ? BaseResponse.buildSuccessfulResponse("指定处理成功") : BaseResponse.buildFailedResponse("指定处理失败");
            }
        }
        logger.info("UniversalHandle is not special action !!!");
        AbstractAmr amr = fleetManager.getAmr(baseScreenKey.getAmrId());
        // An unknown amrId leaves nothing to skip, yet the reply below is still a success.
        if (amr != null){
            amr.getRunningTask().skipTask();
        }
        return BaseResponse.buildSuccessfulResponse("当前无特殊处理逻辑,直接结束");
    }
}
