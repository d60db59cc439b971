/*
 * Describes an app download as an id, a URL and a package name. Gson reads and writes it under
 * snake_case JSON keys. Only the id has a getter; the other two values are reachable only through
 * JSON or toString.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * An app download that the game asks the player's device to start. It travels as JSON.
 */
public class DownloadRequest {
    /**
     * The SerializedName keys are the JSON contract; renaming a field is safe, changing a key is
     * not.
     */
    @SerializedName("download_id")
    private String downloadId;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("package_name")
    private String packageName;

    /**
     * Takes the values as given, with no null or format checks.
     */
    public DownloadRequest(String downloadId, String downloadUrl, String packageName) {
        this.downloadId = downloadId;
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
    }

    public String getDownloadId() {
        return downloadId;
    }

    @Override
    public String toString() {
        return "DownloadRequest{downloadId='" + downloadId + "', downloadUrl='" + downloadUrl + "', packageName='"
                + packageName + "'}";
    }
}
