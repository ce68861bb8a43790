/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common;

import java.util.HashMap;
import java.util.Timer;

public class BaseServiceContext implements IServiceContext {
	private HashMap<String, String> parameters = new HashMap<String, String>();
	private Timer timer;

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
}
