/*
 * Lists version kinds; other classes store and compare their ordinal as an integer type.
 */
package com.raltafen.rcs.web.plugin.noumenon.enums;

public enum AmrVersionTypeEnmu {
    HONTAI, // 本体系统
    LANXIN_BACK, // 后端部署
}
