// Replacement for the Tencent LBS search SDK: a reverse-geocoding reply.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
    public static class AdInfo {
        public String city;
        public String adcode;
    }

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info = new AdInfo();
    }

    public ReverseAddressResult result = new ReverseAddressResult();
}
