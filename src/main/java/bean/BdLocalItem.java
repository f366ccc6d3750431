/*
 * Holds a located latitude, longitude and city name, all as strings.
 */
package bean;

/**
 * 百度定位 当前城市
 */
public class BdLocalItem {
    public String Latitude;
    public String Longitude;
    public String city_name;
}
