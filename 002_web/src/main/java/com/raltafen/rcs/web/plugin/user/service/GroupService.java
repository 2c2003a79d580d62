package com.raltafen.rcs.web.plugin.user.service;

import com.raltafen.jlego.base.BaseResponse;

/**
 * @Type GroupService
 */
public interface GroupService {
    /**
     * 删除分组信息
     * @param id
     * @return
     */
    BaseResponse delete(long id);
}
