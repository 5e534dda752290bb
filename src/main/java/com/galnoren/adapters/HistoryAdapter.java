/*
 * Adapts a growing list of History records to row_history views, appending each page given to
 * addItems and reusing rows passed back by the list.
 */
package com.galnoren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.library.helpers.Util;
import com.galnoren.models.History;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.format.DateTimeFormat;

/**
 * Rows of the ride history: date, pickup address, rating, and whether the ride was canceled.
 */
public class HistoryAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<History> mItems = new ArrayList<>();

    public HistoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null page adds nothing.
     */
    public void addItems(History[] items) {
        // Does not notify observers; the list shows new rows once the caller calls
        // notifyDataSetChanged.
        if (items != null) {
            Collections.addAll(mItems, items);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public History getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; since items are only appended, a row keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every field below is set on each call so no value
        // from its earlier item remains.
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.row_history, parent, false);
        History history = getItem(position);

        ((TextView) row.findViewById(R.id.text_date)).setText(history.RequestDate != null
                ? Util.getLocaleDate(history.RequestDate, DateTimeFormat.mediumDateTime()) : "");
        ((TextView) row.findViewById(R.id.text_address)).setText(history.PickupAddress);
        ((RatingBar) row.findViewById(R.id.rating)).setRating(history.Rating != null ? history.Rating.floatValue() : 0f);
        // A null date shows empty, a null rating shows zero stars, and a null IsCanceled counts as
        // not canceled.
        boolean canceled = history.IsCanceled != null && history.IsCanceled;
        row.findViewById(R.id.text_canceled).setVisibility(canceled ? View.VISIBLE : View.GONE);
        return row;
    }
}
