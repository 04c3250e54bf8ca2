/*
 * Holds one network's connection settings: SSID, hidden flag, encryption type, password, a
 * static-addressing flag with IP, DNS, gateway and netmask strings, and a priority. The
 * constructor stores every argument through the setters without validation. compareTo orders
 * configurations by ascending priority, so sorting a list puts lower numbers first.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class NetworkConfig implements Comparable<NetworkConfig>
{
    private int priority;
    private String ssid;
    private boolean isHidden;
    private String encryptionType;
    private String password;
    /**
     * When false, the static address strings are still stored; nothing here clears or checks them.
     */
    private boolean isStatic;
    private String staticIP;
    private String staticDns1;
    private String staticDns2;
    private String staticGateway;
    private String staticNetmask;

    /**
     * isHidden comes last in the parameter list, after the static address fields, although it is
     * declared third among the fields.
     */
    public NetworkConfig(int priority, String ssid, String encryptionType, String password, boolean isStatic, String staticIP, String staticDns1, String staticDns2, String staticGateway, String staticNetmask, boolean isHidden)
    {
        setPriority(priority);
        setSsid(ssid);
        setEncryptionType(encryptionType);
        setPassword(password);
        setStatic(isStatic);
        setStaticIP(staticIP);
        setStaticDns1(staticDns1);
        setStaticDns2(staticDns2);
        setStaticGateway(staticGateway);
        setStaticNetmask(staticNetmask);
        setStaticNetmask(staticNetmask);
        setIsHidden(isHidden);
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public void setEncryptionType(String encryptionType)
    {
        this.encryptionType = encryptionType;
    }

    public String getEncryptionType()
    {
        return encryptionType;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void setStaticIP(String staticIP)
    {
        this.staticIP = staticIP;
    }

    public String getStaticIP()
    {
        return staticIP;
    }

    public void setStaticDns1(String staticDns1)
    {
        this.staticDns1 = staticDns1;
    }

    public String getStaticDns1()
    {
        return staticDns1;
    }

    public void setStaticDns2(String staticDns2)
    {
        this.staticDns2 = staticDns2;
    }

    public String getStaticDns2()
    {
        return staticDns2;
    }

    public void setStaticGateway(String staticGateway)
    {
        this.staticGateway = staticGateway;
    }

    public String getStaticGateway()
    {
        return staticGateway;
    }

    public void setStaticNetmask(String staticNetmask)
    {
        this.staticNetmask = staticNetmask;
    }

    public String getStaticNetmask()
    {
        return staticNetmask;
    }

    public void setStatic(boolean isStatic)
    {
        this.isStatic = isStatic;
    }

    public boolean isStatic()
    {
        return isStatic;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    @Override
    public int compareTo(NetworkConfig oNetworkConfig) {
        // Subtraction gives the sign: priority 1 against 3 yields -2, so 1 sorts first. Equal
        // priorities yield 0, and Collections.sort, being stable, keeps their original order.
        // Priorities more than Integer.MAX_VALUE apart wrap around and give the opposite sign.
        return (this.priority - oNetworkConfig.priority);
    }
}
