package jaldalix.optional.cloudgame;

/**
 * Makes a client of the object storage for a region and endpoint, with temporary (STS) credentials.
 */
public class StorageClientBuilder {
    public StorageClient build(String region, String endPoint, String accessKey, String secretKey, String sessionToken) {
        return new StorageClient(region, endPoint, accessKey, secretKey, sessionToken);
    }
}
