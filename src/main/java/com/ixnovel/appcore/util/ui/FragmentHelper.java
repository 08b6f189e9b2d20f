package com.ixnovel.appcore.util.ui;

import android.support.v4.app.Fragment;

/**
 * Supplies the fragment tags, instances and container id that UIUtilities uses for all page
 * navigation.
 */
public interface FragmentHelper {

	/**
	 * Returns the initial Fragment of the application
	 * 
	 * @return
	 */
	public String getDefaultFragment();

	/**
	 * Returns the Fragment Instance based on the fragment tag name
	 * 
	 * @param tag
	 * @return
	 */
	public Fragment getFragment(String tag);

	/**
	 * Return the main container id on which all fragments are added into the
	 * Backstack as a part of the Activity
	 * 
	 * @return
	 */
	int getMainContainer();

}
