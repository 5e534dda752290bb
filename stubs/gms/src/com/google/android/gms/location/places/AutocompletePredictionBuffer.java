// Stand-in for Google Play services (AutocompletePredictionBuffer): the suggestions of one query and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;

public final class AutocompletePredictionBuffer implements Iterable<AutocompletePrediction> {
    private final Status mStatus;
    private final ArrayList<AutocompletePrediction> mPredictions;

    public AutocompletePredictionBuffer(Status status, ArrayList<AutocompletePrediction> predictions) {
        mStatus = status;
        mPredictions = predictions;
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return mPredictions.iterator();
    }

    /**
     * Does nothing here; Play services frees the buffer's data on release.
     */
    public void release() {
    }
}
