// Stand-in for the retired Google Drive Android API's SortableField: the metadata field the app sorts on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Date;

public final class SortableField {
    public static final SortableField MODIFIED_DATE = new SortableField();

    private SortableField() {
    }

    Date valueOf(Metadata metadata) {
        return metadata.getModifiedDate();
    }
}
