/*
 * Supplies dropdown suggestions for the text typed into an autocomplete field. Its Filter asks
 * Places.GeoDataApi for predictions within the given bounds and filter, blocking on the worker
 * thread that Filter uses. It then swaps the list on the UI thread, and getCount and getItem read
 * that list. A disconnected client, a failed status or a null constraint gives no results. In that
 * case the adapter invalidates its view but keeps the old list.
 */
package com.galnoren.library.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the typed text from Places.GeoDataApi, biased to the given bounds.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private final GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * The list starts empty and is replaced whole in publishResults, never changed in place, so
     * the dropdown shows nothing until the first results arrive.
     */
    private List<String> mResultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public String getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the text is cleared, skips the query and gives a
                // count of 0.
                List<String> suggestions = constraint != null ? getAutocomplete(constraint) : null;
                if (suggestions != null) {
                    results.values = suggestions;
                    results.count = suggestions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero suggestions also take the else branch, so an empty answer keeps the
                // previous list but invalidates the view.
                if (results != null && results.count > 0) {
                    mResultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<String> getAutocomplete(CharSequence constraint) {
        // No query is sent unless the client is connected; the caller treats null as no results.
        if (!mGoogleApiClient.isConnected())
            return null;
        // This blocks for up to 60 seconds, which is allowed here because performFiltering runs on
        // a worker thread, not the UI thread.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            // The buffer must be released on every path: here on failure, and after it has been
            // read.
            buffer.release();
            return null;
        }
        List<String> suggestions = new ArrayList<>();
        for (AutocompletePrediction prediction : buffer) {
            // A null style gives plain text with no highlight spans.
            suggestions.add(prediction.getFullText(null).toString());
        }
        buffer.release();
        return suggestions;
    }
}
