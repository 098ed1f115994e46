/*
 * Holds app-wide state in static fields and saves login data as Java-serialized files in the app's
 * private storage. updateLoginUserInfo writes the user info map and the token as two separate
 * files, and clearAllData deletes both. readSerializeData reads them back and returns null once
 * they are gone.
 */
package com.dalnoren.redpacket.data;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state, and the login data stored in the app's files.
 */
public class Global {
    /**
     * Both keys are used as file names in the app's files directory.
     */
    public static final String TOKEN_KEY = "com_dalnoren_redpacket_token";
    public static final String USERINFO_KEY = "com_dalnoren_redpacket_userinfo";

    public static Map<String, String> H5Map;
    public static Map<String, Object> USERINFOMAP;
    public static int screenWidth;
    public static int screenHeight;
    public static int mSystemMsgNum;
    public static String IMEI;
    public static String MODEL;
    public static LatLng LATLNG;
    public static String locationAddress;
    public static String locationCityAdcode;

    /**
     * 登录信息：把 token、openid、unionid 放回用户信息并保存
     */
    public static void updateLoginUserInfo(Context context, String accessToken, String openid, String unionid) {
        if (USERINFOMAP == null) {
            USERINFOMAP = new HashMap<>();
        }
        USERINFOMAP.put("access_token", accessToken);
        USERINFOMAP.put("openid", openid);
        USERINFOMAP.put("unionid", unionid);
        // A HashMap copy is written because the field is typed as Map, which is not Serializable;
        // every value in it must be serializable too, or the write fails and is only logged.
        writeSerializeData(context, USERINFO_KEY, new HashMap<>(USERINFOMAP));
        writeSerializeData(context, TOKEN_KEY, accessToken);
    }

    /**
     * 退出登录：删除保存的数据
     */
    public static void clearAllData(Context context) {
        USERINFOMAP = null;
        context.deleteFile(USERINFO_KEY);
        context.deleteFile(TOKEN_KEY);
    }

    public static void writeSerializeData(Context context, String key, Serializable data) {
        // MODE_PRIVATE replaces any file with the same name; an error is printed and dropped, so
        // the caller never learns that a write failed.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** What was stored under key, or null. */
    public static Object readSerializeData(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dipTopx(Context context, int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dip at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
