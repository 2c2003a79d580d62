/*
 * Holds a route vertex's id, code and coordinates for the monitor page.
 */
package com.raltafen.rcs.web.plugin.amr.models.vo;

/**
 * A vertex of a route as the monitor page draws it.
 */
public class VertexVo {
    private Long id;

    private String code;

    /**
     * Boxed coordinates stay null until set, so unboxing an unset x or y throws
     * NullPointerException.
     */
    private Double x;

    private Double y;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
