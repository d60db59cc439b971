package jaldalix.optional.cloudgame;

/**
 * Where an object goes: its bucket and key.
 */
public class PutObjectTarget {
    String bucket;
    String key;

    public PutObjectTarget bucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public PutObjectTarget key(String key) {
        this.key = key;
        return this;
    }
}
