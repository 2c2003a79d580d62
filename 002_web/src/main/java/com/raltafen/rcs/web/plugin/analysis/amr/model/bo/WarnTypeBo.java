/*
 * Immutable value for one warn list entry: its id and name plus the warn type it is grouped under.
 * The constructor sets all three fields and only getters read them back, so a caller builds a new
 * instance rather than changing one.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.bo;

/**
 * One warn list entry inside its warn type group.
 */
public class WarnTypeBo {

    private String warnType;

    private Long id;

    private String warnName;

    public WarnTypeBo(String warnType, Long id, String warnName) {
        this.warnType = warnType;
        this.id = id;
        this.warnName = warnName;
    }

    public String getWarnType() {
        return warnType;
    }

    public Long getId() {
        return id;
    }

    public String getWarnName() {
        return warnName;
    }

    @Override
    public String toString() {
        return "WarnTypeBo{" +
                "warnType='" + warnType + '\'' +
                ", id=" + id +
                ", warnName='" + warnName + '\'' +
                '}';
    }
}
