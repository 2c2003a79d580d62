/*
 * Declares hand-written user queries that return UserPoExt rows matching a FilterExample, one
 * paged through MyBatis RowBounds and one unpaged.
 */
package com.raltafen.rcs.web.plugin.user.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.user.model.ext.UserPoExt;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface UserCustomMapper {
    /**
     * RowBounds supplies the offset and limit of the page; the filter works as in selectByExample.
     */
    List<UserPoExt> selectByExampleWithRowbounds(FilterExample example, RowBounds rowBounds);
    List<UserPoExt> selectByExample(FilterExample example);
}
