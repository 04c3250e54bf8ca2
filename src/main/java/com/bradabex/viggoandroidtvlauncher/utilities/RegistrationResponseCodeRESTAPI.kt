/*
 * Maps numeric HTTP status codes from a registration call to enum constants, each carrying a
 * message for display; any code not listed falls back to UNRECOGNIZED_SERVER_ANSWER, whose code is
 * -1.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

enum class RegistrationResponseCodeRESTAPI(val strValue:String, val errCodeValue:Int) {
    UNRECOGNIZED_SERVER_ANSWER("Unrecognized server answer.", -1),
    OK("OK", 200),
    BAD_REQUEST("BAD_REQUEST - 400", 400),
    UNAUTHORIZED("UNAUTHORIZED - 401, One or more of the credentials you entered is incorrect. Please try again", 401),
    Forbidden("Forbidden - 403, server error", 403),
    DUPLICATE_ENTRY("Bradabex box is already registered.", 409);


    companion object {
        /**
         * The lookup uses explicit branches rather than errCodeValue, so a new constant is only
         * returned once it has its own branch here; for example, 404 yields
         * UNRECOGNIZED_SERVER_ANSWER.
         */
        fun getByErrorCode(errorCode: Int):RegistrationResponseCodeRESTAPI {
            return when (errorCode) {
                200 -> OK
                409 -> DUPLICATE_ENTRY
                400 -> BAD_REQUEST
                401 -> UNAUTHORIZED
                403 -> Forbidden
                else -> UNRECOGNIZED_SERVER_ANSWER
            }
        }
    }
}
