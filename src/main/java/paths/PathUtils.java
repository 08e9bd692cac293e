package paths;

import java.io.File;

/**
 * Path helper of the download tasks.
 */
public class PathUtils {

    /**
     * Joins a directory and a name with exactly one separator between them. The name is not
     * normalised, so "../" in it stays visible to a later canonical-path check.
     */
    public static String combine(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        boolean dirEnds = dir.endsWith(File.separator);
        boolean nameStarts = name.startsWith(File.separator);
        if (dirEnds && nameStarts) {
            return dir + name.substring(1);
        }
        return dirEnds || nameStarts ? dir + name : dir + File.separator + name;
    }
}
