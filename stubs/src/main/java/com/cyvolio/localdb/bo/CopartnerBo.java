/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.bo;

import com.cyvolio.localdb.dao.DAOFactory;
import com.cyvolio.server.common.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Reads the copartner table: one row for each IP a copartner may call from. */
public class CopartnerBo implements ICopartnerBo {
	private DAOFactory daoFactory;

	public CopartnerBo(DAOFactory daoFactory) {
		this.daoFactory = daoFactory;
	}

	public int verifyCopartner(String cpId, String password, String ip) throws DBException {
		String sql = "SELECT password FROM copartner WHERE cp_id = ? AND ip = ?";
		try (Connection connection = daoFactory.getConnectionSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, cpId);
			statement.setString(2, ip);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return 1;
				}
				return password == null || password.equals(rs.getString(1)) ? 0 : 2;
			}
		} catch (SQLException e) {
			throw new DBException("Verify copartner failed.", e);
		}
	}

	public String getCopartnerIpList(String cpId) throws DBException {
		String sql = "SELECT ip FROM copartner WHERE cp_id = ? ORDER BY ip";
		try (Connection connection = daoFactory.getConnectionSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, cpId);
			StringBuilder ips = new StringBuilder();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					ips.append(ips.length() == 0 ? "" : ",").append(rs.getString(1));
				}
			}
			return ips.toString();
		} catch (SQLException e) {
			throw new DBException("Read copartner IPs failed.", e);
		}
	}
}
