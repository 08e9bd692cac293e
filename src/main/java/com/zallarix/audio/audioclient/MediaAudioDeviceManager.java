/*
 * Wraps the platform AudioManager to read and set the audio mode, and gathers a snapshot of device
 * facts into public fields: Build properties, CPU name, cpu0 frequency limits, ABIs, total RAM,
 * and the first IPv4 and MAC addresses. getInstance caches one shared instance. The constructor
 * fetches the AudioManager from the supplied Context and ends the process if that context is null.
 * The snapshot fields stay unset until refreshDeviceInfo calls the private readers one after
 * another and sets infoCollected last. Mode values pass through the ModeType enum: getValue feeds
 * setMode, and intToModeType maps getMode results back.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 音频设备管理类
 */
public class MediaAudioDeviceManager {
    public static MediaAudioDeviceManager instance = null;
    private static String logTag = "ALLTAG";
    /**
     * False from construction until refreshDeviceInfo has run every reader; the snapshot fields
     * below are unset while it is false.
     */
    public boolean infoCollected;
    public String manufacturer;
    public String model;
    public String osVersion;
    public String cpuName;
    /**
     * Raw first-line values from cpu0's cpufreq files (kHz by the sysfs convention); -1 when the
     * file is missing or unreadable, 0 when reading it throws an IOException.
     */
    public int maxCpuFreq;
    public int minCpuFreq;
    public ArrayList<String> supportedAbis;
    public String board;
    public String bootloader;
    public String brand;
    public String device;
    public String display;
    public String fingerprint;
    public String hardware;
    public String buildId;
    public String product;
    public String radio;
    public String serial;
    public String tags;
    public String buildType;
    public String macAddress;
    public String ipAddress;

    public double maxVolume = 0;
    public double minVolume = 0;
    public boolean enabled = true;

    /**
     * Pairs each mode with its AudioManager constant; MODE_INVALID uses -2, distinct from the
     * other five values, to mark modes this class does not map.
     */
    public enum ModeType {
        MODE_INVALID(-2),
        MODE_CURRENT(AudioManager.MODE_CURRENT),
        MODE_NORMAL(AudioManager.MODE_NORMAL),
        MODE_RINGTONE(AudioManager.MODE_RINGTONE),
        MODE_IN_CALL(AudioManager.MODE_IN_CALL),
        MODE_IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION);

        private int nValue;

        ModeType(int nValue) {
            this.nValue = nValue;
        }

        /**
         * Yields the numeric mode rather than the constant name, so MODE_NORMAL prints as "0".
         */
        @Override
        public String toString() {
            return String.valueOf(nValue);
        }

        public int getValue() {
            return nValue;
        }

