package com.greedygame.android.util;

import com.greedygame.android.logging.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String utility methods
 */
public class StringUtils {

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }


    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isNullOrEmpty(String input) {
        return input == null || input.isEmpty();
    }


    public static String getTimestamp() {
        return System.currentTimeMillis()+"";
    }

    public static synchronized String capitalize(String s) {
        // Only the first char is uppercased; the rest stays as given.
        return isNullOrEmpty(s) ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }


    /**
     * Compute the MD5 value of the input string
     * @param input the string to hash
     * @return the 32 character hex digest, or null if the input is null or MD5 is unavailable
     */
    public static String md5(String input) {

        if (input == null) {
            Logger.getInstance().error("[14.4.0] Cannot convert null input to MD5");
            return null;
        }

        String retVal = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on other platforms. The signum 1 keeps the value positive.
            BigInteger hash = new BigInteger(1, md.digest(input.getBytes()));
            retVal = hash.toString(16);
            // toString(16) drops leading zeros, so this pads back to 32 hex chars. Example: a
            // digest starting 0x0a gives 31 chars before padding.
            while(retVal.length() < 32) {
                retVal = "0" + retVal;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.getInstance().logError("[14.4.1] MD5 algo not found", e);
        }

        return retVal;
    }
}
