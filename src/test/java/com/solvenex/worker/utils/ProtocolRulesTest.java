package com.solvenex.worker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenex.worker.entity.KDEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The rules the app's protocol and forms rest on, checked against plain javax.crypto as the backend uses it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    private static byte[] jdkAes(int mode, String key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c.doFinal(in);
    }

    @Test
    public void aesRequestsAndRepliesMatchTheBackendsCipher() throws Exception {
        String key = RSAUtils.getUUID();
        String json = "{\"phone\":\"13800000000\",\"name\":\"张三\"}";
        String sent = Base64.encode(AESFive.encrypt(json, key));
        assertEquals(json, new String(jdkAes(Cipher.DECRYPT_MODE, key, java.util.Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8));
        assertArrayEquals(AESFive.encrypt(json, key), AESUtil.encrypt(json.getBytes(StandardCharsets.UTF_8), key));

        String reply = java.util.Base64.getEncoder().encodeToString(jdkAes(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8)));
        String text = new String(AESFive.decrypt(Base64.decode(reply), key), StandardCharsets.UTF_8);
        assertEquals(json, AESFive.filter("\u0000" + text + "\u0007\r\n"));
    }

    @Test
    public void rsaKeyExchangeDecryptsWithThePrivateKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        byte[] message = ("{\"key\":\"" + RSAUtils.getUUID() + "\",\"time\":\"" + TimeUtils.TimeData() + "\"}").repeat(3)
                .getBytes(StandardCharsets.UTF_8);
        byte[] sent = RSAUtils.encryptByPublicKey(message, java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < sent.length; i += 128) {
            out.write(c.doFinal(sent, i, 128));
        }
        assertArrayEquals(message, out.toByteArray());
    }

    @Test
    public void courierCompaniesSurviveThePrefsRoundTrip() {
        List<KDEntity> kd = new Gson().fromJson("[{\"id\":\"3\",\"name\":\"德邦物流\"},{\"id\":\"1\",\"name\":\"顺丰 \\\"速运\\\"\"}]",
                new TypeToken<List<KDEntity>>() { }.getType());
        List<KDEntity> back = new Gson().fromJson(kd.toString(), new TypeToken<ArrayList<KDEntity>>() { }.getType());
        assertEquals(2, back.size());
        assertEquals("3", back.get(0).getId());
        assertEquals("顺丰 \"速运\"", back.get(1).getName());
    }

    @Test
    public void formChecksAcceptAndRefuseWhatTheyShould() {
        assertTrue(StringUtil.checkphone("13812345678"));
        assertTrue(StringUtil.checkphone("+86 138-1234-5678"));
        assertFalse(StringUtil.checkphone("12812345678"));
        assertFalse(StringUtil.checkphone("1381234567"));
        assertTrue(StringUtil.checkPassword("abc123"));
        assertFalse(StringUtil.checkPassword("abc12"));
        assertFalse(StringUtil.checkPassword("abc 123"));
        assertTrue(StringUtil.isIDCard("11010119900307123X"));
        assertTrue(StringUtil.isIDCard("110101900307123"));
        assertFalse(StringUtil.isIDCard("11010119900307123x"));
        assertFalse(StringUtil.isIDCard("1101011990030712"));
        assertEquals("性别：男", StringUtil.getSex("110101199003071234"));
        assertEquals("性别：女", StringUtil.getSex("11010119900307124X"));
        assertEquals("性别：女", StringUtil.getSex("110101900307124"));
    }

    @Test
    public void unicodeEscapesHaveFourHexDigits() {
        assertEquals("\\u0061\\u0031\\u5f20", StringUtil.string2Unicode("a1张"));
    }
}
