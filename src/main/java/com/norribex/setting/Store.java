/*
 * Changes the locale of the context's resources in place, so strings loaded from them afterwards
 * use the given language code.
 */
package com.norribex.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Store {

    /** Applies the language to the context's resources. */
    public static void setLanguageLocal(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The code is used as a bare language, such as "en", with no country part set.
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
