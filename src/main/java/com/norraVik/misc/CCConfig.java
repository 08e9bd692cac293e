/*
 * Holds app-wide settings as static fields and lets a config file in a given directory override
 * some of them. Constructing a CCConfig with a directory path runs init. If the file exists, init
 * reads it and passes each key=value line to parse. If it does not, init creates the file and
 * fills it through write with the current defaults. Because the fields are static, every reader
 * sees what the most recently constructed instance loaded, so construction has to come before code
 * reads the overridable fields.
 */
package com.norraVik.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CCConfig {

    public static final boolean DEBUG = true;

    public static final String TEST_INC_CC_LS_URL = "http://192.168.191.112:5002/check_login";
    public static final String INC_CC_LS_URL = "http://203.0.113.10:5002/check_login";

    public static final int MAX_DISGROUP_MEMBER_COUNT = 50;
    public static final long SPLASH_TIME = 500;
    public static final String TAG = "zallarix_inc";
    /**
     * Fields from here on are non-final so parse can replace them; the final constants above
     * cannot be changed by the file.
     */
    public static boolean SHOW_RIGHT_SLIDING_MENU = false;
    public static boolean AUTO_LOGIN = true;
    public static long RE_LOGIN_INTERVAL = 10000;
    public static boolean ACT_EXIT_TWO_SIDE = false;

    public static String UPATE_XML_URL_INC = "/cc/ccinc_an/UpdateCCInc.xml";

    public static boolean IS_OUT_TEST = false;
    public static String WEB_DISK_URL = "";

    public static String CONFIG_INC_CC_LS_URL = "http://192.168.190.173:8002/check_login";
    public static String CONFIG_INC_REG_LS_URL = "";

    public static boolean IMG_URL_REPLACE_FLAG = false;
    public static String IMG_URL_REPLACE_OLD_PREFIX = "http://images.example";
    public static String IMG_URL_REPLACE_NEW_PREFIX = "http://203.0.113.11";

    /**
     * The file name is appended to the path with no separator, so callers pass a directory path
     * that already ends in one, e.g. "dir/" gives "dir/inc_config.cfg".
     */
    private static final String m_fn = "inc_config.cfg";

    public CCConfig(String _path) {
        init(_path);
    }

    private void init(String _path) {
        File _file = new File(_path + m_fn);
        if (_file.exists()) {
            // Blanked before reading, so a file that lacks this key leaves it empty rather than at
            // the built-in default.
            CONFIG_INC_CC_LS_URL = "";
            BufferedReader _br = null;
            try {
                FileReader _fr = new FileReader(_file);
                _br = new BufferedReader(_fr);

                String row;

                while (true) {
                    row = _br.readLine();
                    if (row == null)
                        break;
                    row = row.trim();
                    // Skips blank lines and lines starting with #, such as the section headings
                    // write emits.
                    if (row.startsWith("#") || row.length() == 0)
                        continue;
                    // split drops trailing empty strings, so "WEB_DISK_URL=" yields one element
                    // and parse ignores it. A value that itself contains "=" yields three or more
                    // parts and is ignored too.
                    String[] sp = row.split("=");
                    if (sp != null)
                        parse(sp);
                }
                _br.close();
            } catch (FileNotFoundException _e) {
                _e.printStackTrace();
            } catch (IOException _e) {
                _e.printStackTrace();
            } finally {
                if (_br != null) {
                    try {
                        _br.close();
                    } catch (IOException _e) {
                        _e.printStackTrace();
                    }
                }
            }
        } else {
            // When no file exists, the current static values are written out as an editable
            // template. An IOException is only logged, and the defaults stay in effect.
            try {
                _file.createNewFile();
                FileWriter _fw = new FileWriter(_file);
                BufferedWriter _bw = new BufferedWriter(_fw);
                write(_bw);
                _bw.close();
            } catch (IOException _e) {
                _e.printStackTrace();
            }
        }
    }

    /**
     * Only lines that split into exactly two parts are applied, and unknown keys are ignored.
     */
    private void parse(String[] _sp) {
        if (_sp.length == 2) {
            // Keys are compared as they are, so "AUTO_LOGIN = true" gives the key "AUTO_LOGIN "
            // and matches nothing. A boolean becomes true only for the exact lowercase text
            // "true", so "TRUE" or "yes" set it to false.
            if (_sp[0].equals("SHOW_RIGHT_SLIDING_MENU"))
                SHOW_RIGHT_SLIDING_MENU = _sp[1].equals("true") ? true : false;
            else if (_sp[0].equals("AUTO_LOGIN"))
                AUTO_LOGIN = _sp[1].equals("true") ? true : false;
            else if (_sp[0].equals("RE_LOGIN_INTERVAL")) {
                try {
                    // Integer.valueOf limits the interval to int range: "10000" works, but a value
                    // above 2147483647 throws and the previous value stays.
                    RE_LOGIN_INTERVAL = Integer.valueOf(_sp[1]);
                } catch (NumberFormatException _e) {
                    _e.printStackTrace();
                }
            }
            else if (_sp[0].equals("ACT_EXIT_TWO_SIDE"))
                ACT_EXIT_TWO_SIDE = _sp[1].equals("true") ? true : false;
            else if (_sp[0].equals("UPATE_XML_URL_INC"))
                UPATE_XML_URL_INC = _sp[1];
            else if (_sp[0].equals("IS_OUT_TEST"))
                IS_OUT_TEST = _sp[1].equals("true") ? true : false;
            else if (_sp[0].equals("WEB_DISK_URL"))
                WEB_DISK_URL = _sp[1];
            else if (_sp[0].equals("CONFIG_INC_CC_LS_URL"))
                CONFIG_INC_CC_LS_URL = _sp[1];
            else if (_sp[0].equals("CONFIG_INC_REG_LS_URL"))
                CONFIG_INC_REG_LS_URL = _sp[1];
            else if (_sp[0].equals("IMG_URL_REPLACE_FLAG"))
                IMG_URL_REPLACE_FLAG = (_sp[1].equals("true") ? true : false);
        }
    }

    /**
     * Writes one key=value line per overridable field in the format parse reads, plus # heading
     * lines that init skips when reading.
     */
    private void write(BufferedWriter _bw) throws IOException {
        _bw.write("#基本配置\n");
        _bw.write("SHOW_RIGHT_SLIDING_MENU=" + (SHOW_RIGHT_SLIDING_MENU ? "true" : "false") + "\n");
        _bw.write("#网络配置\n");
        _bw.write("AUTO_LOGIN=" + (AUTO_LOGIN ? "true" : "false") + "\n");
        _bw.write("RE_LOGIN_INTERVAL=" + (RE_LOGIN_INTERVAL) + "\n");
        _bw.write("ACT_EXIT_TWO_SIDE=" + (ACT_EXIT_TWO_SIDE ? "true" : "false") + "\n");
        _bw.write("UPATE_XML_URL_INC=" + UPATE_XML_URL_INC + "\n");
        _bw.write("CONFIG_INC_CC_LS_URL=" + CONFIG_INC_CC_LS_URL + "\n");
        _bw.write("CONFIG_INC_REG_LS_URL=" + CONFIG_INC_REG_LS_URL + "\n");
        _bw.write("IS_OUT_TEST=" + IS_OUT_TEST + "\n");
        _bw.write("IMG_URL_REPLACE_FLAG=" + IMG_URL_REPLACE_FLAG + "\n");
        _bw.write("WEB_DISK_URL=" + WEB_DISK_URL + "\n");
    }
}
