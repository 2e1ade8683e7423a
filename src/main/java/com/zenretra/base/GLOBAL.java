/*
 * Holds shared constants for asset file names, resource icon names and two alpha values.
 * CanvasActivity joins namePxLesson, namePxStep and imgExt into step paths such as
 * lesson03/step_00.png.
 */
package com.zenretra.base;

class GLOBAL {
    public static final String xmlListFile = "listdata.xml";
    public static final String namePxStep = "step_";
    public static final String namePxLesson = "lesson";
    public static final String namePxApp = "app";

    public static final String imgExt = ".png";
    /**
     * Names built from imgExt change with it, so bg.png, icon.png and icon_moreapps.png follow any
     * new extension.
     */
    public static final String imgBackgorundFile = "bg" + imgExt;

    public static final String imgIconFile = "icon" + imgExt;
    public static final String imgIconMoreAppsFile = "icon_moreapps" + imgExt;

    public static final String resIconLock = "ico_rate";
    public static final String resIconPoll = "ico_poll";
    public static final String resIconBuye = "ico_buy";


    public static final int alfaOff = 0xFF;
    public static final int alfaOn = 0x64;

    public static final String nameNoMedia = ".nomedia";
}
