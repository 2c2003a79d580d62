/*
 * Declares one reset update for tasks matched by a FilterExample, bound under the name "example".
 */
package com.raltafen.rcs.core.task.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;

import org.apache.ibatis.annotations.Param;

@Repository
public interface CustomTaskMapper {
	
	int resetByExample(@Param("example") FilterExample example);
}
