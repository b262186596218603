/*
 * A process-wide singleton that keeps the application context from whatever context is passed to
 * Init. Keeping that context means a passed activity is not held here.
 */
package com.norribex.tool;

import android.content.Context;

/** Keeps the application context. */
public class MeterBoxPorConfig {

    private static final MeterBoxPorConfig instance = new MeterBoxPorConfig();
    private Context context;

    public static MeterBoxPorConfig getInstance() {
        return instance;
    }

    public void Init(Context context) {
        this.context = context.getApplicationContext();
    }
}
