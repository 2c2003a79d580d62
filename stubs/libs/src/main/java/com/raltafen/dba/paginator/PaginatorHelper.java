package com.raltafen.dba.paginator;

import com.github.pagehelper.PageRowBounds;

import java.util.List;

/**
 * Stand-in for the dba library's paging helper over PageHelper's PageRowBounds: a query run with
 * the bounds is limited to the page and counted by PageHelper's interceptor.
 */
public class PaginatorHelper {

	public static PageRowBounds makePageRowBounds(PageParam pageParam) {
		return makePageRowBounds(pageParam.getPageNum(), pageParam.getPageSize());
	}

	public static PageRowBounds makePageRowBounds(int pageNum, int pageSize) {
		return new PageRowBounds((pageNum - 1) * pageSize, pageSize);
	}

	public static <T> Page<T> convertListToPage(List<T> list, PageRowBounds pageRowBounds) {
		Long total = pageRowBounds.getTotal();
		return new Page<>(total == null ? list.size() : total, list);
	}
}
