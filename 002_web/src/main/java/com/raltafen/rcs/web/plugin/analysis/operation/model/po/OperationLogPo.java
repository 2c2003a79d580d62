/*
 * Persistent row of operation_log. OperationLogAspect builds one after each marked call that did
 * not return a failed response, filling the name, the user type and the current time, and inserts
 * it.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 系统操作日志: one call of an endpoint marked with OperationLogPoint.
 */
@Table(name = "operation_log")
public class OperationLogPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null when the aspect builds the row; filled from the generated key on insert.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * OperationEnum description, e.g. 用户登录
     */
    private String operationName;

    /**
     * UserTypeEnum code
     */
    private Integer userType;

    private Date operationTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public Integer getUserType() {
        return userType;
    }

    /**
     * The aspect passes null when Identity.getLoginIdentity() returns null after the call.
     */
    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Date getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Date operationTime) {
        this.operationTime = operationTime;
    }
}
