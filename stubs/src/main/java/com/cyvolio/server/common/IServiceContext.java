/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common;

import java.util.HashMap;
import java.util.Timer;

/** What every service and command shares: the launch parameters and one timer. */
public interface IServiceContext {
	String getParameter(String name);

	void setParameters(HashMap<String, String> parameters);

	Timer getTimer();

	void setTimer(Timer timer);
}
