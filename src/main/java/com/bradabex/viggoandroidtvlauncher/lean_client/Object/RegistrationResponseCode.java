/*
 * Registration outcomes, each pairing a readable message with the numeric code a server answer
 * carries; getByErrorCode turns a received code back into its constant.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

public enum RegistrationResponseCode
{
    UNRECOGNIZED_SERVER_ANSWER("Unrecognized server answer.",-1),
    OK("OK",0),
    TECHNICIAN_NOT_AUTHORISED ("Technician is not authorized.", 1),
    HOTEL_CATEGORY_NOT_FOUND ("Hotel is not found.", 2),
    ROOM_CATEGORY_NOT_FOUND ("Room is not found.", 3),
    ALREADY_REGISTERD_BOX ("Box is already registered.", 4),
    ANOTHER_BOX_IS_ALREADY_REGISTERD_THERE ("Another box is already registerd in this room.", 5),
    PARAMETERS_MISSING ("Parameters are missing.", 6);

    private String _strValue;
    private int _errorCode;

    private RegistrationResponseCode(String strValue, int errorCode)
    {
        _strValue = strValue;
        _errorCode = errorCode;
    }

    public String getStrValue()
    {
        return _strValue;
    }

    public int getErrCodeValue()
    {
        return _errorCode;
    }

    /**
     * Maps codes 0 through 6 to the constant built with the same number; any other value,
     * including -1, yields UNRECOGNIZED_SERVER_ANSWER, so 7 or -5 both give it. A new constant
     * needs its own case here, because the switch does not read _errorCode.
     */
    public static RegistrationResponseCode getByErrorCode(int errorCode)
    {
        switch (errorCode)
        {
            case 0:
                return OK;
            case 1:
                return TECHNICIAN_NOT_AUTHORISED;
            case 2:
                return HOTEL_CATEGORY_NOT_FOUND;
            case 3:
                return ROOM_CATEGORY_NOT_FOUND;
            case 4:
                return ALREADY_REGISTERD_BOX;
            case 5:
                return ANOTHER_BOX_IS_ALREADY_REGISTERD_THERE;
            case 6:
                return PARAMETERS_MISSING;
            default:
                return UNRECOGNIZED_SERVER_ANSWER;
        }
    }
}
