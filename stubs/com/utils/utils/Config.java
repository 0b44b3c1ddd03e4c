/*
 * Stand-in for the utility library's remote configuration (no registry serves it). Its values
 * come from the properties file that the system property "utils.config" names, if a run
 * supplies one; without it every value is null.
 */
package com.utils.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
	public static final Config instance = new Config();

	private final Properties values = new Properties();

	private Config() {
		String path = System.getProperty("utils.config");
		if (path != null) {
			try (InputStream in = new FileInputStream(path)) {
				values.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Unable to read " + path, e);
			}
		}
	}

	public String getValue(String key) {
		return values.getProperty(key);
	}
}
