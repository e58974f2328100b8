package com.zennedor.qyuilib.verify;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class UserVerify {

    /**
     * True when the whole input matches the regular expression.
     */
    public static boolean VerifyText(String regex, String input) {
        // The regex must match the whole input, not just part of it, and it is compiled again on
        // every call.
        return Pattern.matches(regex, input);
    }
}
