package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.param;

import com.raltafen.jlego.base.BaseParam;

/**
 * 呼叫记录分页查询参数: the first filter set of ip, code, id (device id) applies.
 */
public class CallingDeviceLogParam extends BaseParam {

    private String ip;

    private String code;

    private Long id;

    public String getIp() {
        return ip;
    }

    public String getCode() {
        return code;
    }

    public Long getId() {
        return id;
    }
}
