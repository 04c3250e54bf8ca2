package com.example.hotopentv.core;

import org.json.JSONObject;

/**
 * Verify which error was answered from the server, and return a comprehendible message to the
 * user
 */
public class ErrorMessageResolver {

    private String messageForResultCode(JSONObject response) {
        String message = "";
        String resultCode = response.optString("resultCode", "");
        // Codes are matched as whole entries within these lists, in order: "23023" appears in both and
        // always gets the first message. A code of "0" leaves the message empty.
        if (":23023:58031:23023:58024:".contains(":" + resultCode + ":"))
                message = "The account has exceeded the number of connected clients. Please, " +
                        "review your profile data.";
                else if (":23023:23008:".contains(":" + resultCode + ":"))
                message = "One or more credentials are not identified by the system. Please, " +
                        "check them and try again.";
                else if (":99999:403:".contains(":" + resultCode + ":"))
                    message = "Please, return to  login.";
                else if (!resultCode.equals("0"))
                message = defaultErrorMessage();
        return message;
    }

    /**
     * A null response means no server answer and yields the generic text.
     */
    public String messageFor(JSONObject response) {
        if (response == null) return defaultErrorMessage();
        return messageForResultCode(response);
    }

    private String defaultErrorMessage() {
        return "Something went wrong. Please, try again later";
    }
}
