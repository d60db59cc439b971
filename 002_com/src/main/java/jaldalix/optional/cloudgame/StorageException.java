package jaldalix.optional.cloudgame;

/**
 * An upload the storage refused or that did not reach it.
 */
public class StorageException extends RuntimeException {
    private final int statusCode;

    public StorageException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
