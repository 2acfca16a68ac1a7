// Part of the small working replacement for the maker's BLE library (not served anywhere):
// a row of the device table.
package com.ralrirex.normalLib;

public class DeviceBean {
    public String btAddr;
    /** The advertised name; null until a scan finds the device. */
    public String name;
    /** 1: chosen by the user, so a scan that finds it connects it; 2: its services were discovered. */
    public int isChoose;
}
