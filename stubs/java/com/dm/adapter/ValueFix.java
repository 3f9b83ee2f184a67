// Small replacement of the outside com.dm framework: turns raw values into display text and image options.
package com.dm.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ValueFix {
	Object fix(Object source, String type);

	DisplayImageOptions imageOptions(String picType);
}
