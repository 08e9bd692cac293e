/*
 * Holds a person's profile: contact details, signature, department, job, gender, phone number,
 * head image names, online state and login terminal, each with a getter and a setter. The person
 * counts as initialised once a non-empty email has been set. Two methods derive head image file
 * names from raw data. A static method maps the server's gender code onto the local GENDER_
 * constants.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;

import java.util.ArrayList;

public class Human extends CCobject {
    public static final byte IM_OFFLINE = 0;
    public static final byte IM_ONLINE = 1; // 在线
    public static final byte IM_LEAVE = 2; // 离开
    public static final byte IM_BUSY = 3; // 忙碌
    public static final byte IM_DONT_BOTHER = 4; // 勿扰
    public static final byte IM_HIDE = 5; // 隐身
    public static final int GENDER_MAN = 0;
    public static final int GENDER_WOMAN = 1;
    public static final int GENDER_UNKNOWN = -1; // 未知

    protected ArrayList<Integer> m_ingroup = null;
    protected String m_email = "";//邮箱
    protected String m_digid = "";//cc号
    protected String m_signature = "";//个人签名
    protected String m_selfHead = "";//头像名称
    protected String m_department = "";//部门
    protected String m_selfHeadURL = "";//有效头像地址
    protected boolean m_isOnline = false;//是否在线
    /**
     * Holds -1 until setLoginType stores a value.
     */
    private byte m_loginType = -1; // 登录终端
    private String m_job = ""; // 职位信息
    /**
     * Defaults to GENDER_MAN until setGender is called.
     */
    private int m_gender = GENDER_MAN; // 0：男。1：女。
    private String m_cellphone = ""; // 手机号码
    private String m_comEmail = "";


    public Human(CoService _service, int _type, int _id) {
        super(_service, _type, _id);
    }


    /**
     * 直接返回原名
     */
    public static String getLastName(String _name) {
        return _name;
    }


    /**
     * Server codes 0 and 1 both map to GENDER_MAN and 2 maps to GENDER_WOMAN; any other code, e.g.
     * 7, maps to GENDER_UNKNOWN (-1).
     */
    public static int fromServerGenderToLocalGenderFlag(int _serverGender) {
        int _localGender = Human.GENDER_MAN;
        switch (_serverGender) {
            case 0:
            case 1:
                _localGender = Human.GENDER_MAN;
                break;
            case 2:
                _localGender = Human.GENDER_WOMAN;
                break;
            default:
                _localGender = Human.GENDER_UNKNOWN;
                break;
        }

        return _localGender;
    }


    /**
     * @see com.norraVik.objects.CCobject#isInit()
     */
    @Override
    public boolean isInit() {
        return (m_email.length() > 0);
    }

    /**
     * 获取好友邮箱
     */
    public String getEmail() {
        return m_email;
    }

    public void setEmail(String _email) {
        this.m_email = _email;
    }

    /**
     * cc 号
     */
    public String getDigid() {
        return m_digid;
    }

    /**
     * cc 号
     */
    public void setDigid(String _digid) {
        this.m_digid = _digid;
    }

    /**
     * 个人签名
     *
     * @return String
     */
    public String getSignature() {
        return m_signature;
    }

    public void setSignature(String _signature) {
        this.m_signature = _signature;
    }

    public void setDepartment(String _department) {
        this.m_department = _department;
    }

    public String getDepartment() {
        return m_department;
    }

    /**
     * Builds a relative path from the first two bytes: the first minus one becomes the folder and
     * the second is zero-padded to three digits, e.g. {3, 7} gives 2/007.jpg. The array needs at
     * least two entries.
     */
    public void setDefaultHead(byte[] _icon) {
        super.setDefaultHead((_icon[0] - 1) + "/" + String.format("%03d", _icon[1]) + ".jpg");
    }

    public String getSelfHead() {
        return m_selfHead;
    }

    /**
     * Only setSelfHeadURL calls this, so getSelfHead follows the last URL given.
     */
    private void setSelfHead(String _selfHead) {
        this.m_selfHead = _selfHead;
    }


    public String getSelfHeadURL() {
        return m_selfHeadURL;
    }

    /**
     * For the one id tested here the call changes nothing. Otherwise it stores the URL and builds
     * the head name from the text after the last slash with an h_ prefix, e.g. a/b/face.png gives
     * h_face.png. With no slash the head name becomes null.
     */
    public void setSelfHeadURL(String _selfHeadURL) {
        if (m_id != 1151136064) {
            this.m_selfHeadURL = _selfHeadURL;
            int _slashIndex = _selfHeadURL.lastIndexOf('/');
            if (_slashIndex != -1) {
                setSelfHead("h_" + _selfHeadURL.substring(_slashIndex + 1));
            } else {
                setSelfHead(null);
            }
        }
    }

    public boolean isOnline() {
        return m_isOnline;
    }

    public void setIsOnline(boolean _is) {
        this.m_isOnline = _is;
    }

    public byte getLoginType() {
        return m_loginType;
    }

    public void setLoginType(byte _loginType) {
        m_loginType = _loginType;
    }

    public void setJob(String _job) {
        this.m_job = _job;
    }

    public String getJob() {
        return m_job;
    }

    public void setGender(int _gender) {
        m_gender = _gender;
    }

    public int getGender() {
        return m_gender;
    }

    public void setCellphone(String _cellphone) {
        m_cellphone = _cellphone;
    }

    public String getCellphone() {
        return m_cellphone;
    }

    public void setComEmail(String _email) {
        this.m_comEmail = _email;
    }

    public String getComEmail() {
        return m_comEmail;
    }
}
