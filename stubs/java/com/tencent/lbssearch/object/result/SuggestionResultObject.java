// Replacement for the Tencent LBS search SDK: a keyword suggestion reply.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class SuggestionResultObject extends BaseObject {
    public static class SuggestionData {
        public String title;
        public String address;
        public Location location;
    }

    public List<SuggestionData> data;
}
