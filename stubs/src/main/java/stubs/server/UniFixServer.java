// Stand-in for the UniFix hot update server, on the local stand-in server: the update query
// (/unifix/v1/update) answers the published release's config when the asking app runs an older
// version, else is_unifix 0; the release's diff is served under /unifix/v1/files/; the reports
// (/unifix/v1/report, /unifix/v1/so_report) are kept in reports and answered {"code":200}.
// publish() makes a release from a base APK: the new APK is the base with a new classes.dex, a
// native library for each ABI and a release note, and its diff is a bsdiff patch of the base;
// publishSo() makes a so-only release (a ZIP of a native library for each ABI), which goes to an app
// that runs an older so version. For a run, the setting unifix.release ("<versionCode>:<versionName>",
// with ":so" a so-only release) publishes one at the first query, made from the app's package as built
// (target/resources.ap_, the installed app under Robolectric; the setting unifix.base names another),
// with the digests of the project's signing certificate (CERTIFICATE).
package stubs.server;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class UniFixServer {
    public static final String QUERY_PATH = "/unifix/v1/update";
    public static final String REPORT_PATH = "/unifix/v1/report";
    public static final String SO_REPORT_PATH = "/unifix/v1/so_report";
    public static final String FILES_PATH = "/unifix/v1/files/";
    /** The project's signing certificate: the device installs the app signed with it. */
    public static final byte[] CERTIFICATE = "race release certificate".getBytes(StandardCharsets.UTF_8);
    /** The published release's config (null: none); its values may be changed before a query. */
    public static volatile JSONObject release;
    /** Every report received: the path, then the body. */
    public static final List<String[]> reports = new CopyOnWriteArrayList<>();

    private UniFixServer() {
    }

    static void register() {
        LocalServer.handle(QUERY_PATH, (method, query, body) -> {
            JSONObject asked = new JSONObject(body);
            String spec = System.getProperty("unifix.release");
            if (release == null && spec != null) {
                String[] version = spec.split(":", 3);
                if (version.length > 2 && version[2].equals("so")) {
                    publishSo(Integer.parseInt(version[0]), version[1]);
                } else {
                    publish(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("unifix.base",
                            "target/resources.ap_"))), Integer.parseInt(version[0]), version[1],
                            digest("MD5", CERTIFICATE), digest("SHA-1", CERTIFICATE));
                }
            }
            JSONObject config = release;
            if (config == null || (config.has("so_version_code")
                    ? asked.optInt("so_version_code") >= config.optInt("so_version_code")
                    : asked.optInt("version_code") >= config.optInt("new_apk_version_code"))) {
                return "{\"code\":200,\"is_unifix\":0}";
            }
            // the release is made for the asking app's installed base
            config = new JSONObject(config.toString());
            config.put("old_apk_version_code", asked.optInt("base_version_code"));
            config.put("old_apk_version_name", asked.optString("base_version_name"));
            config.put("bundle_identifier", asked.optString("bundle_identifier"));
            return config.toString();
        });
        LocalServer.handle(REPORT_PATH, (method, query, body) -> report(REPORT_PATH, body));
        LocalServer.handle(SO_REPORT_PATH, (method, query, body) -> report(SO_REPORT_PATH, body));
    }

    private static String report(String path, String body) {
        reports.add(new String[]{path, body});
        return "{\"code\":200}";
    }

    /**
     * Publishes a new version made from baseApk; signMd5/signSha1 are the digests of the
     * project's signing certificate. Returns the release's config.
     */
    public static JSONObject publish(byte[] baseApk, int versionCode, String versionName, String signMd5, String signSha1)
            throws Exception {
        byte[] newApk = newApk(baseApk, versionName);
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff(baseApk, newApk, diff);
        String diffName = "race_" + versionCode + ".diff";
        LocalServer.file(FILES_PATH + diffName, diff.toByteArray());
        JSONObject config = new JSONObject();
        config.put("code", 200);
        config.put("is_unifix", 1);
        config.put("allow_unifix", 1);
        config.put("online_status", 1);
        config.put("is_rollback", 0);
        config.put("is_base_version_code", 0);
        config.put("fault_tolerance", 1);
        config.put("new_apk_name", "race_" + versionCode + ".apk");
        config.put("new_apk_md5", md5(newApk));
        config.put("new_apk_version_code", versionCode);
        config.put("new_apk_version_name", versionName);
        config.put("diff_name", diffName);
        config.put("diff_md5", md5(diff.toByteArray()));
        config.put("diff_size", diff.size());
        config.put("diff_download_address", LocalServer.start() + FILES_PATH + diffName);
        config.put("sign_md5", signMd5);
        config.put("sign_sha1", signSha1);
        release = config;
        return config;
    }

    /** Publishes a so-only release: the so version's native library for each ABI. */
    public static JSONObject publishSo(int soVersionCode, String soVersionName) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            addLibraries(out, soVersionName);
        }
        String name = "race_so_" + soVersionCode + ".zip";
        LocalServer.file(FILES_PATH + name, zip.toByteArray());
        JSONObject config = new JSONObject();
        config.put("code", 200);
        config.put("is_unifix", 1);
        config.put("is_so_fix_flag", 1);
        config.put("so_fault_tolerance", 1);
        config.put("so_version_code", soVersionCode);
        config.put("so_version_name", soVersionName);
        config.put("so_md5", md5(zip.toByteArray()));
        config.put("so_download_address", LocalServer.start() + FILES_PATH + name);
        release = config;
        return config;
    }

    private static byte[] newApk(byte[] baseApk, String versionName) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(baseApk));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.getName().equals("classes.dex")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    in.transferTo(out);
                }
            }
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(("dex\n035\0 release " + versionName).getBytes(StandardCharsets.UTF_8));
            addLibraries(out, versionName);
            out.putNextEntry(new ZipEntry("assets/unifix_release.txt"));
            out.write(versionName.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void addLibraries(ZipOutputStream out, String versionName) throws Exception {
        for (String abi : new String[]{"arm64-v8a", "armeabi-v7a", "x86", "x86_64"}) {
            out.putNextEntry(new ZipEntry("lib/" + abi + "/libgame.so"));
            out.write(("\u007fELF game " + abi + " " + versionName).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String md5(byte[] data) throws Exception {
        return digest("MD5", data);
    }

    /** The data's digest as hex, as the signing gate compares it. */
    public static String digest(String algorithm, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
