// Small replacement of the outside com.dm framework: marks a view field found after setContentView.
package com.dm.ioc.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id();

	/** Name of a public no-argument method of the activity, called on click. */
	String click() default "";

	/** Name of a public (AdapterView, View, int, long) method of the activity, called on item click. */
	String itemClick() default "";
}
