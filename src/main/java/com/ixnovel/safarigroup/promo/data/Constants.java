/*
 * Shared constants: four distinct int codes from 0 to 3, a set of event name strings and a set of
 * screen tag strings, grouped in nested interfaces so their fields are implicitly public static
 * final.
 */
package com.ixnovel.safarigroup.promo.data;

public class Constants {
    public static final int PROMO=0;
    public static final int ITEM=1;
    public static final int SAFARI=2;
    public static final int DIVIDER=3;
    /**
     * Each event string is spelled the same as its constant name, so the value can be compared or
     * logged directly.
     */
    public interface Events {
        String NEW_PROMOS_RECEIVED="NEW_PROMOS_RECEIVED";
        String REGISTER_REQUEST="REGISTER_REQUEST";
        String LATEST_VERSION_RECEIVED="LATEST_VERSION_RECEIVED";
        String NEW_IMAGE_RECEIVED="NEW_IMAGE_RECEIVED";
        String NEW_RELATION_RECEIVED="NEW_RELATION_RECEIVED";
        String PROMO_CLICKED="PROMO_CLICKED";
        String PROMO_LOAD_MORE="PROMO_LOAD_MORE";
        String CONNECTION_LOST="CONNECTION_LOST";
        String FEEDBACK_SENT="FEEDBACK_SENT";
        String LOADING_COMPLETED="LOADING_COMPLETED";
    }
    public interface Fragments{
        String HOME_SCREEN="HOME_SCREEN";
        String FIND_SCREEN="FIND_SCREEN";
        String LOCATE_US_SCREEN="LOCATE_US_SCREEN";
        String CONTACT_US_SCREEN="CONTACT_US_SCREEN";
        String FEEDBACK_SCREEN="FEEDBACK SCREEN";
        String PROMO_DETAIL_SCREEN="PROMO_DETAIL_SCREEN";
        String ITEM_DETAIL_SCREEN="ITEM_DETAIL_SCREEN";
    }
}
