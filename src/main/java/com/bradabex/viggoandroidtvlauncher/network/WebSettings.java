package com.bradabex.viggoandroidtvlauncher.network;

/**
 * The class is responsible for holding most of the static final values needed when performing down
 * stream web requests. The class contains constants that can be used for the following:
 * <ul>
 * <li>Some default values</li>
 * <li>The url connection exception description</li>
 * <li>The status code of the response</li>
 * <li>The name of the different internal headers used in Bradabex Network</li>
 * <li>The different timeouts used in communication</li>
 * </ul>
 * */
public class WebSettings {

    /**
     * Header key for the etag, retrieved from S3.
     */
    public static final String S3_ETAG_HEADER = "ETag";

    /**
     * Header key for the STB version.
     * */
    public static final String BRADABEX_STB_HEADER_KEY = "Bradabex-STB-Version";

    /**
     * Sent as the value for BRADABEX_STB_HEADER_KEY.
     */
    public static final String BRADABEX_STB_HEADER_VALUE = "0.9.5";

    /**
     * Key only; no value for this header is defined in this class.
     */
    public static final String BRADABEX_BACKEND_HEADER = "Bradabex-Backend-Version";

    /**
     * The maximum try attempts from connecting to the cloud.
     */
    public static final int MAX_ATTEMPTS = 5;

    /**
     * The timeout between the HTTP URL Connection before it throws a suited exception.
     */
    public static final int TIME_OUT_CONNECTION = 15000;// 15sec

    /**
     * The timeout between the HTTP URL Socket connection before it throws a suited exception.
     */
    public static final int TIME_OUT_SOCKET = 50000;// 50sec

    /**
     * The timeout between the HTTP URL Socket connection before it throws a suited exception.
     */
    public static final int TIME_OUT_TEMP_ERROR_SOCKET = 5000;// 5sec

    /**
     * The timeout in the Persistent Thread cycle.
     */
    public static final int TIME_OUT_PERSISTEN_LOOP_SLEEP = 60000;// 60sec

    /**
     * The STATUS CODE of HTTP URL Connection, if recieved then no errors and ok.
     */
    public static final int STATUS_CODE_OK = 200;

    /**
     * The STATUS CODE of HTTP URL Connection indicating an error.
     */
    public static final int STATUS_CODE_ERROR = 404;

    /**
     * The STATUS CODE of HTTP URL Connection indicating that the cloud handler is disabled.
     */
    public static final int STATUS_CODE_CLOUD_HANDLER_DISABLED = 503;


    /**
     * The exception indicating that no valid internet connection is exists.
     */
    public static final String EXCEPTION_DESCRIPTION_NO_INTERNET_CONNECTION = "Not connected to internet.";

    /**
     * The exception indicating that the server returned null.
     */
    public static final String EXCEPTION_DESCRIPTION_NULL_RETURNED = "Server returned null!";

    /**
     * The formating of the description when returned in exception.
     */
    public static final String EXCEPTION_DESCRIPTION_SIMPLE_FORMAT = "%s: %s";

    /**
     * The formating of the description when STATUS FAILED had returned.
     */
    public static final String EXCEPTION_DESCRIPTION_STATUS_CODE = "Cloud response is : %d";

    /**
     * The formating of the description when STATUS FAILED had returned in exception.
     */
    public static final String EXCEPTION_DESCRIPTION_STATUS_CODE_ERROR = "%s response status code is : %d";

    /**
     * returns a generic exception regarding cannot write to disk description.
     */
    public static final String EXCEPTION_DESCRIPTION_IO_CANT_WRITE = "FileNotFoundException : %s";

    /**
     * Takes one name, for example "Cloud" gives "Cloud is disabled.", and pairs with
     * STATUS_CODE_CLOUD_HANDLER_DISABLED.
     */
    public static final String EXCEPTION_DESCRIPTION_STATUS_CODE_CLOUD_HANDLER_IS_DISABLED = "%s is disabled.";

}
