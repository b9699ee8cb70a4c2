/*
 * Shared constants for the Bluetooth package: a set of fixed string codes, one integer limit and
 * the list of peripheral name prefixes.
 */
package com.ixletix.bluetooth;

public class BlueConfig {
    public final static String FGSN_PN                   = "GPSTD11001";
    public final static String FGSN_PN_1 = "GPG0A11001";
    public final static String FGSN_PN_2 = "GPG0A11002";
    public final static String FGSN_PN_3 = "GPG0A11003";
    public final static String FGSN_PN_4 = "GPG0A11004";
    public final static String FGSN_PN_5 = "GPG0A11005";
    public final static String FGSN_PN_6 = "GPG0A11006";
    public final static String FGSN_PN_7 = "GPG0A11007";
    public final static String FGSN_PN_8 = "GPG0A11008";
    public final static String FGSN_PN_9 = "GPG0A11009";
    public final static String FGSN_VV               = "22";
    public final static String FGSN_MM               = "MM";
    public final static String FGSN_64               = "64";

    public final static int MAX_RSSI_RANGE = 70;

    /**
     * The array is neither final nor copied: the getter below returns this same instance, so a
     * change to its elements is seen by every caller.
     */
    public static String[] PeripheralPrefixNames = {"Jalrivan", "Rosary", "S Cross"};
    public static String[] getPeripheralPrefixNames(){return PeripheralPrefixNames;}

}
