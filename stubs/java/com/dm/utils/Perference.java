// Small replacement of the outside com.dm framework: a subclass's public fields kept in SharedPreferences.
package com.dm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dm.GlobalContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/** Persists public String, Boolean, long and Set&lt;String&gt; fields by name. */
public class Perference {

	private SharedPreferences prefs() {
		return GlobalContext.getAppContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	/** Overwrites only the fields that have a stored value. */
	public void load() {
		SharedPreferences sp = prefs();
		for (Field f : getClass().getFields()) {
			String key = f.getName();
			if (Modifier.isStatic(f.getModifiers()) || !sp.contains(key)) {
				continue;
			}
			Class<?> t = f.getType();
			try {
				if (t == String.class) {
					f.set(this, sp.getString(key, null));
				} else if (t == Boolean.class || t == boolean.class) {
					f.set(this, sp.getBoolean(key, false));
				} else if (t == Long.class || t == long.class) {
					f.set(this, sp.getLong(key, 0));
				} else if (Set.class.isAssignableFrom(t)) {
					f.set(this, new HashSet<String>(sp.getStringSet(key, new HashSet<String>())));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Stores every field; a null field removes its key. */
	@SuppressWarnings("unchecked")
	public void commit() {
		SharedPreferences.Editor ed = prefs().edit();
		for (Field f : getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			String key = f.getName();
			Object v;
			try {
				v = f.get(this);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (v == null) {
				ed.remove(key);
			} else if (v instanceof String) {
				ed.putString(key, (String) v);
			} else if (v instanceof Boolean) {
				ed.putBoolean(key, (Boolean) v);
			} else if (v instanceof Long) {
				ed.putLong(key, (Long) v);
			} else if (v instanceof Set) {
				ed.putStringSet(key, new HashSet<String>((Set<String>) v));
			}
		}
		ed.commit();
	}
}
