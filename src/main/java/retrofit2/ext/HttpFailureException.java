package retrofit2.ext;

import java.io.IOException;

import retrofit2.Response;

/**
 * The server answered with an HTTP error status.
 */
public class HttpFailureException extends IOException {

    private final Response<?> mResponse;

    public HttpFailureException(Response<?> response) {
        // The whole response is kept so callers can still read its headers and error body.
        super("HTTP " + response.code() + " " + response.message());
        mResponse = response;
    }

    public Response<?> getResponse() {
        return mResponse;
    }
}
