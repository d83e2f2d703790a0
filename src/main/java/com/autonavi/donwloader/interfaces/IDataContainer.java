package com.autonavi.donwloader.interfaces;

import java.util.Map;

/**
 * Small system data storage
 *
 */
public interface IDataContainer {

	/**
	 * Add data to the container
	 * @param key data key
	 * @param value data value
	 */
	void put(String key, String value);

	/**
	 * Obtain data from the container according to the key value
	 * @param key data key
	 * @return complete data
	 */
	String get(String key);

	/**
	 * Delete the data in a container according to the key value
	 * @param key data key
	 */
	void delete(String key);

	/**
	 * Injection data, as the container of fluent
	 * @param container data container
	 */
	void putAll(IDataContainer container);

	/**
	 * Obtain all data
	 * @return all data
	 */
	Map<String, String> getAll();

}
