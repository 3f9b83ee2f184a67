// Small replacement of the outside com.dm framework: framework switches.
package com.dm;

public class ConfigSetting {
	public static boolean CRASH_LOG_ENABLE = true;
}
