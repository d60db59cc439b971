package com.netease.ntunisdk.netease_douyinpay;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int dy_pay_activity_add_in_animation = 2130772020;
        public static final int dy_pay_activity_fade_in_animation = 2130772021;
        public static final int dy_pay_activity_fade_no_animation = 2130772022;
        public static final int dy_pay_activity_remove_out_animation = 2130772023;

        private anim() {
        }
    }

    public static final class color {
        public static final int dypay_black_161823 = 2131100158;
        public static final int dypay_black_222222 = 2131100159;
        public static final int dypay_black_33161823 = 2131100160;
        public static final int dypay_blue_04498D = 2131100161;
        public static final int dypay_color_trans = 2131100162;
        public static final int dypay_color_white_34 = 2131100163;
        public static final int dypay_color_white_80 = 2131100164;
        public static final int dypay_red_fe2c55 = 2131100165;
        public static final int dypay_white = 2131100166;

        private color() {
        }
    }

    public static final class drawable {
        public static final int dypay_bg_loading_view = 2131231546;
        public static final int dypay_bg_round_corner_btn = 2131231547;
        public static final int dypay_bg_stroke_corner_btn = 2131231548;
        public static final int dypay_icon_aweme = 2131231552;
        public static final int dypay_icon_loading_breathe_default = 2131231553;
        public static final int dypay_icon_loading_circle = 2131231554;
        public static final int dypay_icon_titlebar_left_arrow = 2131231555;
        public static final int dypay_loading_dot = 2131231549;
        public static final int dypay_loading_dot_white = 2131231550;
        public static final int dypay_scroll_thumb = 2131231551;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cj_pay_common_dialog_cancel_btn_view = 2131297574;
        public static final int cj_pay_common_dialog_confirm_btn_view = 2131297575;
        public static final int cj_pay_common_dialog_content_view = 2131297576;
        public static final int cj_pay_common_dialog_divider = 2131297577;
        public static final int cj_pay_common_dialog_single_btn_view = 2131297578;
        public static final int cj_pay_common_dialog_sub_title_view = 2131297579;
        public static final int cj_pay_common_dialog_title_layout = 2131297580;
        public static final int cj_pay_common_dialog_title_view = 2131297581;
        public static final int cj_pay_common_dialog_vertical_divider = 2131297582;
        public static final int dy_brand_loading_iv_logo = 2131297583;
        public static final int dy_brand_loading_message = 2131297584;
        public static final int dy_brand_loading_sub_message = 2131297585;
        public static final int dy_brand_loading_view_root_layout = 2131297586;
        public static final int dy_pay_back_view = 2131297587;
        public static final int dy_pay_iv_loading = 2131297588;
        public static final int dy_pay_loading_view = 2131297589;
        public static final int dy_pay_right_text_view = 2131297590;
        public static final int dy_pay_right_view = 2131297591;
        public static final int dy_pay_title_view = 2131297592;
        public static final int dy_pay_titlebar_layout = 2131297593;
        public static final int dy_pay_webview = 2131297594;
        public static final int dy_pay_webview_title_bar = 2131297595;
        public static final int ll_dy_brand_loading = 2131297596;
        public static final int tv_dypay_back = 2131297597;
        public static final int tv_goto_download = 2131297598;
        public static final int tv_goto_dypay = 2131297599;
        public static final int tv_guide_content = 2131297600;

        private id() {
        }
    }

    public static final class layout {
        public static final int dypay_activity_entrance_layout = 2131427826;
        public static final int dypay_activity_h5_layout = 2131427827;
        public static final int dypay_activity_install_guide_layout = 2131427828;
        public static final int dypay_activity_install_guide_layout_landscape = 2131427829;
        public static final int dypay_common_dialog_layout = 2131427830;
        public static final int dypay_loading_view_layout = 2131427831;
        public static final int dypay_view_standard_titlebar_layout = 2131427832;

        private layout() {
        }
    }

    public static final class string {
        public static final int dypay_being_loaded = 2131493860;
        public static final int dypay_cancel_pay = 2131493861;
        public static final int dypay_close_text = 2131493862;
        public static final int dypay_download_with_browser = 2131493863;
        public static final int dypay_dy_pay = 2131493864;
        public static final int dypay_goto_dy = 2131493865;
        public static final int dypay_goto_dy_fail = 2131493866;
        public static final int dypay_goto_dy_success = 2131493867;
        public static final int dypay_goto_dypay = 2131493868;
        public static final int dypay_guide_btn = 2131493869;
        public static final int dypay_guide_btn_back = 2131493870;
        public static final int dypay_guide_btn_done = 2131493871;
        public static final int dypay_guide_content = 2131493872;
        public static final int dypay_guide_content_replace = 2131493873;
        public static final int dypay_guide_title = 2131493874;
        public static final int dypay_not_repeat_the_order = 2131493875;
        public static final int dypay_uninstall_douyin = 2131493876;

        private string() {
        }
    }

    public static final class style {
        public static final int Dy_Pay_Dialog_Without_Layer = 2131559441;
        public static final int Theme_DyPay = 2131559442;
        public static final int Theme_DyPay_Translucent = 2131559443;

        private style() {
        }
    }
}
