/*
 * Stand-in for the Lokalise SDK's resources wrapper (no registry here serves the SDK): it reads the app's
 * own Android resources in the locale that Lokalise.setLocale chose last.
 */
package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Resources;

public class LokaliseResources {
    private final Resources resources;

    public LokaliseResources(Context context) {
        resources = Lokalise.localized(context, Lokalise.current);
    }

    public String getString(int id) {
        return resources.getString(id);
    }
}
