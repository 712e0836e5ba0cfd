/*
 * Wraps the integer read from a result map's RESULT_CODE. Only the exact value RESULT_SUCCESS
 * counts as success.
 */
package kr.co.ixmenex.api;

import java.util.Map;

/**
 * The RESULT_CODE of a reply that parseResultXml read; 1 is success.
 */
public class NetworkResult {

    public static final int RESULT_SUCCESS = 1;

    private final int code;

    private NetworkResult(int code) {
        this.code = code;
    }

    public static NetworkResult from(Map<String, String> result) {
        // A missing key or text that is not a plain integer, such as null or "1 ", makes parseInt
        // throw NumberFormatException.
        return new NetworkResult(Integer.parseInt(result.get("RESULT_CODE")));
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == RESULT_SUCCESS;
    }
}
