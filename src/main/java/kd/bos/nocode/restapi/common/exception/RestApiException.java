package kd.bos.nocode.restapi.common.exception;

/**
 * Error of a REST API call; the message is formatted with its arguments.
 */
public class RestApiException extends RuntimeException {
    public RestApiException(String message, Object... args) {
        // Without args the message is not formatted, so a literal % in it is kept.
        super(args.length == 0 ? message : String.format(message, args));
    }
}
