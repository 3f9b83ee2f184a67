/*
 * Preference record holding the set of notice ids already read, starting empty.
 */
package com.elnotia.huaban.employee.db;

import com.dm.utils.Perference;

import java.util.HashSet;
import java.util.Set;

public class NoticePref extends Perference {
	public Set<String> idsRead = new HashSet<String>();
}
