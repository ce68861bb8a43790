/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.dao;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/** Pooled connections to the local database, on commons-dbcp. */
public class ConnectionSource {
	private BasicDataSource dataSource = new BasicDataSource();

	public ConnectionSource(ConnectionSourceConfig config) {
		dataSource.setDriverClassName(config.getDriverClass());
		dataSource.setUrl(config.getUrl());
		dataSource.setUsername(config.getUserName());
		dataSource.setPassword(config.getPassword());
		dataSource.setMaxActive(config.getMaxActive());
		dataSource.setMaxIdle(config.getMaxIdle());
		dataSource.setMaxWait(config.getMaxWaitMillis());
	}

	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
}
