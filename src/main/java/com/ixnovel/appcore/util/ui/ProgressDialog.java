/*
 * Keeps one shared, non-cancelable progress dialog and a queue of (tag, title) requests. show(tag,
 * title) adds a request; when nothing is showing, the next pair is polled into prevPair and the
 * fragment is shown through the manager given to setFM, which must be set first. onCreateView
 * titles the dialog from that pair. dismiss(tag, title) drops a matching queued pair, closes a
 * visible dialog and then shows the next request.
 */
package com.ixnovel.appcore.util.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovel.appcore.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Progress Dialog for displaying progress in the background activity
 * 
 * 
 */
public class ProgressDialog extends DialogFragment {

	private FragmentManager fragmentManager = null;

	private static ProgressDialog dialog = null;

	private final Queue<Pair<String, String>> queue = new LinkedList<Pair<String, String>>();
	private Pair<String, String> prevPair = null;

	/**
	 * Set before super.show and cleared after super.dismiss, so it blocks polling the queue while
	 * the dialog is up.
	 */
	private boolean showing = false;
	private final String mTag = "tag";

	public static ProgressDialog getInstance() {
		if (ProgressDialog.dialog == null)
			ProgressDialog.dialog = new ProgressDialog();

		return ProgressDialog.dialog;
	}

	public void setFM(FragmentManager fm) {
		fragmentManager = fm;
	}

	public ProgressDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_layout, container);
		if (prevPair != null && prevPair.second != null)
			this.getDialog().setTitle(prevPair.second);
		else
			this.getDialog().setTitle("Please wait");
		setCancelable(false);
		return view;
	}

	private void show(final String tag) {
		if (!isAdded())
			show(fragmentManager, tag);
	}

	public void show(String tag, String title) {
		final Pair<String, String> pair = Pair.create(tag, title);
		queue.add(pair);
		show();
	}

	private void show() {
		if (!showing && !queue.isEmpty()) {
			if ((prevPair = queue.poll()) != null)
				show(mTag);
		}

	}

	public void dismiss(String tag, String title) {
		final Pair<String, String> pair = Pair.create(tag, title);
		// Pair equality compares both tag and title, so only an identical queued request is
		// removed; the pair already showing is in prevPair, not the queue.
		queue.remove(pair);
		if (showing)
			dismiss();
		// Flushes the dismissal so the isAdded check in the following show sees the fragment as
		// removed.
		fragmentManager.executePendingTransactions();
		show();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		showing = true;
		super.show(manager, tag);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		showing = false;
	}

}
