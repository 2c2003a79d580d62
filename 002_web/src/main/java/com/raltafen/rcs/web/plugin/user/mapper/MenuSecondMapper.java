/*
 * Declares the repository for MenuSecondPo records; it adds no methods, so every query and write
 * comes from GenericRepository.
 */
package com.raltafen.rcs.web.plugin.user.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.user.model.po.MenuSecondPo;

@Repository
public interface MenuSecondMapper extends GenericRepository<MenuSecondPo> {
}
