/*
 * Maps the numeric user-type codes 0 to 2 to display texts, looked up through match.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.enums;

public enum UserTypeEnum {
    RCS_WEB(0,"调度WEB终端"),
    AMR_WEB(1,"调度WEB终端"),
    THIRD_PARTY(2,"调度WEB终端");


    private UserTypeEnum(){

    }

    UserTypeEnum(int code,String typeDesc){
        this.code=code;
        this.typeDesc=typeDesc;
    }

    private int code;


    private String typeDesc;


    /**
     * Searches the constants one by one; a code with no constant, such as 3, returns null, so
     * callers must allow for a null text.
     */
    public static String match(int code){
        for (UserTypeEnum value : values()) {
            if (value.getCode() == code){
                return value.getTypeDesc();
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
