package com.ixnovel.appcore.common;

public class Converter {

    /**
     * used to convert values from KM to Metre.
     * <param name="inKM">Value in KM</param>
     * <returns>Value in Metres</returns>
     */
    public static double toMeters(double inKM) {
        // Linear scale by 1000, so 2.5 km gives 2500.0 metres.
        return inKM * 1000;
    }

}
