// Stand-in for the retired Google Drive Android API's Filter: one condition of a Query.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class Filter {
    private final SearchableField field;
    private final Object value;

    Filter(SearchableField field, Object value) {
        this.field = field;
        this.value = value;
    }

    boolean matches(Metadata metadata) {
        return value.equals(field.valueOf(metadata));
    }
}
