/*
 * Holds static helpers that check and reshape user input, mainly phone numbers, passwords and ID
 * card numbers, along with a few Android lookups. The phone checks build on each other: isMobileNO
 * calls checkphone, and both checkphone(String) and isPhoneNumber first pass their input through
 * formatNumber, which strips a country prefix and separators before matching. The class keeps no
 * state besides two constants. Several methods catch exceptions and return an empty string, false
 * or 0 instead of throwing.
 */
package com.solvenex.worker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.regex.Pattern;

public class StringUtil {
    // 86400000为一天的毫秒数
    static final long MILLIS_ONE_DAY = 86400000;
    // 一周的毫秒数
    static final long MILLIS_ONE_WEEK = MILLIS_ONE_DAY * 7;

    /**
     * 根据身份证来获取出性别
     *
     * @param iDNumber
     * @return
     */
    public static String getSex(String iDNumber) {
        String result = "";
        // Any other length skips the sex-code lookup and returns an empty string.
        if (iDNumber.length() == 15 || iDNumber.length() == 18) {
            // The sex code decides: the 17th character of an 18-character card, the last of a
            // 15-character one. "x" or "e" counts as male. Any other character must be a digit, or
            // parseInt throws. For example, a sex code of 4 gives 4 % 2 = 0, which is female.
            int at = iDNumber.length() == 18 ? 16 : 14;
            String last_id = iDNumber.substring(at, at + 1);
            if (last_id.trim().toLowerCase().equals("x") || last_id.trim().toLowerCase().equals("e")) {
                result = "性别：男";
            } else {
                // 性别代码为偶数是女性，奇数为男性
                int sex = Integer.parseInt(last_id) % 2;
                result = sex == 0 ? "性别：女" : "性别：男";
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 将yyyyMMdd格式的日期转换为yyyy-MM-dd
     *
     * @param str
     * @return
     */
    public static String getBirthday(String str) {
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMdd"); // 输入的日期格式
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd"); // 要转换的日期格式
        String sfstr = "";
        try {
            // The input is parsed as an eight-digit yyyyMMdd value and printed again with dashes.
            // On a parse failure the exception is printed and the empty string is returned.
            sfstr = sf2.format(sf1.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sfstr;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 是否为手机号
     *
     * @param number
     * @return
     */
    public static boolean isMobileNO(String number) {
        // A mobile number here is whatever checkphone(String) accepts once formatNumber has
        // cleaned the input.
        return checkphone(number);
    }

    /**
     * 密码验证
     *
     * @param pwd
     * @return
     */
    public static boolean isPwd(String pwd) {
        // Passwords go through checkUpdatePwd (6 to 16 characters with a letter and a digit), not
        // checkPassword.
        return StringUtil.checkUpdatePwd(pwd);
    }

    /**
     * 截取后11位号码
     *
     * @param number
     * @return
     */
    public static String get11Number(String number) {
        try {
            if (!TextUtils.isEmpty(number)) {
                // Trimmed input keeps only its last 11 characters. For example, the 13-character
                // "8613800138000" gives a start index of 2 and becomes "13800138000". Null or
                // empty input comes back unchanged.
                number = number.trim();
                if (!TextUtils.isEmpty(number)) {
                    if (number.length() > 11) {
                        int startIndex = number.length() - 11;
                        number = number.substring(startIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 是否含有区号
     *
     * @param number
     * @return
     */
    public static boolean isHaveArea(String number) {
        String tempNumber = number.replaceAll("[//d]", "");
        // Returns true only when the string has at least five characters, checkphone rejects it,
        // and it starts with "0".
        if (tempNumber.length() >= 5) {
            // 判断是否为手机号
            if (!isMobileNO(tempNumber)) {
                // 判断是否以0开头
                if (tempNumber.startsWith("0")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String formatNumber(String number) {
        try {
            if (!TextUtils.isEmpty(number)) {
                // The bare "86" prefix is stripped before the three-character forms are checked,
                // so an input starting with "+86" or "086" is unchanged by this first step. For
                // example, "+86 138-0013-8000" loses "+86" and then its spaces and dashes, giving
                // "13800138000". Null input becomes "".
                if (number.startsWith("86")) {
                    number = number.substring(2);
                }
                if (number.startsWith("+86") || number.startsWith("086")) {
                    number = number.substring(3);
                }
            } else {
                number = "";
            }
            number = number.replaceAll(" ", "");
            number = number.replaceAll("-", "");
            number = number.replaceAll("_", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 判断是否是数字(false:不是数字 true:是数字)
     *
     * @param matcherStr
     * @return
     */
    public static boolean isNumeric(String matcherStr) {
        // matches() needs the whole string to be digits. Because of the *, an empty string also
        // returns true, while signs or decimal points make it return false.
        return Pattern.compile("[0-9]*").matcher(matcherStr).matches();
    }

    /**
     * 获取资源文件字符串
     *
     * @param context
     * @param resId
     * @return
     */
    public static String getResourcesString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 密码验证 6~18位字母或数字
     *
     * @param password
     * @return
     */
    public static boolean checkPassword(String password) {
        // Only ASCII letters and digits are allowed, 6 to 18 of them. For example, "abc123" passes
        // and "abc-123" fails.
        String reg = "^[a-zA-Z0-9]{6,18}$";
        int len = password.length();
        if (len >= 6 && len <= 18 && password.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkphone(String phoneNumber) {
        String temp = formatNumber(phoneNumber);
        // After formatNumber, the text must be 11 characters long: a 1, then one character from
        // the bracket class, then nine digits.
        String reg = "^1[3,4,5,6,7,8][0-9]{9}$";
        if (!TextUtils.isEmpty(temp) && temp.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 产生一个最大为max的随机数
     *
     * @param min
     * @param max
     * @return
     */
    public static int getRandomNum(int min, int max) {
        Random random = new Random();
        // For example, with min 1 and max 10, nextInt(10) gives 0 to 9, the modulo by 10 leaves
        // that unchanged, and adding 1 gives 1 to 10.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    /**
     * 字符顺序
     *
     * @param str
     * @return
     */
    private static boolean isOrder(String str) {
        boolean result = false;
        String orderStr = "";
        // Builds the printable ASCII run from '!' (33) to '~' (126). A digit string counts as
        // ordered only if it appears as a contiguous run in it, so "3456" passes but "3546" and
        // "6543" don't. An empty string returns true, and any non-digit string returns false.
        for (int i = 33; i < 127; i++) {
            orderStr += Character.toChars(i)[0];
        }
        if (TextUtils.isEmpty(str) || str.matches("(\\d)+")) {
            result = orderStr.contains(str);
        }
        return result;
    }

    /**
     * 多个相同数字
     *
     * @param str
     * @return
     */
    private static boolean isSame(String str) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(str)) {
                // Repeats the first character as many times as the length, so "7777" becomes the
                // pattern "7{4}" and matches.
                String regex = str.substring(0, 1) + "{" + str.length() + "}";
                result = str.matches(regex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否为电话号码
     *
     * @param num
     * @return
     */
    public static boolean isPhoneNumber(String num) {
        boolean result = true;
        if (!TextUtils.isEmpty(num) && num.length() >= 3 && num.length() <= 20) {
            num = formatNumber(num);
            // && binds tighter than ||, so a number is rejected when it formats to empty, or when
            // it is not an 11-digit mobile and also an ordered run or one repeated character. For
            // example, "123456" is rejected, while "13800138000" and "01012345678" are accepted.
            if (TextUtils.isEmpty(num) || (!num.startsWith("1") || num.length() != 11 || !isMobileNO(num))
                    && (isOrder(num) || isSame(num))) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 验证电话号码输入的是否正确
     *
     * @param phoneNumber
     * @param context
     * @return
     */
    public static boolean checkphone(String phoneNumber, Context context) {
        boolean flag = false;
        // Unlike checkphone(String), this matches the raw input with no formatNumber step, uses a
        // bracket class without 6, and shows a toast saying why the number failed.
        String reg = "^1[3,4,5,7,8][0-9]{9}$";
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.matches(reg)) {
            flag = true;
        } else if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches(reg)) {
            Toast.makeText(context, "输入的手机号有误", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    public static boolean checkUpdatePwd(String pwd) {
        //验证区间为6~16位，且不能是纯数字或字母。
        String reg = "^(?![^a-zA-Z]+$)(?!\\D+$).{6,16}$";
        int len = pwd.length();
        if (len >= 6 && len <= 16 && pwd.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为中文
     *
     * @param string
     * @param context
     * @return
     */
    public static boolean validatorChinese(String string, Context context) {
        boolean flag = false;
        if (!TextUtils.isEmpty(string)) {
            // matches() applies the pattern to the whole string, so every character must lie
            // between U+4E00 and U+9FA5. Null or empty input returns false at the guard above.
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]*$");
            p.matcher(string);
            if (p.matcher(string).matches()) {
                flag = true;
            }
        }
        return flag;
    }

    /*
     * 获取卡号最后4位
     */
    public static String subCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.length() == 0) {
            return "";
        } else {
            // A number with one to three characters makes the begin index negative, so substring
            // throws.
            return cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
        }
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Activity context) {
        // Stays 0 when the package manager can't find this app's own package.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * String字符串转换unicode
     *
     * @param string 字符串
     * @return unicode表示的字符串
     */
    public static String string2Unicode(String string) {
        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            unicode.append("\\u" + String.format("%04x", (int) c));
            Log.i("111111111", "\\u\\u");
        }
        return unicode.toString();

    }


    //中文转unicode
    public static String chinaToUnicode(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            int chr = str.charAt(i);
            if (chr >= 19968 && chr <= 171941) {//汉字起始码位及以上的字符
                result += "\\u" + Integer.toHexString(chr);
            } else {
                result += str.charAt(i);
            }
        }
        return result;
    }


    /**
     * 身份证 校验
     *
     * @return
     */
    public static boolean isIDCard(String idCard) {
        // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X. A lowercase x
        // fails.
        String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
        return Pattern.matches(REGEX_ID_CARD, idCard);
    }
}
