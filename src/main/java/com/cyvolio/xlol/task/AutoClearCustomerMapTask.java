/*
 * Each timer run starts a thread that removes entries of the shared customer ID map last updated
 * more than three days ago, then saves the remaining map to the temp file. Keys are copied under
 * the map's lock so the scan runs unlocked, and each removal and the save take the lock again.
 */
package com.cyvolio.xlol.task;

import com.cyvolio.server.common.util.BiHashMap;
import com.cyvolio.xlol.launch.XLOLServiceContext;
import com.cyvolio.xlol.spt.CustomerIdMapTmpFileMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

public class AutoClearCustomerMapTask extends TimerTask{
	private XLOLServiceContext context;
	public AutoClearCustomerMapTask(XLOLServiceContext context){
		this.context=context;
	}
	@Override
	public void run() {
		// The work runs on its own thread, so the timer thread returns at once.
		new Thread(){
			@Override
			public void run() {
				BiHashMap<String, String> map=context.getCustomerIdMap();
				Calendar calendar = Calendar.getInstance();
		        calendar.add(Calendar.DAY_OF_MONTH, -3);
		        long pointDate=calendar.getTimeInMillis();
				List<String> keySet=null; 
				synchronized (map) {
					keySet=new ArrayList<String>(map.size());
					keySet.addAll(map.keySet());
				}
				for(String key:keySet){
					long date=map.getUpdateTime(key);
					if(date<pointDate){
						synchronized (map) {
							map.remove(key);
						}
					}
				}
				CustomerIdMapTmpFileMapper mapper=new CustomerIdMapTmpFileMapper(context.getCustomerIdMapFileName());
				synchronized (map) {
					mapper.save(map);
				}
			}
		}.start();
	}

}
