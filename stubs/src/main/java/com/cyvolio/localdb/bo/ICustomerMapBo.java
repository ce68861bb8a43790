/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.bo;

import com.cyvolio.server.common.exception.DBException;

import java.util.Map;

public interface ICustomerMapBo {
	/** Customer number to customer ID, for the rows updated at or after the given date. */
	Map<String, String> getCustomerIDMap(String date) throws DBException;
}
