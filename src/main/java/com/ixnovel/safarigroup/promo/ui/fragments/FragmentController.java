/*
 * Maps screen names from Constants.Fragments to newly created fragments for FragmentHelper and
 * names main_container as the host view and the home screen as the first screen.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.support.v4.app.Fragment;

import com.ixnovel.appcore.util.ui.FragmentHelper;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.data.Constants;

public class FragmentController implements FragmentHelper {
    @Override
    public int getMainContainer() {
        return R.id.main_container;
    }

    @Override
    public String getDefaultFragment() {
        return Constants.Fragments.HOME_SCREEN;
    }

    @Override
    public Fragment getFragment(String fragmentName) {
        // Each call builds a fresh fragment, so no instance is shared between calls; a name
        // matching no case returns null.
        Fragment retVal = null;
        switch (fragmentName) {
            case Constants.Fragments.HOME_SCREEN:
                retVal = new HomePageFragment();
                break;
            case Constants.Fragments.PROMO_DETAIL_SCREEN:
                retVal = new PromoDetailPageFragment();
                break;
            case Constants.Fragments.ITEM_DETAIL_SCREEN:
                retVal = new ItemDetailPageFragment();
                break;
            case Constants.Fragments.CONTACT_US_SCREEN:
                retVal = new ContactusPageFragment();
                break;
            case Constants.Fragments.LOCATE_US_SCREEN:
                retVal = new LocateusPageFragment();
                break;
            case Constants.Fragments.FIND_SCREEN:
                retVal = new FindPageFragment();
                break;
            case Constants.Fragments.FEEDBACK_SCREEN:
                retVal = new FeedbackPageFragment();
                break;
        }
        return retVal;
    }
}
