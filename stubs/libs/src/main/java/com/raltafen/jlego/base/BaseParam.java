package com.raltafen.jlego.base;

/**
 * Stand-in for the JLego paging parameter that request parameters extend.
 */
public class BaseParam {

	private int currentPage;

	private int pageSize;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
