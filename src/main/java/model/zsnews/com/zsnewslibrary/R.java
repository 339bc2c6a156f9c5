package model.zsnews.com.zsnewslibrary;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int country_codes = 0x7f020000;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 0x7f040015;
        public static final int colorPrimary = 0x7f040016;
        public static final int colorPrimaryDark = 0x7f040017;
        public static final int contents_text = 0x7f040018;
        public static final int encode_view = 0x7f04001c;
        public static final int grgray = 0x7f04002d;
        public static final int help_button_view = 0x7f04002f;
        public static final int help_view = 0x7f040030;
        public static final int possible_result_points = 0x7f04003b;
        public static final int result_view = 0x7f040042;
        public static final int share_view = 0x7f04004a;
        public static final int sbc_layout_view = 0x7f040045;
        public static final int sbc_header_text = 0x7f040043;
        public static final int sbc_header_view = 0x7f040044;
        public static final int sbc_list_item = 0x7f040046;
        public static final int sbc_page_number_text = 0x7f040047;
        public static final int sbc_snippet_text = 0x7f040048;
        public static final int status_text = 0x7f04004b;
        public static final int status_view = 0x7f04004c;
        public static final int viewfinder_frame = 0x7f040063;
        public static final int viewfinder_laser = 0x7f040064;
        public static final int viewfinder_mask = 0x7f040065;
        public static final int result_image_border = 0x7f04003e;
        public static final int result_minor_text = 0x7f04003f;
        public static final int result_text = 0x7f040041;
        public static final int result_points = 0x7f040040;
        public static final int black_1 = 0x7f040012;
        public static final int share_text = 0x7f040049;
        public static final int transparent = 0x7f040062;
        public static final int c7c7 = 0x7f040014;
        public static final int d7d7 = 0x7f040019;
        public static final int e7e7 = 0x7f04001b;
        public static final int header = 0x7f04002e;
        public static final int bg_color = 0x7f040003;
        public static final int bule = 0x7f040013;
        public static final int green = 0x7f04002c;
        public static final int lightgreen = 0x7f040032;
        public static final int gray = 0x7f04002b;
        public static final int line2 = 0x7f040035;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_circle_white = 0x7f060001;
    }

    public static final class id {
        private id() {
        }

        public static final int activity_title_layout_RelativeLayout = 0x7f070001;
        public static final int activity_title_layout_backimg = 0x7f070002;
        public static final int auto_focus = 0x7f070004;
        public static final int camera_info = 0x7f07000a;
        public static final int capture_flashBtn = 0x7f070010;
        public static final int cencel_btn = 0x7f070012;
        public static final int decode = 0x7f070019;
        public static final int decode_failed = 0x7f07001a;
        public static final int decode_succeeded = 0x7f07001b;
        public static final int encode_succeeded = 0x7f070020;
        public static final int launch_product_query = 0x7f070038;
        public static final int open_btn = 0x7f07005d;
        public static final int preview_view = 0x7f070060;
        public static final int quit = 0x7f070065;
        public static final int restart_preview = 0x7f07006d;
        public static final int return_scan_result = 0x7f07006e;
        public static final int search_book_contents_failed = 0x7f070070;
        public static final int search_book_contents_succeeded = 0x7f070071;
        public static final int status_view = 0x7f070075;
        public static final int viewfinder_view = 0x7f07009b;
        public static final int camera_title = 0x7f07000e;
        public static final int encode_failed = 0x7f07001f;
        public static final int line_horizontal = 0x7f07003c;
        public static final int line_vertical = 0x7f07003d;
    }

    public static final class layout {
        private layout() {
        }

        public static final int capture = 0x7f080008;
        public static final int dialog_style_capture = 0x7f08000a;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int back_black = 0x7f090001;
        public static final int qrcode_scan_line = 0x7f090008;
        public static final int capture_flash_switch_off = 0x7f090003;
        public static final int capture_flash_switch_on = 0x7f090004;
        public static final int ic_launcher = 0x7f090006;
    }

    public static final class raw {
        private raw() {
        }

        public static final int baidu_beep = 0x7f0a0000;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0b0002;
        public static final int button_cancel = 0x7f0b0004;
        public static final int button_google_shopper = 0x7f0b0005;
        public static final int button_ok = 0x7f0b0006;
        public static final int comment_button = 0x7f0b000e;
        public static final int contents_contact = 0x7f0b000f;
        public static final int contents_email = 0x7f0b0010;
        public static final int contents_location = 0x7f0b0011;
        public static final int contents_phone = 0x7f0b0012;
        public static final int contents_sms = 0x7f0b0013;
        public static final int contents_text = 0x7f0b0014;
        public static final int menu_encode_mecard = 0x7f0b001c;
        public static final int menu_encode_vcard = 0x7f0b001d;
        public static final int menu_history = 0x7f0b001e;
        public static final int menu_settings = 0x7f0b001f;
        public static final int menu_share = 0x7f0b0020;
        public static final int msg_bulk_mode_scanned = 0x7f0b0021;
        public static final int msg_camera_framework_bug = 0x7f0b0022;
        public static final int msg_default_format = 0x7f0b0023;
        public static final int msg_default_meta = 0x7f0b0024;
        public static final int msg_default_mms_subject = 0x7f0b0025;
        public static final int msg_default_status = 0x7f0b0026;
        public static final int msg_default_time = 0x7f0b0027;
        public static final int msg_default_type = 0x7f0b0028;
        public static final int msg_encode_contents_failed = 0x7f0b0029;
        public static final int msg_google_shopper_missing = 0x7f0b002a;
        public static final int msg_install_google_shopper = 0x7f0b002b;
        public static final int msg_intent_failed = 0x7f0b002c;
        public static final int msg_ok = 0x7f0b002d;
        public static final int msg_share_subject_line = 0x7f0b002e;
        public static final int msg_unmount_usb = 0x7f0b002f;
        public static final int preferences_actions_title = 0x7f0b0031;
        public static final int preferences_bulk_mode_summary = 0x7f0b0032;
        public static final int preferences_bulk_mode_title = 0x7f0b0033;
        public static final int preferences_copy_to_clipboard_title = 0x7f0b0034;
        public static final int preferences_custom_product_search_summary = 0x7f0b0035;
        public static final int preferences_custom_product_search_title = 0x7f0b0036;
        public static final int preferences_decode_1D_title = 0x7f0b0037;
        public static final int preferences_decode_Data_Matrix_title = 0x7f0b0038;
        public static final int preferences_decode_QR_title = 0x7f0b0039;
        public static final int preferences_front_light_summary = 0x7f0b003a;
        public static final int preferences_front_light_title = 0x7f0b003b;
        public static final int preferences_general_title = 0x7f0b003c;
        public static final int preferences_name = 0x7f0b003d;
        public static final int preferences_play_beep_title = 0x7f0b003e;
        public static final int preferences_remember_duplicates_summary = 0x7f0b003f;
        public static final int preferences_remember_duplicates_title = 0x7f0b0040;
        public static final int preferences_result_title = 0x7f0b0041;
        public static final int preferences_reverse_image_summary = 0x7f0b0042;
        public static final int preferences_reverse_image_title = 0x7f0b0043;
        public static final int preferences_scanning_title = 0x7f0b0044;
        public static final int preferences_search_country = 0x7f0b0045;
        public static final int preferences_supplemental_summary = 0x7f0b0046;
        public static final int preferences_supplemental_title = 0x7f0b0047;
        public static final int preferences_vibrate_title = 0x7f0b0048;
        public static final int search_cancel = 0x7f0b0058;
        public static final int usercenter_text_10 = 0x7f0b007b;
        public static final int usercenter_text_11 = 0x7f0b007c;
        public static final int usercenter_text_12 = 0x7f0b007d;
        public static final int usercenter_text_13 = 0x7f0b007e;
        public static final int usercenter_text_8 = 0x7f0b0080;
        public static final int usercenter_text_9 = 0x7f0b0081;
    }

    public static final class xml {
        private xml() {
        }

        public static final int preferences = 0x7f0e0002;
    }

}
