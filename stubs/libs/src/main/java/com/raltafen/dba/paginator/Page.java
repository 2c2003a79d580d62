package com.raltafen.dba.paginator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dba library's page of rows: the total row count and this page's rows.
 */
public class Page<T> {

	private long total;

	private List<T> data = new ArrayList<>();

	public Page() {
	}

	public Page(long total, List<T> data) {
		this.total = total;
		this.data = data;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
