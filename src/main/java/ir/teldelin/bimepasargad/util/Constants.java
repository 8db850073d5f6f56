/*
 * Shared constants: boxed integer yes/no flags, the base server address, and a response key with
 * its result code strings.
 */
package ir.teldelin.bimepasargad.util;

public class Constants {
    public static final Integer BOOLEAN_YES = 1;
    public static final Integer BOOLEAN_NO = 0;
    /**
     * Must end with a slash, because the services append m.jsp directly to it.
     */
    public static final String SERVER_ADDRESS = "https://payments.example:8008/";

    public static final String RESPONSE_KEY = "BPP_RESPONSE";

    public static final String RESPONSE_SUCCESS_SMS = "SUCCESS_SMS";
    public static final String RESPONSE_FAIL = "FAIL_ERROR";
    public static final String RESPONSE_FAIL_INSURANCE = "FAIL_INSURANCE";
    public static final String RESPONSE_FAIL_IDENTIFY = "FAIL_IDENTIFY";
    public static final String RESPONSE_FAIL_MOBILE = "FAIL_MOBILE";
    public static final String RESPONSE_FAIL_ACTIVATION_CODE = "FAIL_ACTIVATION_CODE";

}
