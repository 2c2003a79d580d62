package com.raltafen.rcs.web.plugin.analysis.amr.model.bo;

/**
 * 告警对应车辆计数: how often one warning was logged for one AMR (id = amrId).
 */
public class WarnLogCountOfAmrBo {

    private Long id;

    private Long count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "WarnLogCountOfAmrBo{" +
                "id=" + id +
                ", count=" + count +
                '}';
    }
}
