// Replacement for the Tencent LBS search SDK: a place search reply.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class SearchResultObject extends BaseObject {
    public class SearchResultData {
        public String title;
        public String address;
        public Location location;
    }

    public List<SearchResultData> data;
}
