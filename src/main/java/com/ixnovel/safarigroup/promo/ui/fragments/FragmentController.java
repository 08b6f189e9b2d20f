package com.ixnovel.safarigroup.promo.ui.fragments;

import android.support.v4.app.Fragment;

import com.ixnovel.appcore.util.ui.FragmentHelper;
import com.ixnovel.safarigroup.promo.R;

/**
 * Maps screen names to new fragment instances inside R.id.main_container.
 */
public class FragmentController implements FragmentHelper {
    @Override
    public int getMainContainer() {
        return R.id.main_container;
    }

    @Override
    public String getDefaultFragment() {
        return "HOME_SCREEN";
    }

    @Override
    public Fragment getFragment(String fragmentName) {
        // A name that is not listed returns null. The feedback key is "FEEDBACK SCREEN" with a
        // space, so callers must use exactly that spelling.
        Fragment retVal = null;
        switch (fragmentName) {
            case "HOME_SCREEN":
                retVal = new HomePageFragment();
                break;
            case "PROMO_DETAIL_SCREEN":
                retVal = new PromoDetailPageFragment();
                break;
            case "ITEM_DETAIL_SCREEN":
                retVal = new ItemDetailPageFragment();
                break;
            case "CONTACT_US_SCREEN":
                retVal = new ContactusPageFragment();
                break;
            case "LOCATE_US_SCREEN":
                retVal = new LocateusPageFragment();
                break;
            case "FIND_SCREEN":
                retVal = new FindPageFragment();
                break;
            case "FEEDBACK SCREEN":
                retVal = new FeedbackPageFragment();
                break;
        }
        return retVal;
    }
}
