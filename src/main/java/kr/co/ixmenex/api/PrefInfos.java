/*
 * Holds two static log flags and a helper that Base64-encodes a string, turning null into an empty
 * string.
 */
package kr.co.ixmenex.api;

public class PrefInfos {
    
    public static boolean isLogView            = false;
    public static boolean isPrivateLogView     = false;

    public static String encodeB64(String str) {
        if(str != null) {
            return Base64Coder.encodeString(str);
        }else {
            return "";
        }
    }
}
