/*
 * Builds one ViewPagerFragment per page for a single promotion, passing each fragment the page
 * index and the promotion's id. setPromo must be called before the pager asks for a count or an
 * item, because both read the promo field.
 */
package com.ixnovel.safarigroup.promo.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.fragments.ViewPagerFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {


    private PromotionModel promo;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ViewPagerFragment myFragment = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putString("ID", promo.getId());
        myFragment.setArguments(args);
        return myFragment;
    }

    public void setPromo(PromotionModel promo) {
        this.promo = promo;
    }

    @Override
    public int getCount() {
        // The page count is one plus the old price cut to an int, e.g. 3.0 gives 4 pages and 0
        // gives 1.
        return 1 + (int) promo.getOldPrice();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // pages are rebuilt for a promo set through setPromo.
        return POSITION_NONE;
    }
}
