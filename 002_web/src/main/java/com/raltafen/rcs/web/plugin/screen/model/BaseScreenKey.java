/*
 * Request payload for screen handling. keyType picks the OptHandle that runs, and amrId names the
 * robot whose running task is skipped when no handler matches. The other fields are carried for
 * handlers to read.
 */
package com.raltafen.rcs.web.plugin.screen.model;

public class BaseScreenKey {

    /**
     * 固定值
     */
    protected String keyType;
    protected String amrId;
    protected  Integer valueType;
    protected Long taskId;

    /**
     * Primitive, so it holds 0 when never set, whereas taskId stays null.
     */
    protected long taskChainId;


    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getAmrId() {
        return amrId;
    }

    public void setAmrId(String amrId) {
        this.amrId = amrId;
    }

    public Integer getValueType() {
        return valueType;
    }

    public void setValueType(Integer valueType) {
        this.valueType = valueType;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public long getTaskChainId() {
        return taskChainId;
    }

    public void setTaskChainId(long taskChainId) {
        this.taskChainId = taskChainId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null keyType prints
        // as keyType='null'.
        return "BaseScreenKey{" +
                "keyType='" + keyType + '\'' +
                ", amrId='" + amrId + '\'' +
                ", valueType=" + valueType +
                ", taskId=" + taskId +
                ", taskChainId=" + taskChainId +
                '}';
    }
}
