/*
 * Static validators for form input. Each one builds a regular expression and passes it with the
 * text to exeRegStr, which requires the whole string to match.
 */
package com.torrivia.liu.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegularUtils {

    /**
     * 账户正则匹配
     */
    public static boolean isUser(String user) {
        String regex = "^[a-zA-Z0-9_]{6,16}$";
        return exeRegStr(regex, user);
    }

    /**
     * 密码 正则 匹配
     */
    public static boolean isPwd(String pwd) {
        String regex = "^[a-zA-Z0-9!@#$%^&*()_+]{6,16}$";
        return exeRegStr(regex, pwd);
    }

    /**
     * 手机号 固定号码正则 匹配
     */
    public static boolean isPhone(String phone) {
        // Landlines are 0, then 1 or 2, one digit, an optional dash and 8 digits (010-12345678),
        // or 0[3-9] plus two digits with 7 or 8 more. Mobiles are an optional 0 and 11 digits
        // starting 13x, 14[57], 15x or 18x (13812345678).
        String regex = "(^((0[1,2]{1}\\d{1}-?\\d{8})|(0[3-9]{1}\\d{2}-?\\d{7,8}))$)|(^0?(13[0-9]|15[0-35-9]|18[0-9]|14[57])[0-9]{8}$)";
        return exeRegStr(regex, phone);
    }

    /**
     * 电子邮箱地址 正则 匹配
     */
    public static boolean isEmail(String email) {
        String regex = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)([a-zA-Z0-9]{2,4})$";
        return exeRegStr(regex, email);
    }

    /**
     * 支付密码匹配
     */
    public static boolean isPayPsw(String payPwd) {
        String regex = "^[0-9]{6}$";
        return exeRegStr(regex, payPwd);
    }

    /**
     * 验证问题
     */
    public static boolean isQusAn(String ans) {
        // Length is measured on the trimmed text, but the pattern runs on the raw input, so
        // surrounding spaces also cause rejection.
        String str = TypeUtils.toString(ans).trim();
        int len = str.length();
        // Rejects any digit, any character besides Latin letters and CJK ideographs, and lengths
        // outside 2 to 18; e.g. 张三 passes and 张3 fails.
        if (exeRegStr("(?s).*([0-9]|[^0-9a-zA-Z\u4e00-\u9fa5]).*", ans) || !(len > 1 && len < 19)) {
            return false;
        }
        return true;
    }

    /**
     * 特殊字符判断
     */
    @SuppressWarnings("all")
    public static boolean specialChar(String str) {
        // True when the text contains none of the listed characters.
        return !exeRegStr("(?s).*[\\*,\\&,\\\\,\\/,\\?,\\@,\\!,\\#,\\$,\\%,\\^,\\(,\\),\\_,\\+,\\|,\\:,\\<,\\>,\\\"].*", str);
    }

    /**
     * <p>@MethodDesc:执行正则验证
     *
     * @return boolean
     * @Specific: regStr 正则字符串，forStr 验证字符串
     */
    public static boolean exeRegStr(String regStr, String forStr) {
        boolean issuc = false;
        // Null, blank or "null"-prefixed input is matched as TypeUtils.empty.
        forStr = TypeUtils.isEmpty(forStr) ? TypeUtils.empty : forStr;
        try {
            Pattern p = Pattern.compile(regStr);
            Matcher m = p.matcher(forStr);
            issuc = m.matches();
        } catch (Exception e) {
        }
        return issuc;
    }

}
