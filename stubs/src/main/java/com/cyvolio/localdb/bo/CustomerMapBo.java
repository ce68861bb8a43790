/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.bo;

import com.cyvolio.localdb.dao.DAOFactory;
import com.cyvolio.server.common.exception.DBException;
import com.cyvolio.server.common.util.CommonUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/** Reads the customer_map table. */
public class CustomerMapBo implements ICustomerMapBo {
	private DAOFactory daoFactory;

	public CustomerMapBo(DAOFactory daoFactory) {
		this.daoFactory = daoFactory;
	}

	public Map<String, String> getCustomerIDMap(String date) throws DBException {
		String sql = "SELECT customer_no, customer_id FROM customer_map WHERE update_time >= ?";
		try (Connection connection = daoFactory.getConnectionSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setTimestamp(1, new Timestamp(CommonUtil.parseDate(date).getTime()));
			Map<String, String> map = new HashMap<String, String>();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					map.put(rs.getString(1), rs.getString(2));
				}
			}
			return map;
		} catch (SQLException e) {
			throw new DBException("Read customer map failed.", e);
		}
	}
}
