// Stand-in for the retired Google Drive Android API's SearchableField: the metadata fields the app filters on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class SearchableField {
    public static final SearchableField TITLE = new SearchableField();
    public static final SearchableField TRASHED = new SearchableField();

    private SearchableField() {
    }

    /** The local Drive has no trash (deleting removes), so nothing is trashed. */
    Object valueOf(Metadata metadata) {
        return this == TITLE ? metadata.getTitle() : Boolean.FALSE;
    }
}
