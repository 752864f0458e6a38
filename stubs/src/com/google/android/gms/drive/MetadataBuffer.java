// Stand-in for the retired Google Drive Android API's MetadataBuffer: the metadata a query found.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    /** Nothing is held behind the list, so there is nothing to free. */
    public void release() {
    }
}
