/*
 * Preference record holding five long refresh interval values.
 */
package com.elnotia.huaban.employee.db;

import com.dm.utils.Perference;

public class ConfigRefresh extends Perference {
	public long actInterval;
	public long noteInterval;
	public long tIndexInterval;
	public long dIndexInterval;
	public long mIndexInterval;
}
