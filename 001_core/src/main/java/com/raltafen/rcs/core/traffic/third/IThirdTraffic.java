package com.raltafen.rcs.core.traffic.third;

/**
 * ThirdTrafficFinder indexes implementations by getKey, so keys must be unique. A duplicate key
 * replaces the earlier bean.
 */
public interface IThirdTraffic {
    /**
     * 申请流量管制点，如果默认逻辑不适用，重写此方法
     *
     * @param mapId
     * @param point
     * @param deviceCode
     * @return
     */
    boolean apply(Long mapId, String point, String deviceCode);

    /**
     * 释放流量管制点，如果默认逻辑不适用，重写此方法
     *
     * @param mapId
     * @param point
     * @param deviceCode
     * @return
     */
    boolean release(Long mapId, String point, String deviceCode);


    /**
     * 释放所有小车获得的第三方交通控制权限
     * @return
     */
    boolean releaseAll();

    /**
     * 标识
     *
     * @return
     */
    String getKey();
}
