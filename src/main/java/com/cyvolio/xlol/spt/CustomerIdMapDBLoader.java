/*
 * Loads the customer-number-to-ID mapping for a given date from the database business object and
 * wraps each ID in a CustomerID stamped with one shared load time. The result is keyed by customer
 * number, and a DBException is logged and yields null rather than being thrown.
 */
package com.cyvolio.xlol.spt;

import com.cyvolio.localdb.bo.ICustomerMapBo;
import com.cyvolio.server.common.exception.DBException;
import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.xlol.launch.XLOLServiceContext;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomerIdMapDBLoader {
	private XLOLServiceContext context;
	private static Logger logger = Logger.getLogger(CustomerIdMapDBLoader.class);

	public CustomerIdMapDBLoader(XLOLServiceContext context) {
		this.context = context;
	}

	/**
	 * Returns null when the query gives null or throws DBException; otherwise returns a map sized
	 * to the query result.
	 */
	public Map<String, CustomerID> load(Date date) {
		ICustomerMapBo customerMapBo = context.getBoFactory().getCustomerMapBo();
		logger.info("Start to load customer NO-ID map from database.");
		Map<String, CustomerID> map = null;
		try {
			Map<String, String> customerMap = customerMapBo.getCustomerIDMap(CommonUtil.formatDate(date));
			if (customerMap != null) {
				logger.info("" + customerMap.size() + " records to load.");
				map = new HashMap<String, CustomerID>(customerMap.size());
				Collection<String> customerNoList = customerMap.keySet();
				// Taken once before the loop so every entry gets the same login time.
				long time = System.currentTimeMillis();
				for (String customerNo : customerNoList) {
					String customerId = customerMap.get(customerNo);
					CustomerID id = new CustomerID();
					id.setLoginTime(time);
					id.setUserId(customerId);
					map.put(customerNo, id);
				}
			}
		} catch (DBException e) {
			logger.error("Load customer map failed.", e);
		}
		logger.info("End loading customer NO-ID map from database.");
		return map;
	}
}
