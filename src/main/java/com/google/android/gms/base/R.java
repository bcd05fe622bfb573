package com.google.android.gms.base;

public final class R {

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f060054;
        public static final int common_google_signin_btn_icon_dark = 0x7f060055;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060056;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060057;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f060058;
        public static final int common_google_signin_btn_icon_disabled = 0x7f060059;
        public static final int common_google_signin_btn_icon_light = 0x7f06005a;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f06005b;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f06005c;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f06005d;
        public static final int common_google_signin_btn_text_dark = 0x7f06005e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06005f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f060060;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f060061;
        public static final int common_google_signin_btn_text_disabled = 0x7f060062;
        public static final int common_google_signin_btn_text_light = 0x7f060063;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060064;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060065;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f060066;
        public static final int googleg_disabled_color_18 = 0x7f060067;
        public static final int googleg_standard_color_18 = 0x7f060068;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f0c0027;
        public static final int common_google_play_services_enable_text = 0x7f0c0028;
        public static final int common_google_play_services_enable_title = 0x7f0c0029;
        public static final int common_google_play_services_install_button = 0x7f0c002a;
        public static final int common_google_play_services_install_text = 0x7f0c002b;
        public static final int common_google_play_services_install_title = 0x7f0c002c;
        public static final int common_google_play_services_notification_channel_name = 0x7f0c002d;
        public static final int common_google_play_services_notification_ticker = 0x7f0c002e;
        public static final int common_google_play_services_unsupported_text = 0x7f0c0030;
        public static final int common_google_play_services_update_button = 0x7f0c0031;
        public static final int common_google_play_services_update_text = 0x7f0c0032;
        public static final int common_google_play_services_update_title = 0x7f0c0033;
        public static final int common_google_play_services_updating_text = 0x7f0c0034;
        public static final int common_google_play_services_wear_update_text = 0x7f0c0035;
        public static final int common_open_on_phone = 0x7f0c0036;
        public static final int common_signin_button_text = 0x7f0c0037;
        public static final int common_signin_button_text_long = 0x7f0c0038;
    }
}
