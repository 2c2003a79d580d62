/*
 * Lists the kinds of user operation recorded in the operation log, each with a numeric code and a
 * Chinese display text; the static helper turns the constants into the list of texts that clients
 * are offered as operation types.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.aop;

import com.google.common.collect.Lists;

import java.util.List;

public enum  OperationEnum {
    /*用户登录*/
    LOGIN(1,"用户登录"),
    /*用户登出*/
    LOGOUT(2,"用户登出"),
    /*区域删除*/
    AREA_DELETE(3,"区域删除"),
    /*区域新增或修改*/
    AREA_ADD(4,"区域新增或修改"),
    /*地图删除*/
    MAP_DELETE(5,"地图删除"),
    /*地图上传*/
    MAP_UPLOAD(6,"地图上传"),
    /*地图信息修改*/
    MAP_UPDATE(7,"地图信息修改"),
    /*地图绑定区域*/
    MAP_BIND_AREA(8,"地图绑定区域"),
    /*车辆删除*/
    VEHICLE_DELETE(9,"车辆删除"),
    /*车辆停用启用*/
    VEHICLE_ENABLE(10,"车辆停用启用"),
    /*车辆区域修改*/
    VEHICLE_AREA_UPDATE(11,"车辆区域修改"),
    /*车辆新增*/
    VEHICLE_ADD(12,"车辆新增"),
    /*任务ID取消*/
    ORDER_CANCEL(13,"任务ID取消"),
    /*任务批量取消*/
    ORDER_BATCH_CANCEL(14,"任务批量取消"),
    /*调度更新*/
    RCS_UPDATE(15,"调度更新");

    OperationEnum(int code,String disc){
        this.code=code;
        this.disc=disc;
    }
    int code;
    String disc;

    /**
     * Collects the disc texts in declaration order, so LOGIN's text comes first and RCS_UPDATE's
     * comes last; a new constant shows up at its declared position.
     */
    public static List<String> getAllOperation(){
        List<String> list = Lists.newArrayList();
        for (OperationEnum value : OperationEnum.values()) {
            list.add(value.disc);
        }
        return list;
    }
}
