/*
 * Inflates the promotion detail page and fills its ViewPager from an adapter given the promotion
 * built from the "ID" string in the fragment's arguments. The arguments must be set before the
 * view is created, since getArguments() returns null when none were given and the call on it would
 * then fail.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.adapter.ViewPagerAdapter;

/**
 * Shows the promotion of the "ID" argument as pages of images, one ViewPagerFragment each.
 */
public class PromoDetailPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.promo_detail_page_layout, container, false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(new FragmentManager(getChildFragmentManager()));
        adapter.setPromo(new PromotionModel(getArguments().getString("ID")));
        ((ViewPager) v.findViewById(R.id.pager)).setAdapter(adapter);
        return v;
    }
}
