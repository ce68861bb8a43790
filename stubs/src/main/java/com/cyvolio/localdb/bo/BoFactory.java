/*
 * Stand-in for the maker's local-DB library, which no registry serves: only the members
 * that xlol calls, plain JDBC with values as parameters.
 */
package com.cyvolio.localdb.bo;

import com.cyvolio.localdb.dao.DAOFactory;

public class BoFactory {
	private DAOFactory daoFactory;

	public void setDaoFactory(DAOFactory daoFactory) {
		this.daoFactory = daoFactory;
	}

	public ICopartnerBo getCopartnerBo() {
		return new CopartnerBo(daoFactory);
	}

	public ICustomerMapBo getCustomerMapBo() {
		return new CustomerMapBo(daoFactory);
	}
}
