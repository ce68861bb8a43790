/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.launch;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * A settings file: contextClass (optional), services (the IService classes to start, comma
 * separated) and shutdownPort; every other key is a parameter.
 */
public class ServiceConfig {
	private String contextClass;
	private String[] services = new String[0];
	private int shutdownPort;
	private HashMap<String, String> parameter = new HashMap<String, String>();

	public ServiceConfig(String fileName) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(fileName);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key).trim();
			if (key.equals("contextClass")) {
				contextClass = value;
			} else if (key.equals("services")) {
				services = value.split("\\s*,\\s*");
			} else if (key.equals("shutdownPort")) {
				shutdownPort = Integer.parseInt(value);
			} else {
				parameter.put(key, value);
			}
		}
	}

	public String getContextClass() {
		return contextClass;
	}

	public String[] getServices() {
		return services;
	}

	public int getShutdownPort() {
		return shutdownPort;
	}

	public HashMap<String, String> getParameter() {
		return parameter;
	}

	public String getParameter(String name) {
		return parameter.get(name);
	}
}
