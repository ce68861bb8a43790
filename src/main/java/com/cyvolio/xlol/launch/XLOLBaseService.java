/*
 * Shared start-up helpers for services: one schedules the periodic task that clears the customer
 * id map, the other fills the context's customer id map from its temporary file.
 */
package com.cyvolio.xlol.launch;

import com.cyvolio.server.common.IService;
import com.cyvolio.server.common.IServiceContext;
import com.cyvolio.server.common.util.BiHashMap;
import com.cyvolio.xlol.spt.CustomerIdMapTmpFileMapper;
import com.cyvolio.xlol.task.AutoClearCustomerMapTask;

import java.util.Map;
import java.util.Timer;

import org.apache.log4j.Logger;

public abstract class XLOLBaseService implements IService {
	protected Logger logger = Logger.getLogger(getClass());
	protected void initTimerTasks(IServiceContext context) {

		// One day in milliseconds, kept when the parameter is missing or is not an integer.
		long clearCustomerMapTaskInterval = 1000*60*60*24;

		try {
			clearCustomerMapTaskInterval = Integer
					.parseInt(context
							.getParameter("clearCustomerMapTaskInterval"));
		} catch (Exception e) {
			logger.error("Parameter clearCustomerMapTaskInterval is not a valid integer.");
			logger.info("clearCustomerMapTaskInterval will be 86400000 by default.");
		}

		Timer timer = context.getTimer();
		// With no timer the clearing task is never scheduled; otherwise it first runs one interval
		// after start-up and then repeats at that interval.
		if (timer != null) {
			timer.schedule(new AutoClearCustomerMapTask(
					(XLOLServiceContext) context),
					clearCustomerMapTaskInterval, clearCustomerMapTaskInterval);
		}
	}
	
	protected void loadCustomerIdMap(XLOLServiceContext context){
		Map<String,String> map = null;
		try {
			CustomerIdMapTmpFileMapper fileIO = new CustomerIdMapTmpFileMapper(context.getCustomerIdMapFileName());
			map = fileIO.load();
		} catch (Exception e) {
			logger.error("Load id map from file failed.",e);
		} 
		// A failed load, a null result or an empty file all fall back to a fresh map, so the
		// context is always given a map.
		if(map == null || map.size() == 0){
			context.setCustomerIdMap(new BiHashMap<String, String>(100000));
		}else{
			context.setCustomerIdMap(new BiHashMap<String, String>(map));
		}
	}

}
