/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.bo;

import com.cyvolio.server.common.exception.DBException;

public interface ICopartnerBo {
	/**
	 * 0 when the copartner may call from this IP (and the password, where one is given, is
	 * right); 1 when the IP is not one of its own; 2 when the password is wrong.
	 */
	int verifyCopartner(String cpId, String password, String ip) throws DBException;

	/** The copartner's allowed IPs, comma separated. */
	String getCopartnerIpList(String cpId) throws DBException;
}
