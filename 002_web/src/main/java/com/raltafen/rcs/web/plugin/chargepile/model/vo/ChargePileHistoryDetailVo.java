/*
 * Carries a history row for the detail view, with string start and end times added to the
 * persisted fields.
 */
package com.raltafen.rcs.web.plugin.chargepile.model.vo;

import com.raltafen.rcs.core.charge.model.ChargePileHistoryPo;

public class ChargePileHistoryDetailVo extends ChargePileHistoryPo {
    private String startTime;
    private String endTime;
}
