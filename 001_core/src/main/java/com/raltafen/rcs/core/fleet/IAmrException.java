/*
 * Contract for AMR exception state: messages, numeric codes, a level, and an update that reports
 * whether anything changed.
 */
package com.raltafen.rcs.core.fleet;

import java.util.List;

public interface IAmrException {

    /**
     * 更新异常信息
     * @return true 异常变化
     */
    boolean update(IAmrException amrException);

    /**
     * 异常信息
     */
    List<String> getException();

    List<Long> getExceptionCodes();

    /**
     * 异常级别
     */
    int getLevel();


}
