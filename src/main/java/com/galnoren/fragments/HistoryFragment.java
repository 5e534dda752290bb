/*
 * Shows the user's ride history as a paged list, fetched through ApiSingleton 20 rows at a time,
 * newest request date first. onResume loads the first page only when the adapter is empty.
 * onScroll asks for later pages, using the loaded row count as the skip. Two shared flags steer
 * paging across callbacks: mIsListLoading blocks overlapping requests, and mLoadMoreItems ends
 * paging after a short page. Tapping a non-backup row opens the ride detail screen, and rating
 * changes arrive over EventBus to update a row in place.
 */
package com.galnoren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galnoren.R;
import com.galnoren.RideDetailActivity;
import com.galnoren.adapters.HistoryAdapter;
import com.galnoren.events.HistoryListChangedEvent;
import com.galnoren.library.dialogs.ActionDialog;
import com.galnoren.library.listeners.Listener;
import com.galnoren.models.History;
import com.galnoren.sinlgetons.ApiSingleton;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class HistoryFragment extends ListFragment implements AbsListView.OnScrollListener
{

    /**
     * A random tag per fragment instance, so onStop cancels only the requests this fragment
     * started.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private HistoryAdapter mAdapter;
    /**
     * mLoadMoreItems turns false once a page comes back null or with fewer than 20 rows, and
     * nothing here sets it true again, so paging stops for the life of this instance.
     */
    private boolean mLoadMoreItems = true,
            mIsListLoading = false,
            isUserScrolling = false;
    private View mProgress, mLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_history, null);

        mProgress = layout.findViewById(R.id.progress_history_list);
        mLayout = layout.findViewById(R.id.layout_ride_list);

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registration lasts from onCreate until onDestroy, so rating events still reach onEvent
        // while the fragment is stopped and its adapter is kept.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives view recreation; the guard keeps loaded items, and each new list
        // view gets the scroll listener.
        if (mAdapter == null)
        {
            mAdapter = new HistoryAdapter(getActivity());
            setListAdapter(mAdapter);
        }
        getListView().setOnScrollListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
        // A cancelled page never answers, so the next scroll may ask for it again.
        mIsListLoading = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resets the loading view first; getHistory shows the spinner again only when a first page
        // is actually requested.
        mProgress.setVisibility(View.GONE);
        mLayout.setVisibility(View.VISIBLE);

        getHistory();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Paging fires only while the user is actively scrolling, not on onScroll calls caused by
        // layout or data changes.
        isUserScrolling = (scrollState != SCROLL_STATE_IDLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        History history = (History) l.getItemAtPosition(position);

        // IsBackup is a nullable Boolean: null counts as a normal ride, and tapping a backup row
        // does nothing.
        if (history.IsBackup == null || !history.IsBackup)
        {
            Intent intent = new Intent(getActivity(), RideDetailActivity.class);
            // Carries the hosting activity's ongoing_ride flag through unchanged, defaulting to
            // false, alongside the ride id and the tapped row position.
            intent.putExtra("ongoing_ride",
                            getActivity()
                                    .getIntent()
                                    .getBooleanExtra("ongoing_ride", false));
            intent.putExtra("rate_ride_id", history.RideId);
            intent.putExtra("listposition", position);

            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
        // Request the next page once the user scrolls near the end of the loaded items
        boolean loadMore = mLoadMoreItems && firstVisibleItem + 20 > totalItemCount;

        if (isUserScrolling && loadMore && !mIsListLoading)
        {
            // Set before the request so later onScroll callbacks don't start duplicate page loads
            // while this one is in flight; its answer, its failure or onStop clears it.
            mIsListLoading = true;
            getHistoryItems(totalItemCount, 20);
        }
    }

    public void onEvent(HistoryListChangedEvent event)
    {
        // The event's row number indexes the adapter directly, so it must fall within the rows
        // currently loaded.
        History history = mAdapter.getItem(event.getRowNumber());
        history.Rating = event.getRating();

        mAdapter.notifyDataSetChanged();
    }

    public void getHistory()
    {
        // The adapter is null before onActivityCreated, and a non-empty adapter means data is
        // already shown, so returning to the screen does not refetch.
        if (mAdapter != null && mAdapter.getCount() == 0)
        {
            mProgress.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);

            getHistoryItems(0, 20);
        }
    }

    private void getHistoryItems(int skip, int top)
    {
        ApiSingleton.getInstance(getActivity())
                .getRideHistory(VOLLEY_TAG,
                                skip,
                                top,
                                "RequestDate%20desc",
                                new Listener.ISuccess<History[]>()
                                {
                                    @Override
                                    public void onSuccess(History[] response)
                                    {
                                        // A short page marks the end of the history; for example,
                                        // 13 rows returned means no page after it, so no further
                                        // scroll requests are made.
                                        if (response == null || response.length < 20)
                                        {
                                            mLoadMoreItems = false;
                                        }

                                        mProgress.setVisibility(View.GONE);
                                        mLayout.setVisibility(View.VISIBLE);

                                        mIsListLoading = false;

                                        // Rows are appended after the existing ones, which is why
                                        // passing the current count as skip keeps pages
                                        // contiguous.
                                        mAdapter.addItems(response);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                },
                                new Listener.IError<Object>()
                                {
                                    @Override
                                    public void onError(Object response)
                                    {
                                        mProgress.setVisibility(View.GONE);
                                        mLayout.setVisibility(View.VISIBLE);
                                        // Clearing the flag on failure lets the next user scroll
                                        // near the end retry the same page.
                                        mIsListLoading = false;

                                        ActionDialog dialog = new ActionDialog();
                                        dialog.show(getActivity()
                                                            .getSupportFragmentManager(),
                                                    "dialog_action");
                                    }
                                });
    }

}
