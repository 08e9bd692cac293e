/*
 * Applies a downloaded patch archive to a directory. It extracts the archive into a scratch folder
 * tmpUnZip under destDir, then moves each extracted file to the matching path in destDir. The
 * config.dy inside the archive picks the mode: a full patch wipes the old contents of destDir,
 * otherwise the existing config.dy is merged into the new one. Any failure returns false at once
 * and leaves the scratch folder behind, and the next call deletes it before extracting.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import com.zallarix.pushservice.sdk.shared.Misc;
import com.zallarix.pushservice.sdk.shared.data.HotPatchConfigInfo;

import java.io.File;
import java.util.List;

class CopyUnZiper implements UnzipInterface {

    CopyUnZiper(HotPatchService service) {
        this.service = service;
    }

    final HotPatchService service;

    @Override
    public boolean unzip(File zipFile, String destDir) {
        // Extraction always starts from an empty scratch folder, so files from an earlier failed
        // run cannot mix into this patch.
        File tmpDir = new File(destDir, "tmpUnZip");
        if (tmpDir.exists()) {
            Misc.deleteRecursive(tmpDir);
            if (tmpDir.exists()) {
                HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to clean old tmp unzip dir.");
                return false;
            }
        }

        if (!tmpDir.mkdirs()) {
            HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to create tmp unzip dir.");
            return false;
        }

        boolean ret = false;
        try {
            // ZipUtil.upZipFile signals success with 0. Any other value or an exception aborts
            // before destDir has been touched.
            int ret1 = ZipUtil.upZipFile(zipFile, tmpDir.getAbsolutePath());
            ret = ret1 == 0;
            if (ret == false) {
                HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to unzip zipFile. ret=" + ret);
                return false;
            }
        } catch (Exception ex) {
            HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to unzip zipFile. msg=" + ex.getMessage());
            return false;
        }

        // unzip ok, do copy.
        List<String> fileList = Misc.listFileRecursive(tmpDir);
        // A null or empty listing skips both the config handling and the moves. The call still
        // succeeds after removing the scratch folder.
        if (fileList != null && fileList.size() > 0) {
            // merge full or diff config data
            File configFile = new File(destDir, "config.dy");
            File tmpConfigFile = new File(tmpDir, "config.dy");
            HotPatchConfigInfo config = null;
            boolean isInflexPoint = false;
            if (tmpConfigFile.exists()) {
                config = new HotPatchConfigInfo(tmpConfigFile);
                isInflexPoint = config.isAllPatch(false);
            }
            // In full mode every entry of destDir is deleted except two: the archive itself, which
            // may sit inside destDir as it does for the download thread, and the scratch folder
            // holding the new files.
            if (isInflexPoint) {
                // full
                File[] destFiles = new File(destDir).listFiles();
                if (destFiles != null && destFiles.length != 0) {
                    for (File destFile : destFiles) {
                        if (!destFile.getAbsolutePath().equals(zipFile.getAbsolutePath())
                                && !destFile.getAbsolutePath().equals(tmpDir.getAbsolutePath())) {
                            HotPatchService.mLogger.debug("CopyUnZiper, unzip, delete old file, ["
                                    + (destFile.isFile() ? "F" : "D") + "], "
                                    + destFile.getAbsolutePath());
                            Misc.deleteRecursive(destFile);
                        }
                    }
                }
            } else if (config != null && configFile.exists()) {
                // The old config is merged into the new one, and the result is written over the
                // extracted config.dy. The move loop below then carries the merged version into
                // destDir like any other file.
                config.merge(new HotPatchConfigInfo(configFile));
                if (!Misc.writeStringToFile(tmpConfigFile, config.pack())) {
                    HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to write new Config data to file.");
                    return false;
                }
                configFile.delete();
            }

            // copy diff file
            String parentPath = tmpDir.getAbsolutePath();
            for (String path : fileList) {
                // Each listed path must lie under the scratch folder. The part after parentPath
                // becomes the target path, e.g. tmpUnZip/lib/a.so becomes destDir/lib/a.so.
                if (!path.startsWith(parentPath)) {
                    HotPatchService.mLogger
                            .error("CopyUnZiper, unzip, error occurs parentPath false. path=" + path);
                    return false;
                }

                String destPath = destDir + path.substring(parentPath.length());
                File destFile = new File(destPath);
                // The old file is removed first so renameTo never meets an existing target. A
                // failed delete aborts the update.
                if (destFile.exists()) {
                    if (!destFile.delete()) {
                        HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to delete old file, path=" + destPath);
                        return false;
                    }
                }

                if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                    if (!destFile.getParentFile().mkdirs()) {
                        HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to create parent dirs, path="
                                + destFile.getParent());
                        return false;
                    }
                }

                // Files are moved, not copied, so they leave the scratch folder. A failed move
                // returns false with the earlier files of this patch already moved.
                if (!new File(path).renameTo(destFile)) {
                    HotPatchService.mLogger.error("CopyUnZiper, unzip, fail to rename file, path1=" + path
                            + ", path2=" + destPath);
                    return false;
                }
            }
        }

        Misc.deleteRecursive(tmpDir);
        HotPatchService.mLogger.info("CopyUnZiper, unzip, success.");

        return true;
    }
}
