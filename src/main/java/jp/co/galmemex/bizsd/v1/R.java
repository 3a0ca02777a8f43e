package jp.co.galmemex.bizsd.v1;

public final class R {

    public static final class array {
        public static int smapri_printer_device_off_time_entiries = 2130903045;
        public static int smapri_printer_device_off_time_values = 2130903046;
        public static int smapri_printer_protocol_entiries = 2130903047;
        public static int smapri_printer_protocol_values = 2130903048;
        public static int smapri_printer_session_disconnect_time_entiries = 2130903049;
        public static int smapri_printer_session_disconnect_time_values = 2130903050;

        private array() {
        }
    }

    public static final class attr {
        public static int BIZContainerLayoutStyle = 2130968576;
        public static int BIZEditTextStyle = 2130968577;

        private attr() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int navigation_drawer_width = 2131166291;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int border_settings = 2131230842;
        public static int button_android_pushed_active = 2131230851;
        public static int button_android_pushed_inactive = 2131230852;
        public static int button_android_unpushed_active = 2131230853;
        public static int button_android_unpushed_inactive = 2131230854;
        public static int camera_capture_zoombar_background = 2131230855;
        public static int cameracapture_zoombar_bk = 2131230856;
        public static int cameracapture_zoombar_container_bg = 2131230857;
        public static int cameracapture_zoombar_thumb = 2131230858;
        public static int check_android_selected_active = 2131230859;
        public static int check_android_selected_inactive = 2131230860;
        public static int check_android_unselected_active = 2131230861;
        public static int check_android_unselected_inactive = 2131230862;
        public static int datetimepicker_button_bg_left_off = 2131230883;
        public static int datetimepicker_button_bg_left_on = 2131230884;
        public static int datetimepicker_button_bg_rigth_off = 2131230885;
        public static int datetimepicker_button_bg_rigth_on = 2131230886;
        public static int datetimepicker_fontcolor = 2131230887;
        public static int datetimepicker_popup_bg = 2131230888;
        public static int datetimepicker_popup_frame = 2131230889;
        public static int dialog_full_holo_light = 2131230895;
        public static int drawer_shadow = 2131230896;
        public static int fileview_directory = 2131230897;
        public static int fileview_file = 2131230898;
        public static int ic_baseline_keyboard_arrow_down_24 = 2131230906;
        public static int ic_baseline_keyboard_arrow_up_24 = 2131230907;
        public static int ic_drawer = 2131230916;
        public static int indicator_core_mono = 2131230930;
        public static int indicator_core_normal = 2131230931;
        public static int indicator_exec_mono = 2131230932;
        public static int indicator_exec_normal = 2131230933;
        public static int indicator_file_mono = 2131230934;
        public static int indicator_file_normal = 2131230935;
        public static int indicator_net_mono = 2131230936;
        public static int indicator_net_normal = 2131230937;
        public static int indicator_pause_mono = 2131230938;
        public static int indicator_pause_normal = 2131230939;
        public static int nfc_discover_failed = 2131231059;
        public static int nfc_discover_ready = 2131231060;
        public static int nfc_discover_success = 2131231061;
        public static int numberinput_color_state_back = 2131231078;
        public static int numberinput_color_state_back_enable = 2131231079;
        public static int numberinput_color_state_back_enter = 2131231080;
        public static int numberinput_color_state_font = 2131231081;
        public static int numberinput_color_state_font_clear = 2131231082;
        public static int numberinput_popup = 2131231083;
        public static int numberinput_popup_arrow = 2131231084;
        public static int numberinput_popup_bg = 2131231085;
        public static int numberinput_popup_frame = 2131231086;
        public static int popup_frame_no_border = 2131231087;
        public static int popup_frame_with_border = 2131231088;
        public static int progress_failed = 2131231090;
        public static int progress_highlight = 2131231091;
        public static int progress_mono = 2131231092;
        public static int progress_success = 2131231093;
        public static int pulldown_android_pushed = 2131231094;
        public static int pulldown_android_unpushed = 2131231095;
        public static int radio_android_selected_active = 2131231097;
        public static int radio_android_selected_inactive = 2131231098;
        public static int radio_android_unselected_active = 2131231099;
        public static int radio_android_unselected_inactive = 2131231100;
        public static int select_dot = 2131231104;
        public static int switch_checked_bk_active = 2131231105;
        public static int switch_checked_bk_inactive = 2131231106;
        public static int switch_thumb_active = 2131231107;
        public static int switch_thumb_inactive = 2131231108;
        public static int switch_thumb_pressed = 2131231109;
        public static int switch_unchecked_bk_active = 2131231110;
        public static int switch_unchecked_bk_inactive = 2131231111;
        public static int unselect_dot = 2131231117;

