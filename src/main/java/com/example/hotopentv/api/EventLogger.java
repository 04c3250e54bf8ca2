/*
 * Contract for reporting one log event described by six string values.
 */
package com.example.hotopentv.api;

public interface EventLogger {
    void logEvent(String accountNumber, String eventID, String param1, String param2, String param3, String phone);
}
