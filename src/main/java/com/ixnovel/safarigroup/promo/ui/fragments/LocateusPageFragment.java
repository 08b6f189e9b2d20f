/*
 * Shows store locations on a Google map. onCreateView obtains the map from the child
 * SupportMapFragment, either at once or later through onMapReady, and wires three buttons that
 * each pass one character to setLocation. setUpMap configures the map's type and controls and then
 * goes to the 'm' location. setLocation adds a marker and animates the camera, and it swallows any
 * exception, including the one raised while mMap is still null.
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnovel.safarigroup.promo.MyApplication;
import com.ixnovel.safarigroup.promo.R;

public class LocateusPageFragment extends Fragment implements OnMapReadyCallback {

	/**
	 * Null until the map is obtained, either in setUpMapIfNeeded or in onMapReady.
	 */
	private GoogleMap mMap;

	private MyApplication app;

	private Tracker mTracker;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		mTracker = app.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.locateus_page_layout, container, false);

		// Runs as the view is created, so the map may not be ready yet; the async path covers that
		// case.
		setUpMapIfNeeded();

		rootView.findViewById(R.id.btnSafariMall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocation('m');
			}
		});

		rootView.findViewById(R.id.btnSafariHyper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocation('h');
			}
		});

		rootView.findViewById(R.id.btnSafariShopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocation('s');
			}
		});

		return rootView;
	}

	/**
	 * Maps 'm', 's' or 'h' to fixed coordinates and a marker title, then zooms the camera to level
	 * 15 on that point.
	 */
	private void setLocation(char c) {
		try {
			LatLng storeLocation = null;
			String markerName = "";
			switch (c) {
			case 'm':
				storeLocation = new LatLng(25.219266, 51.496449);
				markerName = "NORTHGATE CENTRE";
				break;
			case 's':
				storeLocation = new LatLng(25.411840, 51.407606);
				markerName = "NORTHGATE PLAZA";
				break;
			case 'h':
				storeLocation = new LatLng(25.225874, 51.434074);
				markerName = "NORTHGATE STORE";
				break;
			default:
				break;
			}
			if (storeLocation == null) {
				new LatLng(25.225874, 51.434074);
			}

			// Each call adds another marker, so earlier markers remain on the map after further
			// taps.
			mMap.addMarker(new MarkerOptions().position(storeLocation).title(markerName).draggable(false).icon(BitmapDescriptorFactory.defaultMarker()));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(storeLocation, 15));
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("1 ", "Setting screen name: " + getClass().getName());
		mTracker.setScreenName(getClass().getName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// The asynchronous path stores the map and then runs the same setup as the synchronous
		// path.
		mMap = map;
		setUpMap();
	}
 
	/**
	 * getMap() can return null while the map is not ready; then onMapReady sets it up once it is.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
			mMap = mapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			} else {
				// Registers this fragment so that onMapReady completes the setup once the map
				// exists.
				mapFragment.getMapAsync(this);
			}
		}
	}
	
	/**
	 * Needs a non-null mMap. Ends by moving to the 'm' store, so that store is the first one
	 * shown.
	 */
	private void setUpMap() {
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		mMap.setBuildingsEnabled(true);
		mMap.setMyLocationEnabled(true);

		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setAllGesturesEnabled(true);
		mMap.getUiSettings().setMapToolbarEnabled(true);
		setLocation('m');
	}
}
