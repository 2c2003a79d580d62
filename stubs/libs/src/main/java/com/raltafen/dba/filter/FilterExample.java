package com.raltafen.dba.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dba library's query filter, in the MyBatis-Generator example style that
 * tk.mybatis mapper's *ByExample methods and the shared Example_Where_Clause fragment
 * (mapper/FilterExampleMapper.xml) read. Field names are column names, e.g.
 * andFieldEqualTo("amr_id", 1).
 */
public class FilterExample {

	protected String orderByClause;

	protected boolean distinct;

	protected List<Criteria> oredCriteria = new ArrayList<>();

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public List<Criteria> getOredCriteria() {
		return oredCriteria;
	}

	public void or(Criteria criteria) {
		oredCriteria.add(criteria);
	}

	public Criteria or() {
		Criteria criteria = new Criteria();
		oredCriteria.add(criteria);
		return criteria;
	}

	public Criteria createCriteria() {
		Criteria criteria = new Criteria();
		if (oredCriteria.isEmpty()) {
			oredCriteria.add(criteria);
		}
		return criteria;
	}

	/**
	 * A new criteria holding the conditions of the given one, to be added with or(Criteria).
	 */
	public Criteria cloneAndOr(Criteria source) {
		Criteria criteria = new Criteria();
		criteria.getCriteria().addAll(source.getCriteria());
		return criteria;
	}

	public void clear() {
		oredCriteria.clear();
		orderByClause = null;
		distinct = false;
	}

	public static class Criteria {

		protected List<Criterion> criteria = new ArrayList<>();

		public boolean isValid() {
			return !criteria.isEmpty();
		}

		public List<Criterion> getAllCriteria() {
			return criteria;
		}

		public List<Criterion> getCriteria() {
			return criteria;
		}

		private Criteria add(Criterion criterion) {
			criteria.add(criterion);
			return this;
		}

		public Criteria andFieldIsNull(String field) {
			return add(new Criterion(field + " is null"));
		}

		public Criteria andFieldIsNotNull(String field) {
			return add(new Criterion(field + " is not null"));
		}

		public Criteria andFieldEqualTo(String field, Object value) {
			return add(new Criterion(field + " =", value));
		}

		public Criteria andFieldNotEqualTo(String field, Object value) {
			return add(new Criterion(field + " <>", value));
		}

		public Criteria andFieldGreaterThan(String field, Object value) {
			return add(new Criterion(field + " >", value));
		}

		public Criteria andFieldLessThan(String field, Object value) {
			return add(new Criterion(field + " <", value));
		}

		public Criteria andFieldLessThanOrEqualTo(String field, Object value) {
			return add(new Criterion(field + " <=", value));
		}

		public Criteria andFieldLike(String field, Object value) {
			return add(new Criterion(field + " like", value));
		}

		public Criteria andFieldIn(String field, List<?> values) {
			return add(new Criterion(field + " in", values));
		}

		public Criteria andFieldBetween(String field, Object value1, Object value2) {
			return add(new Criterion(field + " between", value1, value2));
		}
	}

	public static class Criterion {

		private final String condition;

		private Object value;

		private Object secondValue;

		private boolean noValue;

		private boolean singleValue;

		private boolean betweenValue;

		private boolean listValue;

		protected Criterion(String condition) {
			this.condition = condition;
			this.noValue = true;
		}

		protected Criterion(String condition, Object value) {
			this.condition = condition;
			this.value = value;
			if (value instanceof List<?>) {
				this.listValue = true;
			} else {
				this.singleValue = true;
			}
		}

		protected Criterion(String condition, Object value, Object secondValue) {
			this.condition = condition;
			this.value = value;
			this.secondValue = secondValue;
			this.betweenValue = true;
		}

		public String getCondition() {
			return condition;
		}

		public Object getValue() {
			return value;
		}

		public Object getSecondValue() {
			return secondValue;
		}

		public boolean isNoValue() {
			return noValue;
		}

		public boolean isSingleValue() {
			return singleValue;
		}

		public boolean isBetweenValue() {
			return betweenValue;
		}

		public boolean isListValue() {
			return listValue;
		}
	}
}