        /**
         * Declared per constant rather than static, so callers go through some constant
         * (getModeType uses MODE_CURRENT). Only NORMAL, IN_CALL and IN_COMMUNICATION map back, so
         * ringtone mode or any other value becomes MODE_INVALID.
         */
        public ModeType intToModeType(int nMode) {
            switch (nMode) {
                case AudioManager.MODE_NORMAL:
                    return MODE_NORMAL;
                case AudioManager.MODE_IN_CALL:
                    return MODE_IN_CALL;
                case AudioManager.MODE_IN_COMMUNICATION:
                    return MODE_IN_COMMUNICATION;
                default:
                    return MODE_INVALID;
            }
        }
    }

    public static final String[] modelWhitelist = {
            "MI NOTE LTE", "MI NOTE Pro",
            "MI 4C", "MI 4W", "MI 4LTE", "MI 3", "MI 3C", "MI 3W",
            "MI 2S", "MI 2SC",
            "HM NOTE 1LTE", "HM NOTE 1LTEW", "HM NOTE 1LTETD",
            "M463C", "M463M", "M463U",
            "m1 note", "m1 metal",
            "SM-T311", "G621-TL00",
            "SM-G9009D", "SM-G9009W",
            "SM-G9008V", "SM-G9008W",
            "SM-G9006V", "SM-G9006W",
            "SM-G900F",
            "NX511J", "HM NOTE 1TD", "HM NOTE 1W", "HM NOTE 1S",
            "gucci",
            "MX4", "MX4 Pro", "X9077",
            "2014811", "2014812", "2014813",
            "HUAWEI P7-L07", "PE-TL20", "YQ601", "m2 note",
            "HUAWEI P7-L09", "MX5",
            "G620-L75",
            "HUAWEI MT7-TL10",
            "HTC D816t",
            "OPPO R7",
            "OPPO R9m",
            "LG-D857"};

    public static final String[] compatModels = {"GT-N5100", "GT-I9500", "MI 33", "GT-N7000",
            "GT-P5200", "Redmi Note 2", "GT-N7100", "Coolpad 8297D"};

    public static final String[] codes = {"456789"};

    /**
     * Total RAM in GiB: the MemTotal kB figure divided by 1024 twice.
     */
    public float totalMemory;

    private double lastVolume = 0;
    private double peakLevel = 0;
    private double averageLevel = 0;

    /**
     * Fetched once from the constructor's Context; getModeType and setModeType both go through it.
     */
    private AudioManager audioManager;

    /**
     * The first call creates and stores the shared instance; later calls return it and ignore
     * their context argument.
     */
    public static MediaAudioDeviceManager getInstance(Context _context) {
        if (instance == null) {
            instance = new MediaAudioDeviceManager(_context);
        }
        return instance;
    }

    public MediaAudioDeviceManager(Context _context) {
        infoCollected = false;
        initAudioManager(_context);
    }

    /**
     * A null context ends the whole process with exit status -1 instead of throwing, so callers
     * must pass a live Context.
     */
    private void initAudioManager(Context _context) {
        if (_context == null) {
            Log.e(logTag, "mAM is no _context");
            System.exit(-1);
        }
        Log.e(logTag, "mAM is no creat");
        audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        Log.e(logTag, "mAM is creat");
    }

    /**
     * Overwrites every snapshot field from Build, /proc and sysfs files and the network
     * interfaces, and sets infoCollected only after all readers return, so an exception from a
     * reader leaves the flag unchanged. Calling it again refreshes the values in place.
     */
    public void refreshDeviceInfo() {

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        cpuName = readCpuName();

        supportedAbis = readSupportedAbis();

        board = Build.BOARD;
        bootloader = Build.BOOTLOADER;
        brand = Build.BRAND;
        device = Build.DEVICE;
        display = Build.DISPLAY;
        fingerprint = Build.FINGERPRINT;
        hardware = Build.HARDWARE;
        buildId = Build.ID;
        product = Build.PRODUCT;
        radio = Build.RADIO;
        serial = Build.SERIAL;
        tags = Build.TAGS;
        buildType = Build.TYPE;
        maxCpuFreq = readMaxCpuFreq();
        minCpuFreq = readMinCpuFreq();

        macAddress = readMacAddress();
        ipAddress = readIpAddress();

        // Example: MemTotal of 3867652 kB gives 3867652 / 1024 / 1024, about 3.69.
        totalMemory = readTotalMemory() / 1024.0F / 1024.0F;
        infoCollected = true;
    }

    public ModeType getModeType() {
        // Maps the current mode through the enum; getMode results other than normal, in-call and
        // in-communication come back as MODE_INVALID.
        return ModeType.MODE_CURRENT.intToModeType(audioManager.getMode());
    }

    /**
     * A null type is ignored; otherwise its raw value, including -1 for MODE_CURRENT or -2 for
     * MODE_INVALID, goes straight to setMode. A null audioManager ends the process.
     */
    public void setModeType(ModeType _type) {
        if (_type == null) {
            return;
        }
        int nModeType = _type.getValue();
        if (audioManager != null) {
            audioManager.setMode(nModeType);
            Log.e(logTag, "mAM setModeType " + nModeType + "!");
        } else {
            Log.e(logTag, "mAM is null!");
            System.exit(-1);
        }
    }

    /**
     * Parses the first line of cpu0's cpuinfo_max_freq as an int. Returns -1 before opening when
     * the file is absent or unreadable, and 0 if an IOException occurs. An empty file or
     * non-numeric text throws out of the method uncaught.
     */
    private int readMaxCpuFreq() {
        int result = 0;
        // 获取CPU最大频率
        File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (!file.exists() || !file.canRead()) {
            Log.d(logTag, "cpuinfo_max_freq not found or not read");
            return -1;
        }
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns the text after the first colon and whitespace on the first line of /proc/cpuinfo;
     * "Processor\t: AArch64 Processor rev 4" yields "AArch64 Processor rev 4". That line must
     * contain such a colon, since index 1 is read without a length check. Returns null only when
     * opening or reading throws an IOException.
     */
    private String readCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        final int processorColonIndex = 1;
        String result = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            // The limit of 2 keeps any later colon inside the returned name instead of splitting
            // on it.
            String[] processorLine = br.readLine().split(":\\s+", 2);
            for (int i = 0; i < processorLine.length; i++) {
                ;
            }
            result = processorLine[processorColonIndex];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same steps and return values as readMaxCpuFreq, applied to cpuinfo_min_freq.
     */
    private int readMinCpuFreq() {
        int result = 0;
        // 获取CPU最小频率
        File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        if (!file.exists() || !file.canRead()) {
            Log.d(logTag, "cpuinfo_min_freq not found or not read");
            return -1;
        }
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds a new list on each call. Lollipop and later copy SUPPORTED_ABIS in the platform's
     * order; earlier releases get exactly two entries, CPU_ABI then CPU_ABI2.
     */
    private ArrayList<String> readSupportedAbis() {
        ArrayList<String> supportedAbis = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] ABIS = android.os.Build.SUPPORTED_ABIS;
            if (ABIS != null) {
                for (int i = 0; i < ABIS.length; i++) {
                    supportedAbis.add(ABIS[i]);
                }
            }
        } else {
            supportedAbis.add(android.os.Build.CPU_ABI);
            supportedAbis.add(android.os.Build.CPU_ABI2);
        }
        return supportedAbis;
    }

    /**
     * 读取Android系统总的RAM
     */
    private long readTotalMemory() {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(path);
            // The 8-character buffer is enough because only one line is read, and readLine keeps
            // refilling until the line ends.
            br = new BufferedReader(fileReader, 8);
            firstLine = br.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Keeps the text between the first ':' and the first 'k', so "MemTotal:     3867652 kB"
        // becomes "3867652". This relies on MemTotal being the first line with no 'k' before its
        // unit. If the file could not be read, firstLine is null and this line throws.
        String substring = firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim();
        totalRam = Integer.parseInt(substring);
        return totalRam;
    }

    /**
     * 获取本机IP地址
     *
     * @return 本机IP地址
     */
    private String readIpAddress() {
        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                 nis.hasMoreElements(); ) {
                NetworkInterface ni = nis.nextElement();
                for (Enumeration<InetAddress> ias = ni.getInetAddresses(); ias.hasMoreElements(); ) {
                    InetAddress ia = ias.nextElement();
                    if (ia instanceof Inet4Address && !ia.isLoopbackAddress()) {
                        return ia.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(logTag, "GET LOCAP IP ADDRESS FAILED");
        }
        return null;
    }

    /**
     * 获取mac地址
     *
     * @return 手机mac地址
     */
    private String readMacAddress() {
        Enumeration<NetworkInterface> networkInterfaces = null;

        try {
            // If listing throws, networkInterfaces stays null and the while loop below throws on
            // it.
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String mac = null;
        // Takes the first interface that is not loopback, point-to-point or virtual and reports a
        // non-empty hardware address. If a flag check throws, that interface is still tried.
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();
            try {
                if (networkInterface.isLoopback() || networkInterface.isPointToPoint()) {
                    continue;
                }
                if (networkInterface.isVirtual()) {
                    continue;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            byte[] macAddrs = null;
            try {
                macAddrs = networkInterface.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (macAddrs != null && macAddrs.length > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < macAddrs.length; i++) {
                    if (i != 0) {
                        stringBuffer.append(":");
                    }
                    // Masking with 0xFF maps a negative byte to 0-255, so 0xFF prints "ff" rather
                    // than "ffffffff". No zero padding is added, so bytes 02 00 5E 10 0A FF give
                    // "2:0:5e:10:a:ff".
                    int mbyte = macAddrs[i] & 0xFF;
                    stringBuffer.append(Integer.toHexString(mbyte));
                }
                mac = stringBuffer.toString();
                break;
            }
        }
        return mac;
    }
}
