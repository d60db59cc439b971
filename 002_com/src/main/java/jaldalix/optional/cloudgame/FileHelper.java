package jaldalix.optional.cloudgame;

import java.io.File;

/**
 * File helpers of the plug-in.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /** Deletes the file or the folder with all it holds; a null or missing path is left alone. */
    public static void deletePath(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
