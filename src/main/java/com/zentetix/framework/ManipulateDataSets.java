package com.zentetix.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * This @Class contains methods that can be used in manipulating different data structures
 * 
 *       with this class its possible to sort data
 *       lists, maps etc.
 * 
 * 
 * 
 */
public final class ManipulateDataSets {

    /**
     * 
     * Converts a list of HashMaps to a CopyOnWriteArrayList of ConcurrentHashMaps
     * 
     * @param inList
     * @return
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converListToCopyOnArrayList(
	    ArrayList<HashMap<String, String>> inList) {
	// Each HashMap is copied into a new ConcurrentHashMap. A null inList throws at the loop. A
	// null map element becomes an empty map. ConcurrentHashMap rejects null keys and values, so a
	// null entry throws NullPointerException.
	CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newList = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	for (HashMap<String, String> map : inList) {
	    newList.add(converMapToConcurrentMap(map));
	}
	return newList;
    }

    /**
     * 
     * 
     * Converts a CopyOnWriteArrayList of ConcurrentHashMaps to a list of HashMaps
     * 
     * @param inList
     * @return
     */
    public static ArrayList<HashMap<String, String>> converCopyOnArrayListToList(
	    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> inList) {
	// Each ConcurrentHashMap is copied into a new HashMap. A null map element becomes an empty
	// HashMap.
	ArrayList<HashMap<String, String>> newList = new ArrayList<HashMap<String, String>>();
	for (ConcurrentHashMap<String, String> map : inList) {
	    newList.add(converConcurrentMapToMap(map));
	}

	return newList;
    }

    /**
     * 
     * Copies a ConcurrentHashMap into a HashMap
     * 
     * @param inMap
     * @return
     */
    public static HashMap<String, String> converConcurrentMapToMap(ConcurrentHashMap<String, String> inMap) {
	HashMap<String, String> outMap = new HashMap<String, String>();

	// Null or empty input gives a new empty map, never null.
	if (inMap != null && inMap.size() > 0) {

	    for (Iterator<Map.Entry<String, String>> it = inMap.entrySet().iterator(); it.hasNext();) {
		Map.Entry<String, String> entry = it.next();
		outMap.put(entry.getKey(), entry.getValue());
	    }

	    return outMap;
	}

	return outMap;
    }

    /**
     * 
     * Copies a HashMap into a ConcurrentHashMap
     * 
     * @param inMap
     * @return
     */
    public static ConcurrentHashMap<String, String> converMapToConcurrentMap(HashMap<String, String> inMap) {
	ConcurrentHashMap<String, String> outMap = new ConcurrentHashMap<String, String>();

	// Null or empty input gives a new empty map. A null key or value in inMap throws
	// NullPointerException on put.
	if (inMap != null && inMap.size() > 0) {
	    for (Iterator<Map.Entry<String, String>> it = inMap.entrySet().iterator(); it.hasNext();) {
		Map.Entry<String, String> entry = it.next();
		outMap.put(entry.getKey(), entry.getValue());
	    }

	    return outMap;
	}

	return outMap;
    }

    /**
     * Sort an unsorted map.
     * @param passedMap
     * @param byParam, "byValue" sorts by value (keys and values are swapped), anything else sorts by key
     * @return
     */
    public static TreeMap<String, String> sortMap(HashMap<String, String> passedMap, String byParam) {
	// A null byParam throws here. For "byValue", values become keys, so entries sharing a value
	// collapse into one. For example {a=2, b=1} gives {1=b, 2=a}.
	if (byParam.trim().equalsIgnoreCase("byValue")) {
	    HashMap<String, String> newMap = new HashMap<String, String>();
	    for (Iterator<Map.Entry<String, String>> it = passedMap.entrySet().iterator(); it.hasNext();) {
		Map.Entry<String, String> entry = it.next();
		newMap.put(entry.getValue(), entry.getKey());
	    }

	    return new TreeMap<String, String>(newMap);
	}

	return new TreeMap<String, String>(passedMap);
    }

    /**
     * 
     * Keeps only the first entry for each distinct value of searchKey.
     * 
     * @param dataSet
     * @param searchKey
     *            : for example the tabname
     * @return
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> eliminateDuplicates(
	    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String searchKey) {

	CopyOnWriteArrayList<ConcurrentHashMap<String, String>> returnDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

	try {

	    boolean doSearch;
	    // When there is no search key, the list is null, or it holds at most one entry, the input
	    // list itself is returned, not a copy.
	    if (!Utils.isNotEmpty(searchKey) || dataSet == null || dataSet.size() <= 1) {
		doSearch = false;
	    } else {
		doSearch = true;
	    }

	    if (doSearch) {
		ArrayList<String> searchValues = new ArrayList<String>();
		ArrayList<Integer> valueIndexes = new ArrayList<Integer>();

		for (int i = 0; i < dataSet.size(); i++) {
		    // Entries without searchKey give null, and all of them count as one distinct value.
		    // For example values [A, B, A, null, null] keep indexes 0, 1 and 3, in input order.
		    String tabName = dataSet.get(i).get(searchKey);

		    if (!searchValues.contains(tabName)) {
			valueIndexes.add(i);
			searchValues.add(tabName);
		    }

		}

		for (Integer tabIndex : valueIndexes) {
		    returnDataSet.add(dataSet.get(tabIndex));
		}

		dataSet = returnDataSet;
	    }

	} catch (Exception e) {
	    // On any exception the original dataSet is returned.
	    e.printStackTrace();
	}

	return dataSet;
    }

    /**
     * 
     * Removes duplicate values
     * 
     * @param input
     * @return
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> removeDuplicates(
	    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> input) {

	CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tempInput = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

	HashSet<ConcurrentHashMap<String, String>> hs = new HashSet<ConcurrentHashMap<String, String>>();

	// Duplicates are maps with equal entries. The result follows HashSet iteration order, not
	// input order. A null input throws.
	hs.addAll(input);
	tempInput.addAll(hs);

	return tempInput;
    }

    /**
     * Sort a HashMap by values
     * @param passedMap
     * @return
     */
    public static LinkedHashMap<String, String> sortHashMapByValues(HashMap<String, String> passedMap) {
	// Values are matched in ascending order. Each one takes the lowest unused key holding that
	// value. For example {b=1, a=1, c=0} gives c=0, a=1, b=1. A null value throws at toString.
	List mapKeys = new ArrayList(passedMap.keySet());
	List mapValues = new ArrayList(passedMap.values());
	Collections.sort(mapValues);
	Collections.sort(mapKeys);

	LinkedHashMap<String, String> sortedMap = new LinkedHashMap<String, String>();

	Iterator valueIt = mapValues.iterator();
	while (valueIt.hasNext()) {
	    Object val = valueIt.next();
	    Iterator keyIt = mapKeys.iterator();

	    while (keyIt.hasNext()) {
		Object key = keyIt.next();
		String comp1 = passedMap.get(key).toString();
		String comp2 = val.toString();

		if (comp1.equals(comp2)) {
		    // Removing the key stops it from being reused for an equal value. This also leaves the
		    // caller's passedMap empty when the method returns.
		    passedMap.remove(key);
		    mapKeys.remove(key);
		    sortedMap.put((String) key, (String) val);
		    break;
		}

	    }

	}
	return sortedMap;
    }
}
