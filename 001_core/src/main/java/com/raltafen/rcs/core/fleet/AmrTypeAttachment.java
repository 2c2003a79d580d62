/*
 * Finds a robot's attachment configuration by following three lookups: the robot row by id, then
 * its type row, then the attachment rows for that type id. findByAmrId returns a holder whose row
 * stays null when the type has no attachment, and the getter and setter expose that row.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.fleet.mapper.AmrTypeAttachmentMapper;
import com.raltafen.rcs.core.fleet.mapper.AmrTypeMapper;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.fleet.model.AmrTypeAttachmentPo;
import com.raltafen.rcs.core.fleet.model.AmrTypePo;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class AmrTypeAttachment extends AutoInjectDomain {

    @DomainInject
    private AmrTypeAttachmentMapper amrTypeAttachmentMapper;

    @DomainInject
    private AmrTypeMapper amrTypeMapper;

    @DomainInject
    private AmrMapper amrMapper;

    private AmrTypeAttachmentPo amrTypeAttachmentPo;

    public static AmrTypeAttachment findByAmrId(String id){
        AmrTypeAttachment amrTypeAttachment = new AmrTypeAttachment();
        // The string id must parse as a long, or NumberFormatException is thrown. The robot and
        // its type must both exist, because their rows are dereferenced without checks.
        AmrPo amrPo = amrTypeAttachment.amrMapper.selectByPrimaryKey(Long.parseLong(id));
        AmrTypePo amrTypePo = amrTypeAttachment.amrTypeMapper.selectByPrimaryKey(amrPo.getType());
        FilterExample filterExample = new FilterExample();
        // When a type has several attachment rows, only the first returned is kept.
        filterExample.createCriteria().andFieldEqualTo("amr_type_attachment.amr_type_id",amrTypePo.getId());
        List<AmrTypeAttachmentPo> amrTypeAttachmentPos = amrTypeAttachment.amrTypeAttachmentMapper.selectByExample(filterExample);
        if (!CollectionUtils.isEmpty(amrTypeAttachmentPos)) {
            amrTypeAttachment.setAmrTypeAttachmentPo(amrTypeAttachmentPos.get(0));
        }
        return amrTypeAttachment;
    }

    public AmrTypeAttachmentPo getAmrTypeAttachmentPo() {
        return amrTypeAttachmentPo;
    }

    public void setAmrTypeAttachmentPo(AmrTypeAttachmentPo amrTypeAttachmentPo) {
        this.amrTypeAttachmentPo = amrTypeAttachmentPo;
    }
}
