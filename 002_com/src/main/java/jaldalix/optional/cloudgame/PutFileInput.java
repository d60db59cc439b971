/*
 * Describes an upload through chained setters that each return this; StorageClient reads the
 * package-private fields directly.
 */
package jaldalix.optional.cloudgame;

/**
 * A file to upload and its target.
 */
public class PutFileInput {
    PutObjectTarget target;
    String filePath;

    public PutFileInput target(PutObjectTarget target) {
        this.target = target;
        return this;
    }

    public PutFileInput filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}
