// Small replacement of the outside com.dm framework: the singleton container behind @Inject.
package com.dm.ioc;

import com.dm.ui.dialog.DefaultDialog;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.Perference;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class IocContainer {
	private static final IocContainer container = new IocContainer();
	private final Map<Class<?>, Class<?>> bindings = new HashMap<Class<?>, Class<?>>();
	private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	private IocContainer() {
		bindings.put(IDialog.class, DefaultDialog.class);
	}

	public static IocContainer getIocContainer() {
		return container;
	}

	synchronized void bind(Class<?> iface, Class<?> impl) {
		bindings.put(iface, impl);
	}

	/** The bound implementation of c (or c itself), one cached instance per class; preferences come loaded. */
	public synchronized <T> T get(Class<T> c) {
		Class<?> impl = bindings.containsKey(c) ? bindings.get(c) : c;
		Object o = instances.get(impl);
		if (o == null) {
			try {
				Constructor<?> ctor = impl.getDeclaredConstructor();
				ctor.setAccessible(true);
				o = ctor.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + impl.getName(), e);
			}
			if (o instanceof Perference) {
				((Perference) o).load();
			}
			instances.put(impl, o);
		}
		return c.cast(o);
	}
}
