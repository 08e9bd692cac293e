/*
 * Message with ID 5 carrying three strings used to initialise local data: a user name, a class
 * name and a digit ID, each stored in the inherited bundle. The no-argument factory makes an empty
 * message, and the bundle factory wraps a received one, whose missing strings read as null.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class InitLocalDataPM extends BaseProcessPM{
    public static final int ID = 5;

    public static InitLocalDataPM genProcessMsg(){
        return new InitLocalDataPM(ID);
    }

    public static InitLocalDataPM genProcessMsg(Bundle _bundle){
        return new InitLocalDataPM(_bundle);
    }

    public InitLocalDataPM(int _id) {
        super(_id);
    }

    public  InitLocalDataPM(Bundle _bundle){super(_bundle);}

    public void setUserName(String _userName){
        m_bundle.putString("m_userName", _userName);
    }

    public String getUserName(){
        return m_bundle.getString("m_userName");
    }

    public void setClassName(String _className){
        m_bundle.putString("m_className", _className);
    }

    public String getClassName(){
        return m_bundle.getString("m_className");
    }

    public void setDigitID(String _digitID){
        m_bundle.putString("m_digitID", _digitID);
    }

    public String getDigitID(){
        return m_bundle.getString("m_digitID");
    }
}
