/*
 * Builds once, lazily, a list of countries from PhoneMapping's entries in their iteration order,
 * looking up each entry's name and flag resources by field name, and appends the shared "other"
 * entry last. ChooseCountryDialog indexes this same list both for its labels and for the chosen
 * item.
 */
package com.galnoren.adapters;

import com.galnoren.R;
import com.galnoren.library.singletons.PhoneMapping;
import com.galnoren.models.Country;

import java.util.ArrayList;
import java.util.Map;

/**
 * The countries of PhoneMapping, each with its name (R.string.country_<iso>) and flag
 * (R.drawable.flag_<iso>), and last the "other" entry for numbers typed with their own code.
 */
public class CountryArrayList extends ArrayList<Country> {
    private static CountryArrayList mInstance;
    private static final Object mLock = new Object();
    /**
     * Code "+" and flag 0, meaning no flag drawable; getOtherCountry returns this same object.
     */
    private final Country mOtherCountry = new Country("other", "+", R.string.other, 0);

    private CountryArrayList() {
        for (Map.Entry<String, String> entry : PhoneMapping.getInstance().entrySet()) {
            try {
                // Reflection on the generated R classes: a key k needs both R.string.country_k and
                // R.drawable.flag_k, or construction fails with IllegalStateException.
                int name = R.string.class.getField("country_" + entry.getKey()).getInt(null);
                int flag = R.drawable.class.getField("flag_" + entry.getKey()).getInt(null);
                add(new Country(entry.getKey(), entry.getValue(), name, flag));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No name or flag for country " + entry.getKey(), e);
            }
        }
        add(mOtherCountry);
    }

    public static synchronized CountryArrayList getInstance() {
        // The method lock and mLock both guard the single creation.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new CountryArrayList();
            }
            return mInstance;
        }
    }

    public Country getOtherCountry() {
        return mOtherCountry;
    }
}
