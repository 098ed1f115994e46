// Replacement for the Tencent LBS search SDK: a keyword suggestion request.
package com.tencent.lbssearch.object.param;

public class SuggestionParam {
    public String keyword;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
