/*
 * Once the activity exists, requests favourite drivers for the "location" argument, keeps the
 * result array, and fills a simple list with one formatted row per driver. A tap sends the
 * driver's id to the parent fragment's onActivityResult and dismisses that parent, which must be a
 * DialogFragment.
 */
package com.galnoren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galnoren.R;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Location;
import com.galnoren.models.FavoriteDriver;
import com.galnoren.sinlgetons.ApiSingleton;

import java.util.UUID;

/**
 * Lists the favourite drivers that are available near the pickup; a tap hands the driver's id back
 * to the parent MyDriverDialog.
 */
public class MyDriverFragment extends ListFragment {

    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    /**
     * Empty until the answer arrives; afterwards the list rows are built from this array, so
     * positions line up with it.
     */
    private FavoriteDriver[] mDrivers = new FavoriteDriver[0];

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Location location = getArguments().getParcelable("location");
        ApiSingleton.getInstance(getActivity()).getFavoriteDrivers(VOLLEY_TAG, location, 0, 20, "Distance", true, new Listener.ISuccess<FavoriteDriver[]>() {
            @Override
            public void onSuccess(FavoriteDriver[] response) {
                mDrivers = response;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                for (FavoriteDriver driver : mDrivers) {
                    // The distance is rounded to the nearest whole number, e.g. 3.5 becomes 4 and
                    // 3.4 becomes 3.
                    adapter.add(getString(R.string.my_driver_row, driver.DriverName, Math.round(driver.Distance)));
                }
                setListAdapter(adapter);
            }
        }, new Listener.IError<Void>() {
            @Override
            public void onError(Void response) {
                // On error no adapter is set, so there is nothing to tap.
                Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        // The position matches the array index because rows were added in array order.
        data.putExtra("driver_id", mDrivers[position].DriverId);
        // A parent fragment must exist; its onActivityResult receives the id before the dialog is
        // dismissed.
        getParentFragment().onActivityResult(2015, 2016, data);
        ((DialogFragment) getParentFragment()).dismiss();
    }
}
