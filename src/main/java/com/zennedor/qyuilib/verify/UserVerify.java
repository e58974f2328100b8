package com.zennedor.qyuilib.verify;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class UserVerify {

    /**
     * True when the whole input matches the regular expression; a null input never matches.
     */
    public static boolean VerifyText(String regex, String input) {
        if (input == null) {
            return false;
        }
        return Pattern.matches(regex, input);
    }
}
