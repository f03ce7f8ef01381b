/*
 * Asks the server to register an AES key by sending it inside an RSA-encrypted form field. The
 * four getKey overloads do the same work for different host screens. Each one puts the key and a
 * time string from TimeUtils into a map and turns the map into JSON. It encrypts that JSON with
 * the RSA public key stored under "keyRsa" and Base64-encodes the result. It then adds fixed app
 * fields and a stored token pair, and posts everything through the host's getData under
 * TagConfig.TAG_MY_KEY, which lets the host pick out the reply. The "keyRsa", "verRsa", "token"
 * and "tokenValues" values must already be saved in SharedUtil before any overload is called.
 */
package com.solvenex.worker.utils;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseFragment;
import com.solvenex.worker.base.BaseWelcomeActivity;
import com.solvenex.worker.base.BaseWindowActivity;
import com.solvenex.worker.config.TagConfig;

import java.util.HashMap;
import java.util.Map;

public class GetKetUtils {
    /**
     * 获得 密钥
     */
    public static void getKey(BaseActivity activity, String careteAesKey) {
        String createAes = "https://serv.sample-host.example/app/main/createAesKey";
        String timeDate = TimeUtils.TimeData();
        TCParameters createKey = new TCParameters();

        try {
            // The map carries only the AES key and the time string, and its JSON text is what gets
            // encrypted.
            Map map = new HashMap<>();
            map.put("key", careteAesKey);
            map.put("time", timeDate);
            // The JSON text is encoded with the platform's default charset before RSA encryption,
            // using the public key text saved under "keyRsa".
            byte[] encryptByte = RSAUtils.encryptByPublicKey(JSONObject.toJSONString(map).getBytes(),
                    SharedUtil.getString(activity, "keyRsa"));//rsa加密后的内容
            // The ciphertext is binary, so it is turned into Base64 text before it goes into a
            // form field.
            String finalKey = Base64.encode(encryptByte);
            createKey.add("verRsa", SharedUtil.getString(activity, "verRsa"));
            createKey.add("rsa", finalKey);
            createKey.add("verApp", "1.0");
            createKey.add("app", "com.example.worker");
            createKey.add("platform", "Android");
            // Both the parameter name and its value come from storage: the name is the value saved
            // under "token", and the value is the one saved under "tokenValues".
            createKey.add(SharedUtil.getString(activity, "token"), SharedUtil.getString(activity, "tokenValues"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is sent outside the try block, so it goes out even when building failed. If
        // encryption throws, none of the add calls have run yet, and the POST carries an empty
        // parameter set.
        activity.getData(TagConfig.TAG_MY_KEY, createAes, createKey, "POST");
    }

    /**
     * 获得 密钥
     */
    public static void getKey(BaseWindowActivity activity, String careteAesKey) {
        // This overload follows the same steps as the BaseActivity version, for a
        // BaseWindowActivity host.
        String createAes = "https://serv.sample-host.example/app/main/createAesKey";
        String timeDate = TimeUtils.TimeData();
        TCParameters createKey = new TCParameters();

        try {
            Map map = new HashMap<>();
            map.put("key", careteAesKey);
            map.put("time", timeDate);
            byte[] encryptByte = RSAUtils.encryptByPublicKey(JSONObject.toJSONString(map).getBytes(),
                    SharedUtil.getString(activity, "keyRsa"));//rsa加密后的内容
            String finalKey = Base64.encode(encryptByte);
            createKey.add("verRsa", SharedUtil.getString(activity, "verRsa"));
            createKey.add("rsa", finalKey);
            createKey.add("verApp", "1.0");
            createKey.add("app", "com.example.worker");
            createKey.add("platform", "Android");
            createKey.add(SharedUtil.getString(activity, "token"), SharedUtil.getString(activity, "tokenValues"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.getData(TagConfig.TAG_MY_KEY, createAes, createKey, "POST");
    }


    /**
     * 获得 密钥
     */
    public static void getKey(BaseWelcomeActivity activity, String careteAesKey) {
        // This overload follows the same steps for a BaseWelcomeActivity host.
        String createAes = "https://serv.sample-host.example/app/main/createAesKey";
        String timeDate = TimeUtils.TimeData();
        TCParameters createKey = new TCParameters();

        try {
            Map map = new HashMap<>();
            map.put("key", careteAesKey);
            map.put("time", timeDate);
            byte[] encryptByte = RSAUtils.encryptByPublicKey(JSONObject.toJSONString(map).getBytes(),
                    SharedUtil.getString(activity, "keyRsa"));//rsa加密后的内容
            String finalKey = Base64.encode(encryptByte);
            createKey.add("verRsa", SharedUtil.getString(activity, "verRsa"));
            createKey.add("rsa", finalKey);
            createKey.add("verApp", "1.0");
            createKey.add("app", "com.example.worker");
            createKey.add("platform", "Android");
            createKey.add(SharedUtil.getString(activity, "token"), SharedUtil.getString(activity, "tokenValues"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.getData(TagConfig.TAG_MY_KEY, createAes, createKey, "POST");
    }


    /**
     * 获得 密钥
     */
    public static void getKey(BaseFragment fragment, String careteAesKey) {
        // This overload follows the same steps for a fragment host.
        String createAes = "https://serv.sample-host.example/app/main/createAesKey";
        String timeDate = TimeUtils.TimeData();
        TCParameters createKey = new TCParameters();

        try {
            Map map = new HashMap<>();
            map.put("key", careteAesKey);
            map.put("time", timeDate);
            byte[] encryptByte = RSAUtils.encryptByPublicKey(JSONObject.toJSONString(map).getBytes(),
                    SharedUtil.getString(fragment.mContext, "keyRsa"));//rsa加密后的内容
            String finalKey = Base64.encode(encryptByte);
            createKey.add("verRsa", SharedUtil.getString(fragment.mContext, "verRsa"));
            createKey.add("rsa", finalKey);
            createKey.add("verApp", "1.0");
            createKey.add("app", "com.example.worker");
            createKey.add("platform", "Android");
            createKey.add(SharedUtil.getString(fragment.mContext, "token"),
                    SharedUtil.getString(fragment.mContext, "tokenValues"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getData(TagConfig.TAG_MY_KEY, createAes, createKey, "POST");
    }
}
