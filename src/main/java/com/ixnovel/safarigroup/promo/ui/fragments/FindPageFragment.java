/*
 * Builds a search page whose list shows promotion rows from the local database whose title
 * contains the text typed so far. onCreateView opens a cursor for the empty text, which matches
 * every titled row, and hands it to the list adapter. After each edit the adapter's cursor is
 * replaced by a new query on the trimmed text. onDestroyView passes null to the adapter so the
 * last cursor goes with the view.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.data.DBManager;
import com.ixnovel.safarigroup.promo.ui.adapter.SearchCursorAdapter;

/**
 * Lists the promotions whose title holds the text typed in the search field, as it is typed.
 */
public class FindPageFragment extends Fragment {
    private SearchCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.find_page_layout, container, false);
        EditText searchText = v.findViewById(R.id.search_text);
        adapter = new SearchCursorAdapter(getActivity(), R.layout.promo_list_item_layout, search(""), 0);
        ((ListView) v.findViewById(R.id.search_list)).setAdapter(adapter);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // changeCursor closes the cursor it replaces, so each keystroke leaves only one
                // query open.
                adapter.changeCursor(search(s.toString().trim()));
            }
        });
        return v;
    }

    /**
     * A CursorAdapter needs an _id column, which the table's rowid gives.
     */
    private Cursor search(String text) {
        // The text is bound as a parameter inside % wildcards, so "sal" matches any title
        // containing "sal"; a % or _ typed by the user still acts as a LIKE wildcard.
        return DBHelper.getInstance().getReadableDatabase().rawQuery(
                "select rowid as _id, * from " + DBManager.DBConstants.PROMOTION.TABLE_NAME + " where "
                        + DBManager.DBConstants.PROMOTION.FIELD_TITLE + " like ?",
                new String[]{"%" + text + "%"});
    }

    @Override
    public void onDestroyView() {
        adapter.changeCursor(null);
        super.onDestroyView();
    }
}
