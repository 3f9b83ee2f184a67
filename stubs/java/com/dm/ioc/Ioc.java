// Small replacement of the outside com.dm framework: entry point for container bindings.
package com.dm.ioc;

public class Ioc {
	/** Starts a binding: {@code bind(Impl.class).to(Iface.class)}. */
	public static Instance bind(Class<?> impl) {
		return new Instance(impl);
	}
}
