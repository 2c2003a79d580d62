package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.param;

import com.raltafen.jlego.base.BaseParam;

/**
 * 呼叫器分页查询参数: the first filter set of ip, code, id, typeId applies.
 */
public class CallingDevicePageParam extends BaseParam {

    private String ip;

    private String code;

    private Long id;

    private Long typeId;

    public String getIp() {
        return ip;
    }

    public String getCode() {
        return code;
    }

    public Long getId() {
        return id;
    }

    public Long getTypeId() {
        return typeId;
    }
}
