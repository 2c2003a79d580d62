package com.raltafen.rcs.web.plugin.analysis.operation.aop;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.operation.model.OperationLog;
import com.raltafen.rcs.web.plugin.analysis.operation.model.po.OperationLogPo;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.Identity;

import java.util.Date;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stores an operation_log row for each call of a method marked with OperationLogPoint that
 * returns without a failed response.
 */
@Aspect
@Component
public class OperationLogAspect {

    private static final Logger log = LoggerFactory.getLogger(OperationLogAspect.class);

    @AfterReturning(pointcut = "@annotation(point)", returning = "result")
    public void doAfterReturning(OperationLogPoint point, Object result) {
        // A failed response (wrong password, area still in use ...) did not do the operation.
        if (result instanceof BaseResponse && !((BaseResponse<?>) result).isState()) {
            return;
        }
        // Read after the call, so a login is logged with the identity it just set.
        Identity identity = Identity.getLoginIdentity();
        OperationLogPo po = new OperationLogPo();
        po.setOperationName(point.path().disc);
        // LoginType User, Amr, Third have the ordinals of UserTypeEnum's codes.
        po.setUserType(identity == null ? null : identity.getLoginType().ordinal());
        po.setOperationTime(new Date());
        // The operation is done; a failed log write must not fail the call.
        try {
            OperationLog.insert(po);
        } catch (Exception e) {
            log.error("operation log not stored: {}", point.path(), e);
        }
    }
}
