/*
 * Builds the list of storage volumes the app can use. getStorageVolumes reads the primary storage
 * state from Environment, scans /proc/mounts for vfat or /mnt lines, and hands the raw list to
 * processVolumes. processVolumes moves the volume holding the app root path to the end, drops
 * paths that are not existing directories, normalises slashes and renumbers the entries. When no
 * entry is flagged removable, it flags or adds one, then appends writable /storage/sdcardN
 * folders. getVolumes is a separate route that asks StorageManager through reflection, and isFlyme
 * and getSystemPropertyUsingShell read system properties.
 */
package com.norraVik.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.norraVik.activity.BaseActivity;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.norraVik.core.MainApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils
{
    /**
     * Mutable record of one volume. processVolumes writes path directly and renumbers index, so
     * instances built by getStorageVolumes are changed in place. The removable flag is what
     * processVolumes uses to pick the internal volume.
     */
    public static class VolumeInfo
    {
        private String path = "";
        private boolean removable = false;
        private boolean readOnly = false;
        private int index = 0;

        public VolumeInfo(String path, boolean isRemovable, boolean isReadOnly, int index)
        {
            this.path = path;
            removable = isRemovable;
            readOnly = isReadOnly;
            this.index = index;
        }

        /**
         * The removable flag takes precedence over the index. Otherwise an index above 1 appends
         * its number, so index 2 gives "SD card 2", and any other index gives plain "SD card". The
         * read-only suffix is added in every case.
         */
        public String getDisplayName()
        {
            StringBuilder res = new StringBuilder();
            if (removable)
            {
                res.append("手机内存");
            }
            else if (index > 1)
            {
                res.append("SD card " + index);
            }
            else
            {
                res.append("SD card");
            }

            if (readOnly)
            {
                res.append(" (Read only)");
            }

            return res.toString();
        }

        public String getPath()
        {
            return path;
        }

        public boolean isRemovable()
        {
            return removable;
        }

        public int getIndex()
        {
            return index;
        }

        /**
         * Called by processVolumes to replace the index assigned during the mount scan with a
         * fresh 1-based count.
         */
        public void setIndex(int index)
        {
            this.index = index;
        }
    }

    @SuppressLint("NewApi")
    public static List<VolumeInfo> getStorageVolumes(MainApp app)
    {
        List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        String primaryStoragePath = Environment.getExternalStorageDirectory().getPath();
        // Negated, so the flag stored as removable is true when the platform reports the primary
        // storage as not removable. This matches processVolumes treating removable entries as
        // internal storage.
        boolean primaryStorageRemoveable = !Environment.isExternalStorageRemovable();
        boolean primaryStorageAvailable = false;
        boolean primaryStorageReadOnly = false;
        // Mounted and mounted read-only both count as available. This state is only used when
        // /proc/mounts has no line for the primary path.
        String stageStatus = Environment.getExternalStorageState();
        if (stageStatus.equals(Environment.MEDIA_MOUNTED) || stageStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            primaryStorageAvailable = true;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            primaryStorageReadOnly = true;
        }

        BufferedReader reader = null;
        try
        {
            HashSet<String> paths = new HashSet<String>();
            // Numbers the secondary vold volumes from 1 in mount-table order.
            int cur = 1;
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Only lines mentioning vfat or /mnt are parsed. Each is split on spaces into
                // device, mount point, filesystem type and options.
                if (line.contains("vfat") || line.contains("/mnt"))
                {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); // device，不需要
                    String mountPoint = tokens.nextToken(); // mount point
                    // A mount point already recorded keeps its first entry, so repeated table
                    // lines are skipped before their options are read.
                    if (paths.contains(mountPoint))
                    {
                        continue;
                    }
                    tokens.nextToken(); // file system, 不需要
                    // Read-only is detected from an exact "ro" entry in the comma-separated
                    // options.
                    List<String> flags = Arrays.asList(tokens.nextToken().split(","));// flags
                    boolean readonly = false;
                    if (flags.contains("ro"))
                    {
                        readonly = true;
                    }

                    // The primary mount is inserted at the front with index -1 and the primary
                    // removable flag. Its read-only state comes from the mount options, not from
                    // Environment.
                    if (mountPoint.equals(primaryStoragePath))
                    {
                        paths.add(primaryStoragePath);
                        volumes.add(0, new VolumeInfo(primaryStoragePath, primaryStorageRemoveable, readonly, -1));
                        continue;
                    }
                    else
                    {
                        // Other mounts count only when backed by a vold block device and not a
                        // secure, asec, obb, device-mapper or tmpfs mount. They are flagged not
                        // removable.
                        if (line.contains("/dev/block/vold"))
                        {
                            if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs"))
                            {
                                paths.add(mountPoint);
                                volumes.add(new VolumeInfo(mountPoint, false, readonly, cur));
                                cur++;
                            }
                        }
                    }
                }
            }
            // If the primary path never appeared in the table but Environment reports it mounted,
            // it is prepended with index 1 and the Environment read-only state.
            if (!paths.contains(primaryStoragePath))
            {
                if (primaryStorageAvailable)
                {
                    volumes.add(0, new VolumeInfo(primaryStoragePath, primaryStorageRemoveable, primaryStorageReadOnly, 1));
                }
            }
        } catch (FileNotFoundException e)
        {
            // Read failures are only printed; whatever was collected so far still goes to
            // processVolumes.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e)
                {

                }
            }
        }

        // If /proc/mounts cannot be opened, the primary fallback inside the try is skipped too, so
        // an empty list is passed on and returned unchanged.
        return processVolumes(app, volumes);
    }

    /**
     * Mutates and returns the same list it receives; null or empty input comes back as is.
     */
    private static List<VolumeInfo> processVolumes(MainApp app, List<VolumeInfo> rawVolumes)
    {
        // #no.1: 删除不存在或不是目录的路径
        // #no.2: 如果没有内置存储,并且当前存储路径在外置存储上,指定一个内置存储路径
        // #no.3: 按顺序命名
        if (rawVolumes == null || rawVolumes.size() == 0)
        {
            return rawVolumes;
        }

        ConcurrentObjectList<String> paths = new ConcurrentObjectList<String>();
        VolumeInfo internal = null;

        // The root path gets a trailing separator so prefix tests compare whole path segments. For
        // example, /storage/sdcard1/App/ matches volume /storage/sdcard1/ but not
        // /storage/sdcard10/.
        String mainPath = app.getPathManager().getRootPath();
        if (!mainPath.endsWith(File.separator))
        {
            mainPath += File.separator;
        }

        // #no.2：如果当前路径是外置存储（如果app外置存储），则必须挪到末尾
        for (int i = 0; i < rawVolumes.size(); i++)
        {
            VolumeInfo volume = rawVolumes.get(i);
            // Prefix test of the volume path, with a trailing slash, against the trailing-slash
            // base path; only the first matching volume is moved to the end.
            String volumePath = volume.getPath().endsWith(File.separator) ? volume.getPath() : volume.getPath() + File.separator;
            if (mainPath.startsWith(volumePath))
            {
                // 挪到末尾
                VolumeInfo info = rawVolumes.remove(i);
                rawVolumes.add(info);
                // Breaking right after the move keeps the loop from walking the shifted indices
                // and reaching the moved entry again at the end.
                break;
            }
        }

        // #no.1: 删除不存在或不是目录的路径
        // #no.3: 给路径命名
        int externalCount = 0;
        // Filtering walks by index and steps i back after each removal, so the element shifted
        // into slot i is not skipped.
        for (int i = 0; i < rawVolumes.size(); i++)
        {
            VolumeInfo volume = rawVolumes.get(i);
            File f = new File(volume.getPath());

            // Kept directories get a leading and a trailing separator, so the later startsWith and
            // contains checks against mainPath and paths line up.
            if (f.exists() && f.isDirectory())
            {
                // 加上末尾的斜线
                if (!volume.getPath().endsWith(File.separator))
                {
                    volume.path += File.separator;
                }

                // 加上开头的斜线
                if (!volume.getPath().startsWith(File.separator))
                {
                    volume.path = File.separator + volume.getPath();
                }

                paths.add(volume.getPath());

                // Among kept entries, the last one flagged removable becomes internal. Every other
                // entry is renumbered 1, 2 and so on in list order.
                if (volume.isRemovable())
                {
                    internal = volume;
                }
                else
                {
                    externalCount++;
                    volume.setIndex(externalCount);
                }

            }
            else
            {
                // 删除
                rawVolumes.remove(i);
                i--;
            }
        }

        Logger2.info("StorageInfo, rawProcess, internal = " + internal + ", size= " + rawVolumes.size());
        // #no.2：如果没有内置存储
        if (internal == null && rawVolumes.size() > 0)
        {
            // The last kept entry is the moved volume holding the app root, if it survived
            // filtering. If it holds the root, it is re-flagged as internal and the external count
            // drops by one. Otherwise a new internal entry for the root path itself is appended
            // with index 0.
            VolumeInfo last = rawVolumes.get(rawVolumes.size() - 1);
            if (mainPath.startsWith(last.getPath()))
            {
                last.removable = true; // 转化为内置
                externalCount--;
                Logger2.info("StorageInfo, null data 1 " + last.getPath());
            }
            else
            {
                VolumeInfo mainVolume = new VolumeInfo(mainPath, true, false, 0);
                rawVolumes.add(mainVolume);
                Logger2.info("StorageInfo, null data 2 " + mainPath + ", " + last.getPath());
            }
        }

        // #no.4：增加 /storage/sdcardN 路径
        String flymeKey = "/storage/emulated/0/";
        int fromIndex = 0;
        // When /storage/emulated/0/ is already listed, probing starts at sdcard1 instead of
        // sdcard0.
        if (paths.contains(flymeKey))
        {
            fromIndex = 1;
        }

        // 超过10之后，只要上一个路径可用就继续往后找
        boolean type1Access = false;
        // Slots below 10 are always probed. From slot 10 on, a slot is probed only if the slot
        // before it was accepted. For example, if sdcard9 and sdcard10 are accepted and sdcard11
        // is missing, the loop ends after probing 11.
        for (int i = fromIndex; i < 10 || type1Access; i++)
        {
            String type1 = "/storage/sdcard" + i + File.separator;
            File type1f = new File(type1);
            type1Access = false;
            // A slot is accepted when it is a readable, writable directory not already in paths.
            // It is then numbered after the existing external entries.
            if (type1f.exists() && type1f.isDirectory() && type1f.canWrite() && type1f.canRead())
            {
                type1Access = true;
            }
            if (paths.contains(type1))
            {
                type1Access = false;
            }

            if (type1Access)
            {
                paths.add(type1);
                externalCount++;
                rawVolumes.add(new VolumeInfo(type1, false, !type1f.canWrite(), externalCount));
            }
        }

        return rawVolumes;
    }

    /**
     * Reads ro.build.display.id through the hidden SystemProperties.get by reflection. Any
     * reflection failure leaves an empty id and gives false. The lowercased check makes the match
     * case-insensitive.
     */
    public static boolean isFlyme()
    {
        boolean isFlyme = false;
        String propDisplayId = "";
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            propDisplayId = (String) (get.invoke(c, "ro.build.display.id", ""));
        } catch (ClassNotFoundException e)
        {
        } catch (NoSuchMethodException e)
        {
        } catch (IllegalAccessException e)
        {
        } catch (IllegalArgumentException e)
        {
        } catch (InvocationTargetException e)
        {
        }

        isFlyme = (propDisplayId.contains("flyme") || propDisplayId.toLowerCase().contains("flyme"));
        return isFlyme;
    }

    /**
     * Runs the getprop shell command and returns its first output line, or null on an IO failure
     * or empty output. The reader is closed and nulled inside the try, so the silent close in
     * finally only acts when reading failed.
     */
    public static String getSystemPropertyUsingShell(String key)
    {
        String ret = null;

        BufferedReader inputBuffer = null;
        try
        {
            final Process process = Runtime.getRuntime().exec("getprop " + key);
            inputBuffer = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

            ret = inputBuffer.readLine();

            inputBuffer.close();
            inputBuffer = null;
        }
        catch(final IOException e)
        {
            Logger2.error("StorageUtils getSystemProperty exception while reading InputStream " + e.getMessage());
        }
        finally
        {
            IoUtils.closeSilently(inputBuffer);
        }

        return ret;
    }

    /**
     * Reads StorageManager.getVolumeList by reflection and splits the volumes by the platform's
     * isRemovable. Platform-removable volumes go to the external list flagged not removable and
     * read-only; the rest go to the internal list flagged removable. Each list numbers from 1.
     * Returns null only when the service is missing; a reflection failure returns whatever was
     * collected before it.
     */
    public static ConcurrentObjectList<VolumeInfo> getVolumes(BaseActivity act, boolean isExternal)
    {
        StorageManager mStorageManager = (StorageManager) act.getSystemService(Context.STORAGE_SERVICE);
        ConcurrentObjectList<VolumeInfo> externalVolumes = null;
        if (mStorageManager == null)
        {
            return null;
        }
        else
        {
            ConcurrentObjectList<VolumeInfo> internalVolumes = new ConcurrentObjectList<VolumeInfo>();
            externalVolumes = new ConcurrentObjectList<VolumeInfo>();
            try
            {
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeList.invoke(mStorageManager);
                final int length = Array.getLength(result);
                int externalSdcardIndex = 1;
                int internalSdcardIndex = 1;
                for (int i = 0; i < length; i++)
                {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                    if (removable)
                    {
                        externalVolumes.add(new VolumeInfo(path, false, true, externalSdcardIndex));
                        externalSdcardIndex++;
                    }
                    else
                    {
                        internalVolumes.add(new VolumeInfo(path, true, false, internalSdcardIndex));
                        internalSdcardIndex++;
                    }
                }
            } catch (ClassNotFoundException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (NoSuchMethodException e)
            {
            } catch (IllegalAccessException e)
            {
            }
            return isExternal ? externalVolumes : internalVolumes;
        }
    }
}
