/*
 * Holds one MC_ record as nine public Strings, so date and temperature are text that callers must
 * parse themselves.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Health implements Serializable {
public String MC_id;
public String MC_S_id;
public String MC_date;
public String MC_temperature;
public String MC_body;
public String MC_inputer_id;
public String output;
public String created_at;
public String updated_at;
}
