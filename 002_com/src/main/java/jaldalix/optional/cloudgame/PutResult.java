package jaldalix.optional.cloudgame;

/**
 * The storage's answer to an upload: its request id and the object's ETag.
 */
public class PutResult {
    private final String requestId;
    private final String etag;

    PutResult(String requestId, String etag) {
        this.requestId = requestId;
        this.etag = etag;
    }

    public String requestInfo() {
        return "requestId=" + requestId + ", etag=" + etag;
    }
}
