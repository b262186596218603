/*
 * Holds the camera's reported state as raw strings, one per field. Because it is Serializable, it
 * can travel as an Intent extra; the tests read it as "deviceValue". CR and Command have setters
 * only, so they are carried here but cannot be read back from this class.
 */
package com.norribex.object;

import java.io.Serializable;

/**
 * The camera's last reported state, as strings from its replies.
 */
public class DeviceMode implements Serializable {

    private String Str_BAT, Str_LED, Str_Video, Str_Photo, Str_CR, Str_Command;

    public String getStr_BAT() {
        return Str_BAT;
    }

    public void setStr_BAT(String str_BAT) {
        Str_BAT = str_BAT;
    }

    public String getStr_LED() {
        return Str_LED;
    }

    public void setStr_LED(String str_LED) {
        Str_LED = str_LED;
    }

    public String getStr_Video() {
        return Str_Video;
    }

    public void setStr_Video(String str_Video) {
        Str_Video = str_Video;
    }

    public String getStr_Photo() {
        return Str_Photo;
    }

    public void setStr_Photo(String str_Photo) {
        Str_Photo = str_Photo;
    }

    public void setStr_CR(String str_CR) {
        Str_CR = str_CR;
    }

    public void setStr_Command(String str_Command) {
        Str_Command = str_Command;
    }
}
