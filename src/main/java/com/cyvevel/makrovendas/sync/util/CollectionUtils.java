/*
 * Helper for set operations on string lists.
 */
package com.cyvevel.makrovendas.sync.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtils {
	
	/**
	 * Returns the distinct strings of list2 that also occur in list1, in HashSet order, as a
	 * fixed-size list. For example, list1 [a,b,b] and list2 [b,b,c] give [b]. A null list2 is
	 * caught and gives an empty list.
	 */
	public static List<String> intersect(List<String> list1, List<String> list2) {
		List<String> list = new ArrayList<String>();
		try {
			Set<String> set = new HashSet<String>(list2);
			set.retainAll(list1);
			// Now convert back to List<String>
				list = Arrays.asList(set.toArray(new String[set.size()]));
	
		} catch (Exception e) {
			list = new ArrayList<String>();
		}
		return list;
	}

}
