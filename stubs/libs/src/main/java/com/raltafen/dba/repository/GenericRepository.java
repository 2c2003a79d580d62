package com.raltafen.dba.repository;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

import tk.mybatis.mapper.common.Mapper;

/**
 * Stand-in for the dba library's generic repository. The SQL work is tk.mybatis mapper's; the
 * defaults below only map the names this project calls onto tk's methods.
 */
public interface GenericRepository<T> extends Mapper<T> {

	default List<T> selectByExampleWithRowbounds(Object example, RowBounds rowBounds) {
		return selectByExampleAndRowBounds(example, rowBounds);
	}

	default List<T> selectByExampleWithBLOBs(Object example) {
		return selectByExample(example);
	}

	default long countByExample(Object example) {
		return selectCountByExample(example);
	}

	default int batchInsert(List<T> records) {
		int count = 0;
		for (T record : records) {
			count += insert(record);
		}
		return count;
	}
}
