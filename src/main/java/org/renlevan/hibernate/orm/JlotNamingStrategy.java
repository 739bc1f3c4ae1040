/*
 * Hibernate naming strategy that prefixes each column name with the most recently resolved table
 * name, so columns are named correctly only if their table is resolved before them.
 */
package org.renlevan.hibernate.orm;

import org.hibernate.cfg.DefaultComponentSafeNamingStrategy;

public class JlotNamingStrategy extends DefaultComponentSafeNamingStrategy {

	private static final long serialVersionUID = 1L;

	// last table name resolved, used to prefix the column names that follow
	private String currentTableName;

	@Override
	public String tableName(String tableName) {
		// Unlike classToTableName, an explicitly given table name keeps its case.
		currentTableName = super.tableName(tableName);
		return currentTableName;
	}

	@Override
	public String classToTableName(String className) {
		currentTableName = super.classToTableName(className).toLowerCase();
		return currentTableName;
	}

	@Override
	public String propertyToColumnName(String propertyName) {
		// Only the property part is lowercased, so an explicit mixed-case table name still appears
		// in its original case in the prefix.
		return this.currentTableName + "_" + super.propertyToColumnName(propertyName).toLowerCase();
	}

}
