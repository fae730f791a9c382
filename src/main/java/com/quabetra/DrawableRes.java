/*
 * Drawable resource IDs held as int constants; OtgStatusView passes btn_check_on_holo_dark to
 * ImageView.setImageResource to show check-marks. Each value must equal the ID of a drawable in
 * the app's built resources, so these constants have to be kept in step with them whenever
 * resources change.
 */
package com.quabetra;

public final class DrawableRes
{
    public static final int border = 2130837504;
    public static final int btn_check_on_holo_dark = 2130837505;
    public static final int button_highlight = 2130837506;
    public static final int checkColor = 2130837519;
    public static final int color_highlight = 2130837507;
    public static final int ic_action_copy = 2130837508;
    public static final int ic_action_export = 2130837509;
    public static final int ic_action_goleft = 2130837510;
    public static final int ic_lock_ringer_on = 2130837511;
    public static final int ic_lockscreen_forgotpassword_pressed = 2130837512;
    public static final int ic_media_video_poster = 2130837513;
    public static final int ic_menu_archive = 2130837514;
    public static final int ic_menu_attachment = 2130837515;
    public static final int reel_720p = 2130837516;
    public static final int round_highlight = 2130837517;
    public static final int translucent_black = 2130837518;
}
