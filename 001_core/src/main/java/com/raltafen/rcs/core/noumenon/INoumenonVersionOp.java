/*
 * Checks whether an amr needs a new version and applies it.
 */
package com.raltafen.rcs.core.noumenon;

public interface INoumenonVersionOp {

    /**
     * 小车是否需要更新版本
     */
    boolean needUpdate(String amrId);

    /**
     * 更新小车版本
     */
    boolean updateVersion(String amrId);

}
