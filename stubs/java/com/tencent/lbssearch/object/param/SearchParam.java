// Replacement for the Tencent LBS search SDK: a place search around a point.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

import java.util.Arrays;
import java.util.List;

public class SearchParam {
    public static class Nearby {
        public Location point;
        public int r = 1000;

        public Nearby point(Location point) {
            this.point = point;
            return this;
        }

        public Nearby r(int r) {
            this.r = r;
            return this;
        }
    }

    public String keyword;
    public int pageSize = 10;
    public boolean orderby;
    public Nearby boundary;
    public List<String> filter;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SearchParam orderby(boolean byDistance) {
        this.orderby = byDistance;
        return this;
    }

    public SearchParam boundary(Nearby boundary) {
        this.boundary = boundary;
        return this;
    }

    public SearchParam filter(String... categories) {
        this.filter = Arrays.asList(categories);
        return this;
    }
}
