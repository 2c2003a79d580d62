/*
 * Read-only access to robot type rows through an injected mapper: findAll returns every row
 * through an empty filter, and findById looks one up by primary key. Each call builds a throwaway
 * AmrType only to reach the mapper.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.fleet.mapper.AmrTypeMapper;
import com.raltafen.rcs.core.fleet.model.AmrTypePo;

import java.util.List;

public class AmrType extends AutoInjectDomain {
    @DomainInject
    private AmrTypeMapper amrTypeMapper;

    public static List<AmrTypePo> findAll() {
        AmrType amrType = new AmrType();
        List<AmrTypePo> list = amrType.amrTypeMapper.selectByExample(new FilterExample());
        return list;
    }

    public static AmrTypePo findById(Long id){
        AmrType amrType = new AmrType();
        AmrTypePo amrTypePo = amrType.amrTypeMapper.selectByPrimaryKey(id);
        return amrTypePo;
    }
}
