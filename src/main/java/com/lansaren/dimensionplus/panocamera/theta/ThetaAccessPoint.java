/*
 * Holds one Wi-Fi access point's settings in public fields, with no behavior or validation.
 */
package com.lansaren.dimensionplus.panocamera.theta;

public class ThetaAccessPoint{
    public boolean ssidStealth;
    public int connectionPriority;
    public String defaultGateway;
    public String ipAddress;
    public String ipAddressAllocation;
    public String password;
    public String security;
    public String ssid;
    public String subnetMask;
}
