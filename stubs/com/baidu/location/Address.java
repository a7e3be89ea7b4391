// Stand-in for the location SDK (device and server): the address of a fix, from android.location.Geocoder.
package com.baidu.location;

public class Address {
    public String country;
    public String countryCode;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String town;
    public String street;
    public String streetNumber;
}