        private drawable() {
        }
    }

    public static final class id {
        public static int MOUNT_DIALOG_APPLICATION = 2131296262;
        public static int MOUNT_DIALOG_CHANGE_FOLDER = 2131296263;
        public static int MOUNT_DIALOG_FOLDER = 2131296264;
        public static int MOUNT_DIALOG_NOCONFIRM = 2131296265;
        public static int MOUNT_DIALOG_PURPOSE = 2131296266;
        public static int OPEN_CONFIRM_DIALOG_IMAGE = 2131296268;
        public static int OPEN_CONFIRM_DIALOG_NOCONFIRM = 2131296269;
        public static int OPEN_CONFIRM_DIALOG_PACKAGE_NAME = 2131296270;
        public static int RelativeLayout1 = 2131296271;
        public static int TextView01 = 2131296279;
        public static int TextView02 = 2131296280;
        public static int applicationIcon = 2131296356;
        public static int applicationName = 2131296357;
        public static int baseLayout2 = 2131296370;
        public static int biz_view_focusable_parent = 2131296376;
        public static int biz_view_handle_pinch = 2131296377;
        public static int biz_view_handle_swipe = 2131296378;
        public static int biz_view_tag_crs_name = 2131296379;
        public static int biz_view_tag_key_order = 2131296380;
        public static int btnBack = 2131296389;
        public static int btnCancel = 2131296390;
        public static int btnOK = 2131296391;
        public static int btnQr = 2131296392;
        public static int btn_device_scan = 2131296393;
        public static int checkbox = 2131296410;
        public static int clear = 2131296414;
        public static int close = 2131296419;
        public static int container = 2131296426;
        public static int contentView = 2131296429;
        public static int coredump_mode = 2131296434;
        public static int date = 2131296443;
        public static int datetime = 2131296445;
        public static int delimiter_left = 2131296450;
        public static int delimiter_right = 2131296451;
        public static int description = 2131296454;
        public static int descriptionTextView = 2131296455;
        public static int device_address = 2131296461;
        public static int device_list = 2131296462;
        public static int device_scan_area = 2131296463;
        public static int device_scan_progress = 2131296464;
        public static int edit = 2131296489;
        public static int fileView = 2131296505;
        public static int icon = 2131296551;
        public static int icon_left = 2131296554;
        public static int icon_right = 2131296556;
        public static int layoutTitle = 2131296575;
        public static int list = 2131296583;
        public static int listBoxLayout = 2131296584;
        public static int main_activity = 2131296590;
        public static int maskLayout = 2131296592;
        public static int nextMark = 2131296669;
        public static int numPicker_center = 2131296678;
        public static int numPicker_left = 2131296679;
        public static int numPicker_right = 2131296680;
        public static int numberinput_bt0 = 2131296681;
        public static int numberinput_bt1 = 2131296682;
        public static int numberinput_bt10 = 2131296683;
        public static int numberinput_bt11 = 2131296684;
        public static int numberinput_bt12 = 2131296685;
        public static int numberinput_bt13 = 2131296686;
        public static int numberinput_bt2 = 2131296687;
        public static int numberinput_bt3 = 2131296688;
        public static int numberinput_bt4 = 2131296689;
        public static int numberinput_bt5 = 2131296690;
        public static int numberinput_bt6 = 2131296691;
        public static int numberinput_bt7 = 2131296692;
        public static int numberinput_bt8 = 2131296693;
        public static int numberinput_bt9 = 2131296694;
        public static int password = 2131296728;
        public static int pkgName = 2131296736;
        public static int preferencesFragment = 2131296739;
        public static int relativeLayout1 = 2131296752;
        public static int relativeLayout2 = 2131296753;
        public static int root = 2131296761;
        public static int root_fragment_container = 2131296762;
        public static int scrollView1 = 2131296775;
        public static int scrollView2 = 2131296776;
        public static int selected_device = 2131296792;
        public static int separatorLine = 2131296794;
        public static int shortcut_bookmark_list = 2131296798;
        public static int shortcut_icon = 2131296799;
        public static int shortcut_name = 2131296800;
        public static int shortcut_url = 2131296801;
        public static int side_menu_fragment_container = 2131296805;
        public static int slide_menu = 2131296810;
        public static int slide_menu_body = 2131296811;
        public static int slide_menu_shadow = 2131296812;
        public static int spnFilter = 2131296823;
        public static int spnShortcut = 2131296824;
        public static int status_bar = 2131296841;
        public static int subSwitch = 2131296845;
        public static int subText = 2131296846;
        public static int summary = 2131296849;
        public static int tableRow1 = 2131296854;
        public static int tableRow2 = 2131296855;
        public static int textView1 = 2131296878;
        public static int textView2 = 2131296879;
        public static int textView3 = 2131296880;
        public static int textView4 = 2131296881;
        public static int textView5 = 2131296882;
        public static int time = 2131296892;
        public static int titleTextView = 2131296895;
        public static int tlabel = 2131296897;
        public static int today = 2131296898;
        public static int txtCurdir = 2131296917;
        public static int txtFilename = 2131296918;
        public static int txtFilenameDesc = 2131296919;
        public static int txtMessage = 2131296920;
        public static int txtName = 2131296921;
        public static int txtOK = 2131296922;
        public static int txtTitle = 2131296923;
        public static int username = 2131296929;

