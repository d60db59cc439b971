package com.apple.android.music.ntunisdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 0x7f0600a5;
        public static int black_alpha_20 = 0x7f0600ad;
        public static int black_alpha_30 = 0x7f0600ae;
        public static int black_alpha_60 = 0x7f0600af;
        public static int gray_4d = 0x7f0600ea;
        public static int gray_6 = 0x7f0600eb;
        public static int gray_7b = 0x7f0600ec;
        public static int gray_cc = 0x7f0600ed;
        public static int gray_de = 0x7f0600ee;
        public static int gray_ee = 0x7f0600ef;
        public static int gray_text = 0x7f0600f0;
        public static int primary = 0x7f060137;
        public static int primaryDark = 0x7f060138;
        public static int primary_accent_50 = 0x7f060139;
        public static int system_gray = 0x7f06014c;
        public static int system_light_gray = 0x7f06014d;
        public static int system_pink = 0x7f06014e;
        public static int translucent_dark = 0x7f060154;
        public static int white_alpha_25 = 0x7f060155;

        private color() {
        }
    }

    public static final class dimen {
        public static int notification_artwork_height = 0x7f070329;
        public static int notification_artwork_width = 0x7f07032a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_more = 0x7f08021f;
        public static int ic_nav_browse = 0x7f080220;
        public static int ic_nav_now_playing = 0x7f080221;
        public static int ic_nav_settings = 0x7f080222;
        public static int ic_nav_up_next = 0x7f080223;
        public static int ic_next = 0x7f080224;
        public static int ic_notification_next = 0x7f080225;
        public static int ic_notification_pause = 0x7f080226;
        public static int ic_notification_play = 0x7f080227;
        public static int ic_notification_previous = 0x7f080228;
        public static int ic_notification_status = 0x7f080229;
        public static int ic_pause = 0x7f08022a;
        public static int ic_play = 0x7f08022b;
        public static int ic_previous = 0x7f08022c;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0c000d;
        public static int developer_token = 0x7f0c0276;
        public static int dialog_appleid = 0x7f0c0277;
        public static int dialog_cancel = 0x7f0c0278;
        public static int dialog_login_title = 0x7f0c0279;
        public static int dialog_ok = 0x7f0c027a;
        public static int dialog_password = 0x7f0c027b;
        public static int menu_item_play = 0x7f0c0281;
        public static int menu_item_play_later = 0x7f0c0282;
        public static int menu_item_play_next = 0x7f0c0283;
        public static int menu_item_shuffle = 0x7f0c0284;
        public static int notification_next = 0x7f0c0291;
        public static int notification_pause = 0x7f0c0292;
        public static int notification_play = 0x7f0c0293;
        public static int notification_previous = 0x7f0c0294;
        public static int playback_notification_channel_name = 0x7f0c029a;
        public static int received_auth_token = 0x7f0c029b;
        public static int settings_logged_in_as = 0x7f0c029d;
        public static int settings_login = 0x7f0c029e;
        public static int settings_logout = 0x7f0c029f;
        public static int settings_not_logged_in = 0x7f0c02a0;
        public static int title_browse = 0x7f0c02a1;
        public static int title_now_playing = 0x7f0c02a2;
        public static int title_settings = 0x7f0c02a3;
        public static int title_up_next = 0x7f0c02a4;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f0e0001;

        private xml() {
        }
    }
}
