/*
 * Keeps one static set of AmrExceptionHandle instances shared by every caller, which
 * AmrContinuousHandle.currentHandle reads. At bean initialisation it is filled with all beans of
 * that type from the Spring context. register, batchRegister and remove edit the same set at
 * runtime.
 */
package com.raltafen.rcs.core.amrHandle;

import com.raltafen.rcs.core.utils.SpringContextUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class AmrHandleConfig implements InitializingBean {

    /**
     * A HashSet, so registering the same handle twice keeps one entry. getHandleList hands out
     * this live set itself, so callers iterate it outside any lock.
     */
    static Set<AmrExceptionHandle> handleList = new HashSet<>();

    /**
     * 重试方式
     */
    public enum MethodNum {

        /**
         * The codes are what AmrContinuousHandle switches on: 1 to 4 each select one handle
         * method.
         */
        BIG_SKIP(1, "大跳过"),
        SMALL_SKIP(2, "小跳过"),
        RETRY(3, "重试"),
        CLEAR_EXCEPTION(4, "清除异常"),
        OTHER_HANDLE(99, "其他异常"),
        ;

        int code;

        String message;

        MethodNum(int code, String message) {
            this.code = code;
            this.message = message;
        }


        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public AmrHandleConfig() {

    }

    public synchronized void register(AmrExceptionHandle amrExceptionHandle) {
        handleList.add(amrExceptionHandle);
    }


    public synchronized void batchRegister(List<AmrExceptionHandle> amrExceptionHandles) {
        handleList.addAll(amrExceptionHandles);
    }

    public synchronized void remove(AmrExceptionHandle amrExceptionHandle) {
        handleList.remove(amrExceptionHandle);
    }

    public static synchronized Set<AmrExceptionHandle> getHandleList() {
        return handleList;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        List<AmrExceptionHandle> beans = SpringContextUtil.getBeans(AmrExceptionHandle.class);
        if (!CollectionUtils.isEmpty(beans)) {
            batchRegister(beans);
        }
    }
}
