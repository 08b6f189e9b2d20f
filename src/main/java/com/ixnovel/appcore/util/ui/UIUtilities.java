/*
 * Singleton page navigator built over a FragmentHelper. newInstance must run before getInstance,
 * because the private constructor reads the default page from the helper stored in the static
 * field. Each page is named by one string, used both as the fragment tag and as the back stack
 * entry name. showNewPage reuses an existing fragment by popping back to it, while showPage pops
 * it inclusively and adds a fresh instance. defaultPage follows the last page shown and drives
 * showDefaultPage and reloadFragment.
 */
package com.ixnovel.appcore.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class to manage UI page navigation
 * 
 * 
 */
public class UIUtilities {

	private static FragmentHelper fragmentHelper;
	private static UIUtilities uiUtilities;

	private String defaultPage;

	public static void newInstance(FragmentHelper fHelper) {
		fragmentHelper = fHelper;
		// The helper is assigned before construction because the constructor calls it.
		uiUtilities = new UIUtilities();
	}

	private UIUtilities() {
		defaultPage = fragmentHelper.getDefaultFragment();
	}

	/**
	 * Returns null until newInstance has been called.
	 */
	public static UIUtilities getInstance() {
		return uiUtilities;
	}

	public void setDefaultPage(String dePage) {
		defaultPage = dePage;
	}

	public void showNewPage(FragmentManager fragmentManager, String page) {
		try {
			Fragment fragment = fragmentManager.findFragmentByTag(page);
			if (fragment == null) {
				fragment = fragmentHelper.getFragment(page);
				fragmentManager.beginTransaction()
						.replace(fragmentHelper.getMainContainer(), fragment, page)
						.addToBackStack(page).commit();

			} else {
				// With flags 0 only the entries above the named one are popped, leaving it on top;
				// stack A, B, C with page B leaves A, B.
				fragmentManager.popBackStack(page, 0);
			}
			defaultPage = page;
		} catch (IllegalStateException ie) {
			System.out.println("Failed to load fragment");
		}
	}

	public void showPage(FragmentManager fragmentManager, int place, String page, Bundle bundle, boolean animate) {
		try {
			Fragment fragment = fragmentManager.findFragmentByTag(page);
			if (fragment != null) {
				// Pops inclusively by the page's back stack name, so the existing entry is
				// removed as well before the fresh page with the new arguments is added.
				fragmentManager.popBackStack(page, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			// A new instance is always requested, so earlier arguments are lost unless bundle
			// supplies them.
			fragment = fragmentHelper.getFragment(page);
			if (bundle != null)
				fragment.setArguments(bundle);

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(place, fragment, page).addToBackStack(page).commit();
			defaultPage = page;
		} catch (IllegalStateException ie) {
			System.out.println("Failed to load fragment");
		}
	}

	public void showPage(FragmentManager fragmentManager, String page, boolean animate) {
		showPage(fragmentManager, fragmentHelper.getMainContainer(), page, null, animate);
	}

	public void showPage(FragmentManager fragmentManager, String page, Bundle bundle, boolean animate) {
		showPage(fragmentManager, fragmentHelper.getMainContainer(), page, bundle, animate);
	}

	public void showDefaultPage(FragmentManager fragmentManager) {
		showPage(fragmentManager, defaultPage, true);
	}

	public void removeFragment(FragmentManager fragmentManager, String page) {
		Fragment fragment = fragmentManager.findFragmentByTag(page);
		if (fragment != null)
			fragmentManager.beginTransaction().remove(fragment).commit();
	}

	public void reloadFragment(FragmentManager fragmentManager, String page, Bundle bundle, boolean animate) {
		// For the current page, a fresh instance replaces the container without popping, adding
		// another back stack entry of the same name; other pages go through showPage.
		if (defaultPage.equals(page)) {

			Fragment fragment = fragmentHelper.getFragment(page);
			if (bundle != null)
				fragment.setArguments(bundle);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(fragmentHelper.getMainContainer(), fragment, page).addToBackStack(page).commit();
		} else {
			this.showPage(fragmentManager, page, bundle, animate);
		}
	}

    public boolean isVisible(FragmentManager fragmentManager, String page) {
        Fragment f = fragmentManager.findFragmentByTag(page);
        return f != null && f.isVisible();
    }

	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token, so the keyboard is left as is.
		if (view != null)
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressWarnings("deprecation")
	public static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		return d;
	}

}
