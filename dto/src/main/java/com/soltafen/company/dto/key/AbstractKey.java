package com.soltafen.company.dto.key;

import java.util.List;

/**
 * base Key class, contain basic caomon function for all entity DTO Keys
 * 
 * 
 * 
 */
public abstract class AbstractKey {
	/** self define toString part, use such instead of ',' */
	private static final String PART_STR = ":";

	protected AbstractKey() {
	}

	public abstract void setSortedFields(List<?> sortedFields);

	/**
	 * Get the field values of this Key. Values are ordered by field order.
	 * 
	 * @return field values from composite key field
	 */
	public abstract List<?> getSortedFields();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		final List<?> fields = this.getSortedFields();
		for (int i = 0; i < fields.size(); i++) {
			// The separator goes only between values, so fields [7, "a"] give "7:a" and an empty
			// list gives "".
			if (i != 0) {
				sb.append(PART_STR);
			}
			// A null field value is appended as "null".
			sb.append(fields.get(i));
		}
		return sb.toString();
	}

}
