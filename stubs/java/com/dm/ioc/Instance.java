// Small replacement of the outside com.dm framework: one binding of an implementation class.
package com.dm.ioc;

public class Instance {
	public enum InstanceScope {
		SCOPE_SINGLETON
	}

	private final Class<?> impl;

	Instance(Class<?> impl) {
		this.impl = impl;
	}

	public Instance to(Class<?> iface) {
		IocContainer.getIocContainer().bind(iface, impl);
		return this;
	}

	/** The container keeps one instance per class, which is the only scope there is. */
	public Instance scope(InstanceScope scope) {
		return this;
	}
}
