// Stand-in for the retired Google Drive Android API's SortOrder: the order of a Query's results.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SortOrder {
    private final List<SortableField> descending;

    private SortOrder(List<SortableField> descending) {
        this.descending = descending;
    }

    Comparator<Metadata> comparator() {
        return new Comparator<Metadata>() {
            @Override
            public int compare(Metadata a, Metadata b) {
                for (SortableField field : descending) {
                    int order = field.valueOf(b).compareTo(field.valueOf(a));
                    if (order != 0) return order;
                }
                return 0;
            }
        };
    }

    /**
     * Only descending keys can be added here; the real SortOrder.Builder also offers
     * addSortAscending.
     */
    public static class Builder {
        private final List<SortableField> descending = new ArrayList<>();

        public Builder addSortDescending(SortableField field) {
            descending.add(field);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(descending);
        }
    }
}
