package standin;

/** Ends a call with the given HTTP status (400, 401, 403, 404, 406 as the app's screens expect). */
public class HttpError extends RuntimeException {

    final int status;

    public HttpError(int status) {
        super("HTTP " + status);
        this.status = status;
    }
}
