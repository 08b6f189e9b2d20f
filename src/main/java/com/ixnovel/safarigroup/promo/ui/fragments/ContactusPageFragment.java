/*
 * Inflates the contact page layout and, each time the page resumes, reports a screen view named
 * after the fragment's class to the application's analytics tracker. The tracker is fetched in
 * onActivityCreated, which the fragment lifecycle runs before onResume, so onResume finds it set.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnovel.safarigroup.promo.MyApplication;
import com.ixnovel.safarigroup.promo.R;

/**
 * Shows the store's contact text.
 */
public class ContactusPageFragment extends Fragment {
    /**
     * The application's shared analytics tracker; it stays null until onActivityCreated runs.
     */
    private Tracker mTracker;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contactus_page_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("1 ", "Setting screen name: " + getClass().getName());
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
