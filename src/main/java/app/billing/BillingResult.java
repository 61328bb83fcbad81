/*
 * Holds a billing response code and debug message; toString maps the integer code to a
 * ResponseCode name, with RESPONSE_CODE_UNSPECIFIED for unknown codes.
 */
package app.billing;

import playbilling.ReadOnlyMap;
import playbilling.ResponseCode;

public final class BillingResult {
    public int responseCode;
    public String debugMessage;

    @Override
    public String toString() {
        ReadOnlyMap codes = ResponseCode.byValue;
        Integer code = this.responseCode;
        // An unlisted code, for example 999 when the map lacks it, prints as
        // RESPONSE_CODE_UNSPECIFIED instead of failing.
        String responseCodeString = (!codes.containsKey(code) ? ResponseCode.RESPONSE_CODE_UNSPECIFIED : (ResponseCode) codes.get(code)).toString();
        String debugMessage = this.debugMessage;
        return new StringBuilder(32 + String.valueOf(responseCodeString).length() + String.valueOf(debugMessage).length()).append("Response Code: ").append(responseCodeString).append(", Debug Message: ").append(debugMessage).toString();
    }
}
