// Replacement for the Tencent LBS search SDK (a web service that can't be reached here). It
// searches a small table of places in Shanghai and Beijing: nearby within r metres, keyword
// suggestions, and reverse geocoding to the nearest place. Replies come on the main thread.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TencentSearch {
    /** title, address, category, city, adcode, lat, lng */
    static final String[][] PLACES = {
            {"人民广场", "上海市黄浦区人民大道", "旅游景点", "上海市", "310101", "31.2304", "121.4737"},
            {"南京路步行街", "上海市黄浦区南京东路", "购物", "上海市", "310101", "31.2355", "121.4800"},
            {"豫园", "上海市黄浦区安仁街218号", "旅游景点", "上海市", "310101", "31.2272", "121.4921"},
            {"小杨生煎", "上海市黄浦区黄河路90号", "美食", "上海市", "310101", "31.2365", "121.4712"},
            {"大光明电影院", "上海市黄浦区南京西路216号", "娱乐休闲", "上海市", "310101", "31.2338", "121.4686"},
            {"上海国际饭店", "上海市黄浦区南京西路170号", "酒店宾馆", "上海市", "310101", "31.2342", "121.4697"},
            {"瑞金医院", "上海市黄浦区瑞金二路197号", "医疗保健", "上海市", "310101", "31.2118", "121.4684"},
            {"静安寺", "上海市静安区南京西路1686号", "旅游景点", "上海市", "310106", "31.2236", "121.4453"},
            {"静安小区", "上海市静安区华山路", "房产小区", "上海市", "310106", "31.2210", "121.4420"},
            {"天安门", "北京市东城区长安街", "旅游景点", "北京市", "110101", "39.9087", "116.3975"},
            {"王府井百货", "北京市东城区王府井大街255号", "购物", "北京市", "110101", "39.9149", "116.4110"},
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored, since no request is sent; every answer comes from PLACES.
     */
    public TencentSearch(Context context) {
    }

    /** Metres between two points (haversine on a sphere of the earth's mean radius). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double distance(String[] place, Location point) {
        return distance(Double.parseDouble(place[5]), Double.parseDouble(place[6]), point.lat, point.lng);
    }

    private static Location location(String[] place) {
        return new Location(Float.parseFloat(place[5]), Float.parseFloat(place[6]));
    }

    private static boolean matches(String[] place, String keyword) {
        return keyword == null || place[0].contains(keyword) || place[1].contains(keyword) || place[3].contains(keyword);
    }

    /**
     * Searches only the fixed PLACES table, not the web service, so just these eleven places can
     * ever be found; results are cut to pageSize after the optional distance sort.
     */
    public void search(SearchParam param, HttpResponseListener listener) {
        final Location point = param.boundary.point;
        List<String[]> found = new ArrayList<>();
        for (String[] place : PLACES) {
            if (distance(place, point) <= param.boundary.r && matches(place, param.keyword)
                    && (param.filter == null || param.filter.contains(place[2]))) {
                found.add(place);
            }
        }
        if (param.orderby) {
            Collections.sort(found, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return Double.compare(distance(a, point), distance(b, point));
                }
            });
        }
        SearchResultObject result = new SearchResultObject();
        result.data = new ArrayList<>();
        for (String[] place : found.subList(0, Math.min(param.pageSize, found.size()))) {
            SearchResultObject.SearchResultData data = result.new SearchResultData();
            data.title = place[0];
            data.address = place[1];
            data.location = location(place);
            result.data.add(data);
        }
        reply(listener, result);
    }

    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        SuggestionResultObject result = new SuggestionResultObject();
        result.data = new ArrayList<>();
        for (String[] place : PLACES) {
            if (matches(place, param.keyword)) {
                SuggestionResultObject.SuggestionData data = new SuggestionResultObject.SuggestionData();
                data.title = place[0];
                data.address = place[1];
                data.location = location(place);
                result.data.add(data);
            }
        }
        reply(listener, result);
    }

    /**
     * Gives the nearest table row however far away the point is, so a point outside both cities
     * still gets a Shanghai or Beijing address.
     */
    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        String[] nearest = PLACES[0];
        for (String[] place : PLACES) {
            if (distance(place, param.location) < distance(nearest, param.location)) {
                nearest = place;
            }
        }
        Geo2AddressResultObject result = new Geo2AddressResultObject();
        result.result.address = nearest[1];
        result.result.ad_info.city = nearest[3];
        result.result.ad_info.adcode = nearest[4];
        reply(listener, result);
    }

    /**
     * Every reply goes to onSuccess with status code 0 on a later main-looper turn, and onFailure
     * is never called, unlike the service, whose errors reach onFailure.
     */
    private void reply(final HttpResponseListener listener, final BaseObject result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(0, result);
            }
        });
    }
}
