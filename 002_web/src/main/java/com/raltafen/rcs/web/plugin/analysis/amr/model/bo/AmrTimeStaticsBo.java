package com.raltafen.rcs.web.plugin.analysis.amr.model.bo;

/**
 * agv时间统计导出明细 (element type of AmrTimeStaticsExportVo.details).
 */
public class AmrTimeStaticsBo {
}
