// Stand-in for the retired Google Drive Android API's Query: all its filters must match; results
// come in its sort order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** Stand-in plumbing for DriveFolder.queryChildren: the matching items, sorted. */
    public List<Metadata> select(List<Metadata> items) {
        List<Metadata> selected = new ArrayList<>();
        for (Metadata item : items) {
            boolean matches = true;
            for (Filter filter : filters) matches &= filter.matches(item);
            if (matches) selected.add(item);
        }
        if (sortOrder != null) Collections.sort(selected, sortOrder.comparator());
        return selected;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
