/*
 * Shows promotions in a RecyclerView, sorted into sections by their validity dates and handed to
 * MainListAdapter five rows at a time. loadData builds the whole list once when the view is
 * created. After that, EventManager events received between onResume and onPause update it: new
 * promotions either insert the not-viewed ones at the top or toggle the show-latest icon, an image
 * arrival refreshes one row, and a load-more request appends the next page. onResume also asks
 * WebServiceManager for all promotions for this device.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.Utilities;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.adapter.MainListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomePageFragment extends Fragment implements EventListener{
    // Number of promotions shown per page of the list
    private static final int PAGE_SIZE = 5;

    private LinearLayoutManager linearLayoutManager;
    private View showLatestIcon;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * True only when this view creation found the stored first-run value still at "FALSE". It
     * decides whether the first successful NEW_PROMOS_RECEIVED event inserts rows or only updates
     * the icon.
     */
    private boolean firstRun = false;
    /**
     * Set only by the show-latest tap, so the idle handler clears the adapter's scrolling flag
     * just after that programmatic scroll.
     */
    private boolean fling = false;

    /**
     * Holds the full sectioned list built by loadData; the adapter holds only the pages appended
     * so far, taken as sublists of it.
     */
    private List<PromotionModel> promos = new ArrayList<>();
    /**
     * Each divider row is built once per fragment, so loadNotViewed can remove the same object
     * before inserting it again.
     */
    private final PromotionModel dividerR;
    private final PromotionModel dividerD;
    private final PromotionModel dividerP;

    /**
     * All three dividers share one timestamp, and the last string argument differs only by its
     * "D1", "D2" or "D3" prefix.
     */
    public HomePageFragment() {
        Date d = new Date();
        dividerR = new PromotionModel("DIVIDERR", "D", d.toString(), d.toString(), d.toString(), "RUNNING PROMOTIONS",
                "DIVIDERR", 0, 0, "", "", "", "", "", "D1" + d.toString(), true, true);
        dividerD = new PromotionModel("DIVIDERD", "D", d.toString(), d.toString(), d.toString(), "DEAL OF THE DAY",
                "DIVIDERD", 0, 0, "", "", "", "", "", "D2" + d.toString(), true, true);
        dividerP = new PromotionModel("DIVIDERP", "D", d.toString(), d.toString(), d.toString(), "PREVIOUS PROMOTIONS",
                "DIVIDERP", 0, 0, "", "", "", "", "", "D3" + d.toString(), true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_page_layout, container, false);
        mRecyclerView = v.findViewById(R.id.my_recycler_view);
        showLatestIcon = v.findViewById(R.id.view_latest_icon);

        // use a linear layout manager
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        showLatestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inserts the not-viewed promotions at the top and then scrolls there smoothly.
                loadNotViewed();
                if(mAdapter.getItemCount() > 0) {
                    // While fling is set, the adapter's scrolling flag stays on until the scroll
                    // is idle again.
                    fling = true;
                    ((MainListAdapter) mAdapter).scrolling = true;
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the end of a tap-started scroll turns the adapter's scrolling flag off;
                // ordinary scrolls leave it alone.
                if(fling && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fling = false;
                    ((MainListAdapter) mAdapter).scrolling = false;
                }
            }
        });

        // The default "FALSE" covers a missing value, so the first creation stores "TRUE" and
        // later ones leave firstRun false.
        if(SharedPreferencemanager.getFirstRun("FALSE").equals("FALSE")) {
            SharedPreferencemanager.setFirstRun("TRUE");
            firstRun = true;
        }

        loadData();
        return v;
    }

    /**
     * Sorts the promotions from the getAllViewed(false, true) query the same way loadData does and
     * inserts the current ones at the top of the adapter, then hides the show-latest icon.
     */
    private void loadNotViewed() {
        List<PromotionModel> viewedPromos = PromotionModel.getAllViewed(false, true);

        List<PromotionModel> validPromos = new ArrayList<>();
        List<PromotionModel> group = new ArrayList<>();

        List<PromotionModel> expiredPromos = PromotionModel.getAllViewed(false, false);
        for (PromotionModel pro : viewedPromos) {
            try {
                Date valDate = Utilities.getDateFromString(pro.getValidUpto());
                Date valFrom = Utilities.getDateFromString(pro.getValidFrom());
                // A promotion whose start date is still ahead is skipped entirely.
                if (Utilities.isFirstDateLesser(new Date(), valFrom)) {
                    continue;
                }
                if (Utilities.isFirstDateGreater(new Date(), valDate)) {
                    // An expired promotion is marked viewed and inactive and saved with update()
                    // before it is sorted as expired.
                    pro.setViewed(true);
                    pro.setActive(false);
                    pro.update();
                    expiredPromos.add(pro);
                } else {
                    if(pro.getPromoType().equals("G")) {
                        group.add(pro);
                    } else {
                        validPromos.add(pro);
                    }
                }
            } catch (Exception ex) {
                expiredPromos.add(pro);
            }
        }

        // Deal rows go in at position 0 first and group rows at 0 after them, so the running
        // section ends up above the deal section, the same order loadData uses.
        if(validPromos.size() > 0) {
            ((MainListAdapter)mAdapter).removeItems(dividerD);
            validPromos.add(0, dividerD);
            ((MainListAdapter)mAdapter).addNewItems(0, validPromos);
        }

        if(group.size() > 0) {
            ((MainListAdapter)mAdapter).removeItems(dividerR);
            group.add(0, dividerR);
            ((MainListAdapter)mAdapter).addNewItems(0, group);
        }
        showLatestIcon.setVisibility(View.GONE);
    }

    /**
     * Hides the icon and then checks the getAllViewed(false, true) promotions in order. At the
     * first one whose date window contains now, it shows the icon if countOfNotViewed is positive,
     * and then stops.
     */
    private void unseenItems() {
        List<PromotionModel> pro = PromotionModel.getAllViewed(false, true);
        showLatestIcon.setVisibility(View.GONE);
        for(PromotionModel p : pro) {
            try {
                Date valDate = Utilities.getDateFromString(p.getValidUpto());
                Date valFrom = Utilities.getDateFromString(p.getValidFrom());
                // A promotion whose dates fail to parse throws and is passed over, so it never
                // makes the icon visible.
                if (!Utilities.isFirstDateLesser(new Date(), valFrom) &&
                        !Utilities.isFirstDateGreater(new Date(), valDate)) {
                    if(PromotionModel.countOfNotViewed() > 0) {
                        showLatestIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            } catch (Exception ex) {
                // Ignore the exception.
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.getInstance().registerListener(this);
        // The listener is registered before the request is made.
        WebServiceManager.getInstance().getAllPromotions(DataManager.getDataManager().deviceID);
    }

    /**
     * Builds the list in this order: a running section for type "G" promotions, a deal section for
     * the other current ones, one fixed "SAFARI" row, then a previous section for expired ones. A
     * section with no rows gets no divider either.
     */
    private void loadData() {
        promos = PromotionModel.getAllViewed(true, true );

        List<PromotionModel> validPromos = new ArrayList<>();
        List<PromotionModel> expiredPromos = PromotionModel.getAllViewed(true, false);
        List<PromotionModel> group = new ArrayList<>();

        for (PromotionModel pro : promos) {
            try {
                Date valDate = Utilities.getDateFromString(pro.getValidUpto());
                Date valFrom = Utilities.getDateFromString(pro.getValidFrom());
                // Not-yet-started promotions appear in no section.
                if (Utilities.isFirstDateLesser(new Date(), valFrom)) {
                    continue;
                }
                if (Utilities.isFirstDateGreater(new Date(), valDate)) {
                    pro.setViewed(true);
                    pro.setActive(false);
                    pro.update();
                    expiredPromos.add(pro);
                } else {
                    if(pro.getPromoType().equals("G")) {
                        group.add(pro);
                    } else {
                        validPromos.add(pro);
                    }
                }
            } catch (Exception ex) {
                expiredPromos.add(pro);
            }
        }

        Date d = new Date();
        promos = new ArrayList<>();
        if(group.size() > 0) {
            promos.add(dividerR);
            promos.addAll(group);
        }
        if(validPromos.size() > 0) {
            promos.add(dividerD);
            promos.addAll(validPromos);
        }
        // This row is always present and always sits between the current sections and the previous
        // section.
        promos.add(new PromotionModel("SAFARI", "X", d.toString(), d.toString(), d.toString(), "SAFARI",
                "SAFARI", 0, 0, "", "", "", "", "", "zz" + d.toString(), true, true));
        if(expiredPromos.size() > 0) {
            promos.add(dividerP);
            promos.addAll(expiredPromos);
        }

        // The first page holds at most five rows. Example: 12 built rows give sublist 0 to 5, and
        // 3 rows give sublist 0 to 3.
        int end = PAGE_SIZE;
        if(end > promos.size())
            end = promos.size();
        mAdapter = new MainListAdapter(promos.subList(0, end));
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        // Runs after the adapter is set, so the icon reflects the promotions just loaded.
        unseenItems();
    }

    @Override
    public void onPause() {
        EventManager.getInstance().unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onEvent(final Event event) {
        switch(event.getEventName()) {
            case Constants.Events.NEW_PROMOS_RECEIVED:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(event.getEventType() == 1) {
                            // Only the first successful event after a first run inserts rows and
                            // jumps to the top; each later one just updates the icon.
                            if(firstRun) {
                                firstRun = false;
                                loadNotViewed();
                                if(mAdapter.getItemCount() > 0) {
                                    mRecyclerView.scrollToPosition(0);
                                }
                            } else {
                                unseenItems();
                            }
                        }
                    }
                });
                break;

            case Constants.Events.NEW_IMAGE_RECEIVED:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(event.getEventType() == 1) {
                            try {
                                if (mAdapter != null && event.getData() != null) {
                                    // The event data is used as the adapter position of the row to
                                    // redraw.
                                    mAdapter.notifyItemChanged((int) event.getData());
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                });
                break;

            case Constants.Events.PROMO_LOAD_MORE:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Appends rows pageNumber×5 up to the lesser of (pageNumber+1)×5 and
                            // the list size, then moves to the next page. Example: with 12 rows,
                            // pageNumber 1 appends rows 5 to 10 and pageNumber 2 appends rows 10
                            // to 12.
                            int end = ((MainListAdapter) mAdapter).pageNumber + 1;
                            end = end * PAGE_SIZE;
                            if(end > promos.size())
                                end = promos.size();
                            ((MainListAdapter) mAdapter).addNewItems(mAdapter.getItemCount(),
                                    promos.subList(((MainListAdapter) mAdapter).pageNumber * PAGE_SIZE, end));
                            ((MainListAdapter) mAdapter).pageNumber++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
        }

    }
}
