// Stand-in for Google Play services (Places): GeoDataApi asks the place-autocomplete web service at the address that the
// manifest's meta-data com.google.android.geo.API_URI names.
package com.google.android.gms.location.places;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoData GeoDataApi = new GeoData();

    private Places() {
    }

    public static final class GeoData {
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client, final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<AutocompletePredictionBuffer>() {
                @Override
                public AutocompletePredictionBuffer await() {
                    ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
                    try {
                        ApplicationInfo info = client.getContext().getPackageManager().getApplicationInfo(client.getContext().getPackageName(), PackageManager.GET_META_DATA);
                        // The filter is never read and the bounds only give their centre point as
                        // the location parameter, whereas Play services uses the requested place
                        // type and the bounds themselves to shape the results.
                        String url = info.metaData.getString("com.google.android.geo.API_URI") + "/maps/api/place/autocomplete/json?input=" + Uri.encode(query)
                                + "&location=" + (bounds.southwest.latitude + bounds.northeast.latitude) / 2 + "," + (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                body.write(buffer, 0, n);
                            }
                        }
                        JSONArray array = new JSONObject(body.toString("UTF-8")).getJSONArray("predictions");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject prediction = array.getJSONObject(i);
                            predictions.add(new AutocompletePrediction(prediction.getString("description"), prediction.getString("place_id")));
                        }
                        return new AutocompletePredictionBuffer(new Status(0), predictions);
                    } catch (Exception e) {
                        return new AutocompletePredictionBuffer(new Status(7), predictions);
                    }
                }
            };
        }
    }
}
