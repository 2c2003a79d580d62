/*
 * Holds the filter and paging values for a task chain query; each field is a nullable wrapper set
 * only through its setter.
 */
package com.raltafen.rcs.core.task.model;

/**
 * Query parameter of CustomTaskChainMapper.selectTaskChainByCustomParam.
 */
public class CustomTaskChainSelectParam {

    private Long areaId;
    private Integer status;
    /**
     * Paging values passed along with the filters; being Integer, either can be left null.
     */
    private Integer offset;
    private Integer limit;

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
