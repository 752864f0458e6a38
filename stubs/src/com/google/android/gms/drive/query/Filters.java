// Stand-in for the retired Google Drive Android API's Filters: makes the equality conditions the app uses.
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    public static Filter eq(SearchableField field, String value) {
        return new Filter(field, value);
    }

    public static Filter eq(SearchableField field, boolean value) {
        return new Filter(field, value);
    }
}
