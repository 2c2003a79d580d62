/*
 * Declares custom queries that return TaskChain objects, selected by a FilterExample, by primary
 * key or by a CustomTaskChainSelectParam, plus two updates driven by a FilterExample that return
 * an int.
 */
package com.raltafen.rcs.core.task.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.CustomTaskChainSelectParam;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

@Repository
public interface CustomTaskChainMapper{

	List<TaskChain> selectTaskChainByExample(FilterExample example);
	
	/**
	 * Same filter as selectTaskChainByExample; the MyBatis RowBounds offset and limit pick which
	 * slice of the matches comes back.
	 */
	List<TaskChain> selectTaskChainByExampleWithRowbounds(FilterExample example, RowBounds rowBounds);
		
	TaskChain selectByPrimaryKey(@Param("id")Long id);
	
	/**
	 * The example is bound under the name "example", which the mapped statement must use to reach
	 * its criteria.
	 */
	int resetByExample(@Param("example") FilterExample example);

	List<TaskChain> selectTaskChainByCustomParam(@Param("param") CustomTaskChainSelectParam param);

    int restoreAmrCandidateTaskChain(@Param("example") FilterExample example);
}
