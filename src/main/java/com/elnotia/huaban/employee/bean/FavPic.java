/*
 * Holds a title, a photo and a UserFavPicTime; not Serializable.
 */
package com.elnotia.huaban.employee.bean;

public class FavPic {
    public String title;
    public String photo;
    public UserFavPicTime time;
}
