/*
 * City and country from the weather reply. toString gives city,country and prints null for a
 * missing field.
 */
package cn.selnorex.server.mode.device;

import java.io.Serializable;

public class Location implements Serializable {
    public String city;
    public String country;

    @Override
    public String toString() {
        return city + "," + country;
    }
}
