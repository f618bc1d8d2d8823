/*
 * Carries a failure code to callbacks: 0 for no connectivity, 1 for a failed connection or read,
 * otherwise the HTTP status. getResponseMessage turns that code into a message for the user.
 * Because it extends Throwable rather than Exception, catch (Exception) blocks pass it by.
 */
package school.nanma.app.nwm.utils;

public class ServerError extends Throwable {
    /**
     * Set only through setLogs; null otherwise.
     */
    String logs;
    int responseCode;
    String responseMessage;

    public ServerError(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Recomputes the message on every call. 204 and 404 share one text, and unlisted codes such as
     * 403 fall to the default, "Some error occurred.".
     */
    public String getResponseMessage() {

        switch (responseCode) {
            case 0:
                responseMessage = "Sorry, no Internet connectivity";
                break;
            case 1:
                responseMessage = "Sorry, could not connect to server";
                break;
            case 400:
                responseMessage = "Sorry, Bad request.";
                break;
            case 405:
                responseMessage = "Sorry, Not allowed";
                break;
            case 301:
                responseMessage = "Sorry, data you requested have been moved somewhere else";
                break;
            case 304:
                responseMessage = "Sorry, request not completed.";
                break;
            case 503:
                responseMessage = "Sorry, service unavailable";
                break;
            case 501:
                responseMessage = "Sorry, could not process that request";
                break;
            case 500:
                responseMessage = "Sorry, Internal server error";
                break;
            case 204:
                responseMessage = "Sorry, No data found";
                break;
            case 404:
                responseMessage = "Sorry, No data found";
                break;
            case 401:
                responseMessage = "Sorry, that was unauthorized";
                break;
            default:
                responseMessage = "Some error occurred.";
        }
        return responseMessage;

    }
}
