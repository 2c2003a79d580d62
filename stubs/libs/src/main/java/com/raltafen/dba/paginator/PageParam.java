package com.raltafen.dba.paginator;

/**
 * Stand-in for the dba library's paging request: a 1-based page number and a page size.
 */
public class PageParam {

	private int pageNum;

	private int pageSize;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
