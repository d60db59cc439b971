/*
 * Uploads a local file to object storage with one signed, blocking PUT for each call.
 * putObjectFromFile builds the path, takes a UTC timestamp, signs it with sign and sends the file
 * as an octet stream. The request id and ETag come back in a PutResult. HTTP refusals and I/O
 * failures both surface as StorageException, with the HTTP status code or -1.
 */
package jaldalix.optional.cloudgame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import osdk.okhttp3.MediaType;
import osdk.okhttp3.OkHttpClient;
import osdk.okhttp3.Request;
import osdk.okhttp3.RequestBody;
import osdk.okhttp3.Response;

/**
 * Client of the object storage: PUT {endpoint}/{bucket}/{key}, signed with the temporary credentials.
 * The signature is HMAC-SHA256 over "PUT\n/{bucket}/{key}\n{date}" with the secret key, in hex.
 */
public class StorageClient {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient client = new OkHttpClient();
    private final String region;
    private final String endPoint;
    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    StorageClient(String region, String endPoint, String accessKey, String secretKey, String sessionToken) {
        this.region = region;
        this.endPoint = endPoint.contains("://") ? endPoint : "https://" + endPoint;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public PutResult putObjectFromFile(PutFileInput input) {
        String path = "/" + input.target.bucket + "/" + input.target.key;
        // A compact UTC timestamp, four-digit year down to seconds, with a literal T and Z. The
        // same string goes into the date header and into the signed text, so the server can sign
        // the same text again to check it.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date());
        Request request = new Request.Builder()
                .url(endPoint + path)
                .put(RequestBody.create(OCTET_STREAM, new File(input.filePath)))
                .addHeader("X-Tos-Date", date)
                .addHeader("X-Tos-Security-Token", sessionToken)
                .addHeader("Authorization", "TOS4-HMAC-SHA256 Credential=" + accessKey + "/" + region
                        + ", Signature=" + sign("PUT\n" + path + "\n" + date))
                .build();
        // execute blocks the calling thread until the response arrives. try-with-resources closes
        // the response on every path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A StorageException is not an IOException, so the catch below does not wrap it
                // again, and the HTTP status code reaches the caller.
                throw new StorageException(response.code(), "put " + path + ": " + response.message(), null);
            }
            return new PutResult(response.header("X-Tos-Request-Id"), response.header("ETag"));
        } catch (IOException e) {
            // A transport failure has no HTTP status, so it is reported as -1 and carries the
            // cause.
            throw new StorageException(-1, "put " + path, e);
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x always gives two digits;
                // byte -1 gives "ff". The 32-byte MAC thus becomes 64 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure to set up or run the MAC becomes a StorageException with code -1, which
            // putObjectFromFile passes on unchanged.
            throw new StorageException(-1, "sign", e);
        }
    }
}
