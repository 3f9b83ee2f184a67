/*
 * Groups a list of FavPic entries under one date string.
 */
package com.elnotia.huaban.employee.bean;

import java.util.List;

public class UserFavPic {

	public String			date;
	public List<FavPic>	favPics;

}
