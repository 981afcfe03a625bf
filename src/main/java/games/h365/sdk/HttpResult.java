package games.h365.sdk;

/** data is the body of a 2xx answer; otherwise exception says what went wrong. */
public class HttpResult {
    public String data;
    public String exception;
}
