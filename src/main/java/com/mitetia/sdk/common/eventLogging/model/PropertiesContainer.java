/*
 * Maps each property key to a list of every value added under it, so repeated additions under one
 * key pile up instead of replacing each other. The typed addProperty overloads and addAll all pass
 * through addObjectForKey.
 */
package com.mitetia.sdk.common.eventLogging.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PropertiesContainer extends HashMap<String, ArrayList<Object>> {

	public void addAll(HashMap<String, Object> properties) {
		for (String key : properties.keySet()) {
			addObjectForKey(key, properties.get(key));
		}
	}

	/**
	 * Creates the list the first time a key is used. For an existing key, put stores the same list
	 * again, so adding 1 and then 2 under one key gives [1, 2].
	 */
	void addObjectForKey(String fsProperty, Object object) {
		ArrayList<Object> list = get(fsProperty);
		if (list == null) {
			list = new ArrayList<>();
		}
		list.add(object);

		put(fsProperty, list);
	}

	public void addProperty(String fsProperty, Number value) {
		addObjectForKey(fsProperty, value);
	}

	public void addProperty(String fsProperty, String value) {
		addObjectForKey(fsProperty, value);
	}

	public void addProperty(String fsProperty, boolean value) {
		addObjectForKey(fsProperty, value);
	}
}