        private id() {
        }
    }

    public static final class layout {
        public static int checkbox_widget_preference = 2131492892;
        public static int datetimepicker_popup = 2131492894;
        public static int exec_confirm_dialog = 2131492910;
        public static int expandable_listbox_row = 2131492912;
        public static int fileview_row = 2131492913;
        public static int fileview_selector = 2131492914;
        public static int http_auth_dialog = 2131492916;
        public static int listbox_row = 2131492923;
        public static int main_activity = 2131492935;
        public static int mount_dialog = 2131492950;
        public static int navigation_drawer_default = 2131492983;
        public static int numberinput_popup = 2131492999;
        public static int open_confirm_dialog = 2131493000;
        public static int popup_menu_layout = 2131493001;
        public static int popup_menu_row = 2131493002;
        public static int root_fragment = 2131493019;
        public static int shortcut_create_dialog = 2131493023;
        public static int sidemenu_category_item = 2131493024;
        public static int sidemenu_preference_item = 2131493025;
        public static int sidemenu_switch_item = 2131493026;
        public static int slide_menu = 2131493027;
        public static int smapri_preference_bluetooth = 2131493028;
        public static int smapri_preference_bluetooth_listitem = 2131493029;
        public static int smapri_preference_edit_dialog_view = 2131493030;
        public static int smapri_preferences_fragment = 2131493031;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_background = 2131623936;
        public static int ic_foreground = 2131623937;
        public static int ic_launcher = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int third_party_license_metadata = 2131755010;
        public static int third_party_licenses = 2131755011;

        private raw() {
        }
    }

