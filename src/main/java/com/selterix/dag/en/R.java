package com.selterix.dag.en;

public final class R {
    public static final class anim {
        public static final int anim_left_bottom_to_right_top = 0x7f040000;

        public static final int anim_left_to_right = 0x7f040001;

        public static final int anim_left_top_to_right_bottom = 0x7f040002;

        public static final int anim_right_bottom_to_left_top = 0x7f040003;

        public static final int anim_right_to_left = 0x7f040004;

        public static final int anim_right_top_to_left_bottom = 0x7f040005;

        public static final int none = 0x7f040006;
    }
    public static final class array {
        public static final int CountryCodes=0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {

        public static final int ListHeaderBGColor=0x7f060000;
        public static final int ListHeaderTextColor=0x7f060001;
        public static final int ListBodyBGColor=0x7f060002;
        public static final int ListBodyTextColor=0x7f060003;
        public static final int TitleLineColor=0x7f060004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;

        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {
        public static final int app_icon = 0x7f020000;

        public static final int arrow_right = 0x7f020001;

        public static final int arrow_speech_baloon = 0x7f020002;

        public static final int bg_msg_input = 0x7f020003;

        public static final int btn_gray = 0x7f020004;

        public static final int btn_gray_on = 0x7f020005;

        public static final int btn_profile = 0x7f020006;

        public static final int btn_tab_left = 0x7f020007;

        public static final int btn_tab_normal = 0x7f020008;

        public static final int btn_tab_right = 0x7f020009;

        public static final int chao_notification_icon = 0x7f02000a;

        public static final int facebook_close = 0x7f02000b;

        public static final int facebookshareicon_little = 0x7f02000c;

        public static final int form_button = 0x7f02000d;

        public static final int form_button_disabled = 0x7f02000e;

        public static final int hud_error = 0x7f02000f;

        public static final int hud_success = 0x7f020010;

        public static final int ic_launcher = 0x7f020011;

        public static final int iconfacebook = 0x7f020012;

        public static final int iconmail = 0x7f020013;

        public static final int icontwitter = 0x7f020014;

        public static final int inputview_contentview_bg_landscape = 0x7f020015;

        public static final int inputview_contentview_bg_portrait = 0x7f020016;

        public static final int inputview_iconclose_highlighted = 0x7f020017;

        public static final int inputview_iconclose_normal = 0x7f020018;

        public static final int inputview_iconcustom1_highlighted = 0x7f020019;

        public static final int inputview_iconcustom1_normal = 0x7f02001a;

        public static final int inputview_iconcustom2_highlighted = 0x7f02001b;

        public static final int inputview_iconcustom2_normal = 0x7f02001c;

        public static final int inputview_iconhistory_highlighted = 0x7f02001d;

        public static final int inputview_iconhistory_normal = 0x7f02001e;

        public static final int inputview_iconmenu_highlighted = 0x7f02001f;

        public static final int inputview_iconmenu_normal = 0x7f020020;

        public static final int inputview_iconshare_highlighted = 0x7f020021;

        public static final int inputview_iconshare_normal = 0x7f020022;

        public static final int inputview_iconsharess_highlighted = 0x7f020023;

        public static final int inputview_iconsharess_normal = 0x7f020024;

        public static final int inputview_iconsystemdefault_highlighted = 0x7f020025;

        public static final int inputview_iconsystemdefault_normal = 0x7f020026;

        public static final int inputview_optionview_bg_landscape = 0x7f020027;

        public static final int inputview_optionview_bg_portrait = 0x7f020028;

        public static final int inputview_tab_highlighted_landscape = 0x7f020029;

        public static final int inputview_tab_normal_landscape = 0x7f02002a;

        public static final int inputview_tableft_highlighted_landscape = 0x7f02002b;

        public static final int inputview_tableft_normal_landscape = 0x7f02002c;

        public static final int inputview_tabright_highlighted_landscape = 0x7f02002d;

        public static final int inputview_tabright_normal_landscape = 0x7f02002e;

        public static final int inputviewballoonnormal = 0x7f02002f;

        public static final int inputviewcontentviewbackground = 0x7f020030;

        public static final int login_button = 0x7f020031;

        public static final int login_content_bg = 0x7f020032;

        public static final int logo = 0x7f020033;

        public static final int my_rounded_corner = 0x7f020034;

        public static final int my_rounded_toast_corner = 0x7f020035;

        public static final int page_indicator = 0x7f020036;

        public static final int page_indicator_highlighted = 0x7f020037;

        public static final int popopopon = 0x7f020038;

        public static final int profile_bg = 0x7f020039;

        public static final int share_clip = 0x7f02003a;

        public static final int share_web = 0x7f02003b;

        public static final int thumbnaildefault = 0x7f02003c;

        public static final int x_button = 0x7f02003d;
    }
    public static final class id {
        public static final int PromotionView = 0x7f0a0049;

        public static final int SNSTextView = 0x7f0a0068;

        public static final int bodyImage = 0x7f0a0074;

        public static final int bodyText = 0x7f0a0075;

        public static final int bt_reg_login = 0x7f0a005b;

        public static final int btn_authorize_form_view_auth = 0x7f0a0003;

        public static final int btn_authorize_form_view_back = 0x7f0a0004;

        public static final int btn_create_user_form_view_create = 0x7f0a006f;

        public static final int btn_login_back1 = 0x7f0a0031;

        public static final int btn_login_back2 = 0x7f0a0038;

        public static final int btn_login_login1 = 0x7f0a0030;

        public static final int btn_login_mail = 0x7f0a0025;

        public static final int btn_login_mail_form_view_back = 0x7f0a0087;

        public static final int btn_login_mail_form_view_login = 0x7f0a0086;

        public static final int btn_login_ok2 = 0x7f0a0036;

        public static final int btn_login_sms = 0x7f0a0026;

        public static final int btn_login_tel_form_view_back = 0x7f0a008d;

        public static final int btn_login_tel_form_view_ok = 0x7f0a008c;

        public static final int btn_nickname_form_view_login = 0x7f0a0098;

        public static final int btn_password_recovery_form_view_back = 0x7f0a009f;

        public static final int btn_password_recovery_form_view_send = 0x7f0a00a0;

        public static final int btn_profile_close = 0x7f0a0042;

        public static final int btn_profile_popup1 = 0x7f0a0062;

        public static final int btn_profile_popup2 = 0x7f0a0027;

        public static final int btn_select_login_style_form_view_mail = 0x7f0a00a8;

        public static final int btn_select_login_style_form_view_sms = 0x7f0a00a9;

        public static final int btn_select_login_style_form_view_trial = 0x7f0a00aa;

        public static final int btn_send_msg_hide = 0x7f0a000a;

        public static final int btn_send_msg_send = 0x7f0a000c;

        public static final int btn_share_close = 0x7f0a0064;

        public static final int btn_tab1_login = 0x7f0a0014;

        public static final int buttonID = 0x7f0a0041;

        public static final int buttonName = 0x7f0a0040;

        public static final int buttonSearch = 0x7f0a003e;

        public static final int cb_create_user_form_view_option = 0x7f0a0070;

        public static final int chao_auth_send = 0x7f0a0006;

        public static final int chao_menu_profile_input_view_left_bar_btn_item = 0x7f0a004c;

        public static final int chao_menu_profile_input_view_title = 0x7f0a0005;

        public static final int chao_menu_setting_view_right_bar_btn_item = 0x7f0a0052;

        public static final int chao_menu_table_view_right_bar_btn_item = 0x7f0a0054;

        public static final int chao_menu_table_view_tv = 0x7f0a0055;

        public static final int chao_message_view_content = 0x7f0a0056;

        public static final int chao_message_view_thumbnail = 0x7f0a0057;

        public static final int chao_profile_save = 0x7f0a004d;

        public static final int checkBoxSearch = 0x7f0a007a;

        public static final int editSession = 0x7f0a0073;

        public static final int editTextSearch = 0x7f0a003d;

        public static final int et_authorize_form_view_receive = 0x7f0a0002;

        public static final int et_create_user_form_view_nickname = 0x7f0a006e;

        public static final int et_login_mail1 = 0x7f0a002d;

        public static final int et_login_mail_form_view_mail = 0x7f0a0084;

        public static final int et_login_mail_form_view_pw = 0x7f0a0085;

        public static final int et_login_nation_form_view_tel = 0x7f0a008a;

        public static final int et_login_phone_number2 = 0x7f0a0035;

        public static final int et_login_pw1 = 0x7f0a002e;

        public static final int et_login_tel_form_view_tel = 0x7f0a008b;

        public static final int et_nickname_form_view_nickname = 0x7f0a0096;

        public static final int et_password_recovery_form_view_mail = 0x7f0a009e;

        public static final int et_profile_status = 0x7f0a004a;

        public static final int et_reg_input = 0x7f0a0059;

        public static final int et_send_msg = 0x7f0a000b;

        public static final int et_share_text = 0x7f0a0066;

        public static final int firstTextField = 0x7f0a0008;

        public static final int firstTextFieldCounterLabel = 0x7f0a0050;

        public static final int firstTextFieldDescriptionLabel = 0x7f0a0007;

        public static final int firstTextFieldPlusLabel = 0x7f0a004e;

        public static final int firstTextField_nation = 0x7f0a004f;

        public static final int h_btn_left = 0x7f0a007c;

        public static final int h_btn_right = 0x7f0a007e;

        public static final int h_title = 0x7f0a007d;

        public static final int header = 0x7f0a0076;

        public static final int horizontalScrollView2 = 0x7f0a0016;

        public static final int horizontalScrollView3 = 0x7f0a0019;

        public static final int horizontalScrollView4 = 0x7f0a001c;

        public static final int horizontalScrollView5 = 0x7f0a001f;

        public static final int htextView1 = 0x7f0a0039;

        public static final int ib_fb = 0x7f0a006a;

        public static final int ib_fbs = 0x7f0a006b;

        public static final int ib_tw = 0x7f0a0069;

        public static final int imageView1 = 0x7f0a0024;

        public static final int imageView2 = 0x7f0a002b;

        public static final int imageView3 = 0x7f0a0033;

        public static final int imageViewArrow = 0x7f0a0079;

        public static final int iv_authorize_form_view_bg = 0x7f0a0000;

        public static final int iv_create_user_form_view_bg = 0x7f0a006c;

        public static final int iv_create_user_form_view_user = 0x7f0a006d;

        public static final int iv_login_close = 0x7f0a0029;

        public static final int iv_login_close1 = 0x7f0a002c;

        public static final int iv_login_close2 = 0x7f0a0037;

        public static final int iv_login_mail_form_view_bg = 0x7f0a0081;

        public static final int iv_login_mail_form_view_close = 0x7f0a0082;

        public static final int iv_login_tel_form_view_bg = 0x7f0a0088;

        public static final int iv_login_tel_form_view_close = 0x7f0a0089;

        public static final int iv_nickname_form_view_bg = 0x7f0a0094;

        public static final int iv_password_recovery_form_view_bg = 0x7f0a009c;

        public static final int iv_profile_person = 0x7f0a0044;

        public static final int iv_profile_popup_thumbnail = 0x7f0a005c;

        public static final int iv_profile_popup_x = 0x7f0a005f;

        public static final int iv_select_login_style_form_view_bg = 0x7f0a00a6;

        public static final int iv_select_login_style_form_view_close = 0x7f0a00a7;

        public static final int iv_share_img = 0x7f0a0067;

        public static final int iv_tab1 = 0x7f0a0012;

        public static final int iv_toast_image = 0x7f0a0099;

        public static final int iv_toast_login = 0x7f0a0090;

        public static final int layout_root = 0x7f0a00a4;

        public static final int left_bar_btn_item = 0x7f0a0071;

        public static final int listView1 = 0x7f0a0053;

        public static final int list_complex_caption = 0x7f0a0078;

        public static final int list_complex_title = 0x7f0a0077;

        public static final int list_header_title = 0x7f0a007b;

        public static final int list_titme_title = 0x7f0a007f;

        public static final int ll_input_view_custom1 = 0x7f0a001d;

        public static final int ll_input_view_custom2 = 0x7f0a0020;

        public static final int ll_input_view_default = 0x7f0a001a;

        public static final int ll_input_view_history = 0x7f0a0017;

        public static final int ll_input_view_thumbnail_space = 0x7f0a000e;

        public static final int ll_profile_popup_bio = 0x7f0a0060;

        public static final int ll_send_msg = 0x7f0a0009;

        public static final int lsComposer = 0x7f0a003b;

        public static final int lv_profile = 0x7f0a004b;

        public static final int main_container = 0x7f0a0063;

        public static final int moreUserLabel = 0x7f0a000f;

        public static final int onlineFriendLayout = 0x7f0a0093;

        public static final int photoEdit = 0x7f0a0045;

        public static final int photoLayout = 0x7f0a0043;

        public static final int plus_view = 0x7f0a008e;

        public static final int progressBar1 = 0x7f0a00a3;

        public static final int progressBarView = 0x7f0a00a2;

        public static final int radioGroup1 = 0x7f0a003f;

        public static final int right_bar_btn_item = 0x7f0a003a;

        public static final int rl_login_choose = 0x7f0a0023;

        public static final int rl_login_mail = 0x7f0a002a;

        public static final int rl_login_mail_form_view = 0x7f0a0080;

        public static final int rl_login_sms = 0x7f0a0032;

        public static final int secondTextField = 0x7f0a0051;

        public static final int sequenceIDView = 0x7f0a0047;

        public static final int shareLayout = 0x7f0a0065;

        public static final int tab_host = 0x7f0a0010;

        public static final int tab_view1 = 0x7f0a0011;

        public static final int tab_view2 = 0x7f0a0015;

        public static final int tab_view3 = 0x7f0a0018;

        public static final int tab_view4 = 0x7f0a001b;

        public static final int tab_view5 = 0x7f0a001e;

        public static final int tab_view6 = 0x7f0a0021;

        public static final int tab_view7 = 0x7f0a0022;

        public static final int textView1 = 0x7f0a0072;

        public static final int textViewChaoID = 0x7f0a0048;

        public static final int textViewDesc = 0x7f0a003c;

        public static final int toastView = 0x7f0a00a1;

        public static final int tv_authorize_form_view_help = 0x7f0a0001;

        public static final int tv_count = 0x7f0a005a;

        public static final int tv_input_view_title = 0x7f0a000d;

        public static final int tv_login_help = 0x7f0a0028;

        public static final int tv_login_help1 = 0x7f0a002f;

        public static final int tv_login_help2 = 0x7f0a0034;

        public static final int tv_login_mail_form_view_help = 0x7f0a0083;

        public static final int tv_login_tel_form_view_help = 0x7f0a008f;

        public static final int tv_nickname_form_view_count = 0x7f0a0097;

        public static final int tv_nickname_form_view_help = 0x7f0a0095;

        public static final int tv_password_recovery_form_view_caption = 0x7f0a009d;

        public static final int tv_profile_big = 0x7f0a0046;

        public static final int tv_profile_popup_bio = 0x7f0a0061;

        public static final int tv_profile_popup_nickname = 0x7f0a005d;

        public static final int tv_profile_popup_status = 0x7f0a005e;

        public static final int tv_reg_help = 0x7f0a0058;

        public static final int tv_select_login_style_form_view_help = 0x7f0a00ab;

        public static final int tv_tab1 = 0x7f0a0013;

        public static final int tv_toast_login1 = 0x7f0a0091;

        public static final int tv_toast_login2 = 0x7f0a0092;

        public static final int tv_toast_message = 0x7f0a009b;

        public static final int tv_toast_title = 0x7f0a009a;

        public static final int webView = 0x7f0a00a5;
    }
    public static final class layout {
        public static final int authorize_form_view = 0x7f030000;

        public static final int chao_authorize_view_activity = 0x7f030001;

        public static final int chao_chat_input_view = 0x7f030002;

        public static final int chao_input_view = 0x7f030003;

        public static final int chao_login_view_activity = 0x7f030004;

        public static final int chao_menu_block_list_activity = 0x7f030005;

        public static final int chao_menu_friend_accept_list_activity = 0x7f030006;

        public static final int chao_menu_friend_list_activity = 0x7f030007;

        public static final int chao_menu_friend_search_list_activity = 0x7f030008;

        public static final int chao_menu_profile_editing_table_view_activity = 0x7f030009;

        public static final int chao_menu_profile_input_view_activity = 0x7f03000a;

        public static final int chao_menu_setting_table_view_activity = 0x7f03000b;

        public static final int chao_menu_table_view_activity = 0x7f03000c;

        public static final int chao_message_view = 0x7f03000d;

        public static final int chao_present_registeration_form_activity = 0x7f03000e;

        public static final int chao_profile_popup_view = 0x7f03000f;

        public static final int chao_share_activity = 0x7f030010;

        public static final int create_user_form_view = 0x7f030011;

        public static final int debug_list_activity = 0x7f030012;

        public static final int debug_session_activity = 0x7f030013;

        public static final int item_composer = 0x7f030014;

        public static final int item_composer2 = 0x7f030015;

        public static final int item_composer_header = 0x7f030016;

        public static final int list_complex = 0x7f030017;

        public static final int list_complex_2 = 0x7f030018;

        public static final int list_header = 0x7f030019;

        public static final int list_header_with_button = 0x7f03001a;

        public static final int list_item = 0x7f03001b;

        public static final int login_mail_form = 0x7f03001c;

        public static final int login_tel_form_view = 0x7f03001d;

        public static final int login_toast_view = 0x7f03001e;

        public static final int nickname_form_view = 0x7f03001f;

        public static final int notification_toast_view = 0x7f030020;

        public static final int password_recovery_form_view = 0x7f030021;

        public static final int progress_toast_view = 0x7f030022;

        public static final int screen_place_register_popup = 0x7f030023;

        public static final int screen_webview = 0x7f030024;

        public static final int select_login_style_form_view = 0x7f030025;
    }
    public static final class raw {
        public static final int shout = 0x7f050000;

        public static final int shutter = 0x7f050001;
    }
    public static final class string {
        public static final int Settings=0x7f080006;
        public static final int _colon=0x7f080047;
        public static final int _user=0x7f080003;
        public static final int action_settings=0x7f08008b;
        public static final int app_id=0x7f08008d;
        public static final int app_name=0x7f080000;
        public static final int approve=0x7f080075;
        public static final int authentication=0x7f08005a;
        public static final int authentication_number_do_not_reach_=0x7f080063;
        public static final int authentication_with_mail=0x7f08005f;
        public static final int authentication_with_sms=0x7f080061;
        public static final int authorization_friend_request=0x7f080011;
        public static final int authorization_friends_request=0x7f080004;
        public static final int authorized_user=0x7f080022;
        public static final int back=0x7f080055;
        public static final int become_friends=0x7f080079;
        public static final int block=0x7f080071;
        public static final int blocking=0x7f080076;
        public static final int blocking_users=0x7f08001d;
        public static final int blocking_users_list=0x7f080018;
        public static final int can_not_use_chao_now=0x7f080084;
        public static final int cancel=0x7f08001b;
        public static final int change_password=0x7f080028;
        public static final int choose_from_library=0x7f08002d;
        public static final int ciao=0x7f08006d;
        public static final int close=0x7f080001;
        public static final int create=0x7f08005b;
        public static final int current_password=0x7f080034;
        public static final int currently_undergoing_maintenance=0x7f080085;
        public static final int destination_is_not_specified=0x7f080043;
        public static final int deveoping_a_screen_shot=0x7f080065;
        public static final int do_you_ignore_a_friend_request=0x7f080072;
        public static final int do_you_open_the_qna=0x7f08004d;
        public static final int do_you_want_to_block=0x7f080070;
        public static final int do_you_want_to_log_out=0x7f08001a;
        public static final int edit=0x7f08001f;
        public static final int edit_profile=0x7f080017;
        public static final int enter_a_mail_address=0x7f080033;
        public static final int enter_a_nickname=0x7f08002f;
        public static final int enter_a_phone_number=0x7f080031;
        public static final int enter_the_authorization_number=0x7f08003b;
        public static final int enter_the_correct_mail_address=0x7f08004b;
        public static final int enter_the_correct_phone_number=0x7f080049;
        public static final int enter_the_password=0x7f080037;
        public static final int enter_the_received_authentication_number=0x7f080059;
        public static final int enter_your_mail_address_when_you_register_=0x7f08005d;
        public static final int enter_your_nickname_=0x7f08005c;
        public static final int failed_to_communicate=0x7f080086;
        public static final int failed_to_post=0x7f08006a;
        public static final int failed_to_post_to_the_facebook_page=0x7f080069;
        public static final int faqurl=0x7f080050;
        public static final int find_a_friend=0x7f080005;
        public static final int friend_request_is_coming=0x7f080074;
        public static final int friend_search=0x7f080014;
        public static final int friends=0x7f080002;
        public static final int friends_list=0x7f080008;
        public static final int getting_information=0x7f08007b;
        public static final int greet=0x7f08007a;
        public static final int guest_some_functions_are_restricted=0x7f080007;
        public static final int guest_user=0x7f080020;
        public static final int hello_world=0x7f08008c;
        public static final int if_you_have_forgotten_password=0x7f080058;
        public static final int if_you_register_your_email_address_or_phone_number_=0x7f080023;
        public static final int ignore=0x7f080073;
        public static final int lets_register_to_send_a_message_to_friends=0x7f080041;
        public static final int login=0x7f080040;
        public static final int login_with_mail=0x7f08005e;
        public static final int login_with_sms=0x7f080060;
        public static final int logout=0x7f080019;
        public static final int mail_address=0x7f080027;
        public static final int members_of_the_room_colon=0x7f080046;
        public static final int message=0x7f080048;
        public static final int name=0x7f080013;
        public static final int nation_number_for_sms_authentication=0x7f080053;
        public static final int need_help_help_is_here=0x7f080056;
        public static final int need_to_login=0x7f080080;
        public static final int new_password=0x7f080035;
        public static final int nickname=0x7f080024;
        public static final int none=0x7f080026;
        public static final int not_allowed_to_search=0x7f080029;
        public static final int offline=0x7f08000b;
        public static final int ok=0x7f080054;
        public static final int online=0x7f08000a;
        public static final int online_colon=0x7f08006e;
        public static final int people_who_played_together_recently=0x7f08000c;
        public static final int phone_number=0x7f080025;
        public static final int played_with_recently=0x7f080078;
        public static final int please_check_the_facebook_account_of_android_is_set=0x7f08006b;
        public static final int please_check_the_twitter_account_of_android_is_set=0x7f08006c;
        public static final int please_try_again_at_a_later_time=0x7f080039;
        public static final int please_try_again_in_a_location_with_good_communication_situation=0x7f080087;
        public static final int plus=0x7f08004e;
        public static final int post=0x7f080067;
        public static final int post_to_=0x7f080066;
        public static final int problem_has_occurred_on_the_server_=0x7f080088;
        public static final int profile_picture_settings=0x7f08002b;
        public static final int registered_password=0x7f080057;
        public static final int registered_phone_number_please_login_again=0x7f08003e;
        public static final int regular_user=0x7f080021;
        public static final int request_is_invalid=0x7f08007f;
        public static final int requested_url_does_not_exist=0x7f080082;
        public static final int say_something=0x7f08001e;
        public static final int screen_shot=0x7f080068;
        public static final int search_for_friends=0x7f080012;
        public static final int search_result=0x7f080015;
        public static final int send=0x7f08003c;
        public static final int send_the_authorization_number=0x7f08004a;
        public static final int send_to_friends_colon=0x7f080045;
        public static final int sent_a_friend_request=0x7f08007c;
        public static final int sent_a_mail_please_check=0x7f08004c;
        public static final int sent_an_authorization_number_=0x7f080051;
        public static final int server_error=0x7f080089;
        public static final int take_photo=0x7f08002c;
        public static final int telephone_number_for_sms_authentication=0x7f080052;
        public static final int tell_everyone=0x7f080064;
        public static final int there_are_no_blocked_users=0x7f08001c;
        public static final int there_are_no_friend_requests=0x7f080010;
        public static final int there_are_no_friends_offline=0x7f08000e;
        public static final int there_are_no_friends_online=0x7f08000d;
        public static final int there_are_no_online_friends=0x7f08006f;
        public static final int there_are_no_people_who_played_together_recently=0x7f08000f;
        public static final int there_are_no_users_have_joined_the_same_room=0x7f080042;
        public static final int there_are_no_users_was_matched=0x7f080016;
        public static final int this_account_will_be_logged_out=0x7f080083;
        public static final int this_action_is_not_allowed=0x7f080081;
        public static final int title_activity_chaomenu_friend_list=0x7f08008a;
        public static final int trial_play=0x7f080062;
        public static final int tweet_colon=0x7f080044;
        public static final int unblock=0x7f080077;
        public static final int update_mail_address=0x7f080032;
        public static final int update_nickname=0x7f08002e;
        public static final int update_password=0x7f080036;
        public static final int update_phone_number=0x7f080030;
        public static final int updated_the_nickname=0x7f080038;
        public static final int updated_the_password=0x7f08003a;
        public static final int updated_the_thumbnail_image=0x7f08002a;
        public static final int updating_the_mail_address_has_been_completed=0x7f08003f;
        public static final int updating_the_phone_number_has_benn_completed=0x7f08003d;
        public static final int user_has_entered=0x7f08007d;
        public static final int user_has_leaved=0x7f08007e;
        public static final int yes=0x7f08004f;
        public static final int you=0x7f080009;
    }
}
