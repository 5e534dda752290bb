// Stand-in for Google Play services (AutocompletePrediction): one suggested place.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String mFullText;
    private final String mPlaceId;

    public AutocompletePrediction(String fullText, String placeId) {
        mFullText = fullText;
        mPlaceId = placeId;
    }

    /**
     * The style is ignored here; Play services applies it to the matched text.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mFullText;
    }

    public String getPlaceId() {
        return mPlaceId;
    }
}