    public static final class string {
        public static int DATE_EDIT_DATE_DELIMITER = 2131820544;
        public static int DATE_EDIT_TIME_DELIMITER = 2131820545;
        public static int EXEC_CONFIRM_DIALOG_MESSAGE = 2131820546;
        public static int EXEC_CONFIRM_DIALOG_MESSAGE2 = 2131820547;
        public static int MOUNT_DIALOG_APPLICATION = 2131820550;
        public static int MOUNT_DIALOG_CHANGE_FOLDER = 2131820551;
        public static int MOUNT_DIALOG_FOLDER = 2131820552;
        public static int MOUNT_DIALOG_MESSAGE = 2131820553;
        public static int MOUNT_DIALOG_MESSAGE2 = 2131820554;
        public static int MOUNT_DIALOG_PURPOSE = 2131820555;
        public static int MOUNT_DIALOG_SELECT_FOLDER_TITLE = 2131820556;
        public static int NFC_DISCOVERING_DIALOG_SCAN_READY = 2131820557;
        public static int OPEN_CONFIRM_DIALOG_MESSAGE = 2131820558;
        public static int OPEN_CONFIRM_DIALOG_MESSAGE2 = 2131820559;
        public static int SHORTCUT_ACTIVITY_BOOKMARK = 2131820560;
        public static int SHORTCUT_ACTIVITY_ICON = 2131820561;
        public static int SHORTCUT_ACTIVITY_ICON_DESC = 2131820562;
        public static int SHORTCUT_ACTIVITY_NAME = 2131820563;
        public static int SHORTCUT_ACTIVITY_TITLE = 2131820564;
        public static int SHORTCUT_ACTIVITY_URL = 2131820565;
        public static int SHORTCUT_ACTIVITY_URL_QR = 2131820566;
        public static int SHORTCUT_ACTIVITY_URL_QR_PERMISSION_ERROR = 2131820567;
        public static int SHORTCUT_MENU_LONG_LABEL = 2131820568;
        public static int SHORTCUT_MENU_SHORT_LABEL = 2131820569;
        public static int ZEBRA_PAIRING_BARCODE_DIALOG_TITLE = 2131820570;
        public static int access_local_network = 2131820598;
        public static int action_example = 2131820599;
        public static int action_settings = 2131820600;
        public static int app_name = 2131820602;
        public static int app_name_full = 2131820603;
        public static int camera = 2131820624;
        public static int cancel = 2131820625;
        public static int clear = 2131820629;
        public static int close = 2131820631;
        public static int context_menu_back = 2131820651;
        public static int continue_ = 2131820652;
        public static int coredump_mode = 2131820654;
        public static int coredump_mode_0 = 2131820655;
        public static int coredump_mode_1 = 2131820656;
        public static int coredump_mode_2 = 2131820657;
        public static int create = 2131820658;
        public static int current_directory = 2131820659;
        public static int date = 2131820660;
        public static int dir_internal_storage = 2131820662;
        public static int dir_private_root = 2131820663;
        public static int dir_public_root = 2131820664;
        public static int dir_selection_title = 2131820665;
        public static int exit_application = 2131820668;
        public static int file = 2131820673;
        public static int filename = 2131820674;
        public static int filter = 2131820675;
        public static int folder = 2131820683;
        public static int foldername = 2131820684;
        public static int htmlview_from_page = 2131820689;
        public static int http_authorization = 2131820690;
        public static int http_authorization_description = 2131820691;
        public static int location_info = 2131820694;
        public static int menu_action = 2131820741;
        public static int menu_action2 = 2131820742;
        public static int menu_back = 2131820743;
        public static int menu_cache = 2131820744;
        public static int menu_cache_count = 2131820745;
        public static int menu_cache_settings = 2131820746;
        public static int menu_cache_size = 2131820747;
        public static int menu_clear_cache = 2131820748;
        public static int menu_compat_off = 2131820749;
        public static int menu_compat_on = 2131820750;
        public static int menu_compatibile = 2131820751;
        public static int menu_coredump_output = 2131820752;
        public static int menu_debug = 2131820753;
        public static int menu_debug_settings = 2131820754;
        public static int menu_display_vmstat = 2131820755;
        public static int menu_displayinfo = 2131820756;
        public static int menu_enable = 2131820757;
        public static int menu_enabled = 2131820758;
        public static int menu_exit = 2131820759;
        public static int menu_externalinfo = 2131820760;
        public static int menu_font_scale = 2131820761;
        public static int menu_form_fit = 2131820762;
        public static int menu_google_security_provider = 2131820763;
        public static int menu_home = 2131820764;
        public static int menu_horz_scale = 2131820765;
        public static int menu_import_license = 2131820766;
        public static int menu_information = 2131820767;
        public static int menu_library_list = 2131820768;
        public static int menu_license = 2131820769;
        public static int menu_licenseinfo = 2131820770;
        public static int menu_log = 2131820771;
        public static int menu_log_clear = 2131820772;
        public static int menu_log_clear_failed_logger_is_logging = 2131820773;
        public static int menu_log_clear_failed_title = 2131820774;
        public static int menu_log_directory = 2131820775;
        public static int menu_log_logger_is_inoperable = 2131820776;
        public static int menu_log_start = 2131820777;
        public static int menu_log_state = 2131820778;
        public static int menu_log_state_logging = 2131820779;
        public static int menu_log_state_stop = 2131820780;
        public static int menu_log_stop = 2131820781;
        public static int menu_max_cachesize = 2131820782;
        public static int menu_menu = 2131820783;
        public static int menu_not_overwrite = 2131820784;
        public static int menu_other = 2131820785;
        public static int menu_overwrite = 2131820786;
        public static int menu_preferences = 2131820787;
        public static int menu_printer_connection_state = 2131820788;
        public static int menu_printer_sato = 2131820789;
        public static int menu_printer_settings = 2131820790;
        public static int menu_privacy_policy = 2131820791;
        public static int menu_scaling = 2131820792;
        public static int menu_scaling_override = 2131820793;
        public static int menu_scaling_settings = 2131820794;
        public static int menu_security_0 = 2131820795;
        public static int menu_security_1 = 2131820796;
        public static int menu_security_2 = 2131820797;
        public static int menu_security_3 = 2131820798;
        public static int menu_security_4 = 2131820799;
        public static int menu_security_level = 2131820800;
        public static int menu_security_settings = 2131820801;
        public static int menu_selected_printer = 2131820802;
        public static int menu_settings = 2131820803;
        public static int menu_systeminfo = 2131820804;
        public static int menu_test_print = 2131820805;
        public static int menu_tools = 2131820806;
        public static int menu_version = 2131820807;
        public static int menu_versioninfo = 2131820808;
        public static int menu_vert_scale = 2131820809;
        public static int menu_zoom_reset = 2131820810;
        public static int navigation_drawer_close = 2131820885;
        public static int navigation_drawer_open = 2131820886;
        public static int no_confirm_message = 2131820887;
        public static int open = 2131820889;
        public static int password = 2131820890;
        public static int permission_request = 2131820896;
        public static int privacy_policy_url = 2131820898;
        public static int read_phone_state = 2131820899;
        public static int register = 2131820900;
        public static int save = 2131820901;
        public static int scanner_service_cancel = 2131820902;
        public static int scanner_service_number = 2131820903;
        public static int scanner_service_stop_read = 2131820904;
        public static int scanner_service_unable_start = 2131820905;
        public static int security_alert = 2131820910;
        public static int security_level = 2131820911;
        public static int smapri_bluetooth_need_permission = 2131820914;
        public static int smapri_by_print = 2131820915;
        public static int smapri_connecting_printer = 2131820916;
        public static int smapri_connectiontg_alert = 2131820917;
        public static int smapri_crc_message = 2131820918;
        public static int smapri_do_nothing = 2131820919;
        public static int smapri_failed_bond_bluetooth = 2131820920;
        public static int smapri_failed_connect_printer = 2131820921;
        public static int smapri_invalid_port_message = 2131820922;
        public static int smapri_not_disconnect = 2131820923;
        public static int smapri_note_connecting_printer = 2131820924;
        public static int smapri_preference_bluetooth_auto_pairing = 2131820925;
        public static int smapri_preference_bluetooth_auto_pairing_edit = 2131820926;
        public static int smapri_preference_bluetooth_auto_pairing_edit_title = 2131820927;
        public static int smapri_preference_bluetooth_auto_pairing_summary = 2131820928;
        public static int smapri_preference_bluetooth_enable = 2131820929;
        public static int smapri_preference_bluetooth_list = 2131820930;
        public static int smapri_preference_bluetooth_use_filter = 2131820931;
        public static int smapri_preference_bluetooth_use_filter_edit = 2131820932;
        public static int smapri_preference_bluetooth_use_filter_edit_title = 2131820933;
        public static int smapri_preference_bluetooth_use_filter_summary = 2131820934;
        public static int smapri_preference_crc = 2131820935;
        public static int smapri_preference_device_device_off_time_when_disconnected = 2131820936;
        public static int smapri_preference_device_device_off_time_when_disconnected_summary = 2131820937;
        public static int smapri_preference_device_session_disconnect_time = 2131820938;
        public static int smapri_preference_device_session_disconnect_time_summary = 2131820939;
        public static int smapri_preference_lan_auto_wifi_enable = 2131820940;
        public static int smapri_preference_lan_auto_wifi_enable_summary = 2131820941;
        public static int smapri_preference_lan_enable = 2131820942;
        public static int smapri_preference_lan_ip_address = 2131820943;
        public static int smapri_preference_lan_ip_address_summary = 2131820944;
        public static int smapri_preference_lan_tcp_port = 2131820945;
        public static int smapri_preference_lan_tcp_port_summary = 2131820946;
        public static int smapri_preference_printer_responce_timeout = 2131820947;
        public static int smapri_preference_printer_responce_timeout_invalid_message = 2131820948;
        public static int smapri_preference_printer_responce_timeout_summary = 2131820949;
        public static int smapri_preference_protocol = 2131820950;
        public static int smapri_preference_send_multi_item = 2131820951;
        public static int smapri_preference_send_multi_item_summary = 2131820952;
        public static int smapri_preference_title_bluetooth = 2131820953;
        public static int smapri_preference_title_communication_settings = 2131820954;
        public static int smapri_preference_title_device_settings = 2131820955;
        public static int smapri_preference_title_lan = 2131820956;
        public static int smapri_preference_title_protocol = 2131820957;
        public static int smapri_preference_transmission_control_characters = 2131820958;
        public static int smapri_preference_transmission_control_characters_summary = 2131820959;
        public static int smapri_printing_alert = 2131820960;
        public static int smapri_scan_bluetooth = 2131820961;
        public static int smapri_status3 = 2131820962;
        public static int smapri_status3_lapin = 2131820963;
        public static int smapri_status4 = 2131820964;
        public static int smapri_success_connect_printer = 2131820965;
        public static int smapri_time_0min = 2131820966;
        public static int smapri_time_10min = 2131820967;
        public static int smapri_time_1min = 2131820968;
        public static int smapri_time_30min = 2131820969;
        public static int smapri_time_3min = 2131820970;
        public static int smapri_time_5min = 2131820971;
        public static int smapri_unbonded_bluetooth = 2131820972;
        public static int storage = 2131820974;
        public static int time = 2131820976;
        public static int today = 2131820977;
        public static int unknown = 2131820978;
        public static int username = 2131820979;

        private string() {
        }
    }

    public static final class style {
        public static int BIZAppTheme = 2131886091;
        public static int BIZAppTheme_Translucent = 2131886092;
        public static int BIZContainerLayoutStyle = 2131886093;
        public static int BIZEditTextStyle = 2131886094;
        public static int BIZSmapriPreferencesDialogFragmentStyle = 2131886095;

        private style() {
        }
    }

    public static final class xml {
        public static int extraction_rules = 2132017152;
        public static int file_paths = 2132017153;
        public static int full_backup_content = 2132017154;
        public static int network_security_config = 2132017160;
        public static int smapri_preferences = 2132017161;

        private xml() {
        }
    }

    private R() {
    }
}
