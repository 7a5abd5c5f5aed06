/*
 * Holds a flat table of named int constants, each a public static final field with a fixed literal
 * value and no behaviour attached. Other code reads the fields by name; the class keeps no state,
 * calls nothing and needs no call order. Each field is a compile-time constant, so the Java
 * compiler copies its value into every class that reads it. A changed value here only takes effect
 * in classes that are recompiled against it.
 */
package evderia.app.reader;

/**
 * Declared final, so it cannot be subclassed. With no constructor written, Java supplies a default
 * one, but an instance would hold nothing, since every member is static and is read through the
 * class name.
 */
public final class ViewIds {
    /**
     * The only name here that begins with an upper-case letter. Java identifiers are
     * case-sensitive, so any reference must match this spelling exactly, letter case included.
     */
    public static final int TextView_mainContentsnunit = 2131362112;
    /**
     * Being constant expressions, these fields can serve as case labels in a switch. Two fields
     * with the same value could not both label cases of one switch, since the compiler rejects
     * duplicate labels. An edit that makes two values equal could therefore break compilation
     * wherever both are used that way.
     */
    public static final int action_bar = 2131361820;
    public static final int action_bar_activity_content = 2131361793;
    public static final int action_bar_container = 2131361819;
    public static final int action_bar_overlay_layout = 2131361823;
    public static final int action_bar_root = 2131361818;
    public static final int action_bar_subtitle = 2131361827;
    public static final int action_bar_title = 2131361826;
    public static final int action_context_bar = 2131361821;
    public static final int action_menu_divider = 2131361794;
    public static final int action_menu_presenter = 2131361795;
    public static final int action_mode_close_button = 2131361828;
    /**
     * The largest value in the table, 2131362115. Every value lies between this and home's
     * 2131361792, all well under Integer.MAX_VALUE of 2147483647, so each fits in an int with no
     * overflow.
     */
    public static final int action_settings = 2131362115;
    public static final int activity_chooser_view_content = 2131361829;
    public static final int always = 2131361807;
    public static final int audiobookmark_title = 2131362037;
    public static final int beginning = 2131361814;
    public static final int book_author = 2131362048;
    public static final int book_title = 2131362047;
    public static final int bookmark_percent = 2131362040;
    public static final int bookmark_title = 2131362039;
    public static final int btn_audiobookmark_del = 2131362036;
    public static final int btn_bookmark_del = 2131362038;
    public static final int btn_bookmark_end1 = 2131361852;
    public static final int btn_download_back = 2131361856;
    public static final int btn_download_cancel = 2131361874;
    public static final int btn_download_down = 2131362041;
    public static final int btn_download_find_end = 2131361860;
    public static final int btn_download_find_start = 2131361861;
    public static final int btn_download_function = 2131361858;
    public static final int btn_download_login_back = 2131361879;
    public static final int btn_download_login_cancel = 2131361890;
    public static final int btn_download_login_send = 2131361891;
    public static final int btn_download_nextpage = 2131361867;
    public static final int btn_download_oauth_back = 2131361893;
    public static final int btn_download_ok = 2131361875;
    public static final int btn_download_prevpage = 2131361865;
    public static final int btn_external = 2131361900;
    public static final int btn_file_end = 2131361896;
    public static final int btn_fileviewer_add = 2131362044;
    public static final int btn_help_back = 2131361905;
    public static final int btn_help_home2 = 2131361903;
    public static final int btn_internal = 2131361899;
    public static final int btn_lib_add = 2131361918;
    public static final int btn_lib_back = 2131361922;
    public static final int btn_lib_cancel = 2131361936;
    public static final int btn_lib_del = 2131362046;
    public static final int btn_lib_edit = 2131361939;
    public static final int btn_lib_edit_cancel = 2131361942;
    public static final int btn_lib_edit_ok = 2131361943;
    public static final int btn_lib_end = 2131361909;
    public static final int btn_lib_find = 2131361917;
    public static final int btn_lib_find_end = 2131361913;
    public static final int btn_lib_find_start = 2131361914;
    public static final int btn_lib_menu = 2131361911;
    public static final int btn_lib_ok = 2131361937;
    public static final int btn_lib_sort = 2131361919;
    public static final int btn_main_help = 2131362016;
    public static final int btn_main_lib = 2131362014;
    public static final int btn_main_lib_download = 2131362013;
    public static final int btn_main_setting = 2131362015;
    public static final int btn_next = 2131361947;
    public static final int btn_nextpage = 2131361949;
    public static final int btn_prev = 2131361946;
    public static final int btn_prevpage = 2131361948;
    public static final int btn_reader_menu_findtext_next = 2131362073;
    public static final int btn_reader_menu_findtext_prev = 2131362072;
    public static final int btn_reader_menu_mark = 2131362067;
    public static final int btn_reader_menu_marklist = 2131362068;
    public static final int btn_reader_menu_read = 2131362078;
    public static final int btn_reader_menu_search = 2131362066;
    public static final int btn_reader_menu_setting = 2131362069;
    public static final int btn_reader_menu_timer = 2131362070;
    public static final int btn_reader_menu_toc = 2131362062;
    public static final int btn_reader_more = 2131362055;
    public static final int btn_reader_navi_audio_mark = 2131362083;
    public static final int btn_reader_navi_audio_marklist = 2131362082;
    public static final int btn_reader_navi_audio_next = 2131362089;
    public static final int btn_reader_navi_audio_play = 2131362088;
    public static final int btn_reader_navi_audio_prev = 2131362087;
    public static final int btn_reader_navi_audio_stop = 2131362093;
    public static final int btn_reader_navi_audio_toc = 2131362084;
    public static final int btn_reader_navi_audio_unit_next = 2131362096;
    public static final int btn_reader_navi_audio_unit_prev = 2131362095;
    public static final int btn_reader_navi_mode_change = 2131362097;
    public static final int btn_reader_navi_next = 2131362058;
    public static final int btn_reader_navi_play = 2131362057;
    public static final int btn_reader_navi_prev = 2131362056;
    public static final int btn_reader_navi_setting = 2131362081;
    public static final int btn_reader_navi_stop = 2131362099;
    /**
     * This down/up pair and the text field between them are three independent constants. Nothing
     * ties them together apart from their names, so renumbering one does not move the others.
     */
    public static final int btn_reader_navi_tts_set_pitch_down = 2131362107;
    public static final int btn_reader_navi_tts_set_pitch_up = 2131362109;
    public static final int btn_reader_navi_tts_set_speed_down = 2131362104;
    public static final int btn_reader_navi_tts_set_speed_up = 2131362106;
    public static final int btn_reader_navi_unit_next = 2131362102;
    public static final int btn_reader_navi_unit_prev = 2131362101;
    public static final int btn_reader_setting_back = 2131361952;
    public static final int btn_reader_setting_reset = 2131361953;
    public static final int btn_setting_activation = 2131362008;
    public static final int btn_setting_font_minus = 2131361984;
    public static final int btn_setting_font_plus = 2131361985;
    public static final int btn_setting_highlight = 2131361992;
    public static final int btn_setting_linespacing_minus = 2131361986;
    public static final int btn_setting_linespacing_plus = 2131361987;
    public static final int btn_setting_login = 2131362003;
    public static final int btn_setting_logout = 2131362002;
    public static final int btn_setting_orientation = 2131361999;
    public static final int btn_setting_pageeffect = 2131361974;
    public static final int btn_setting_progressbar_color = 2131361993;
    public static final int btn_setting_progressbar_height = 2131361994;
    public static final int btn_setting_showimage = 2131361976;
    public static final int btn_setting_tts_mode = 2131361978;
    public static final int btn_setting_tts_pitch_down = 2131361962;
    public static final int btn_setting_tts_pitch_up = 2131361963;
    public static final int btn_setting_tts_readpunc = 2131361972;
    public static final int btn_setting_tts_secondtts = 2131361967;
    public static final int btn_setting_tts_secondttslang = 2131361970;
    public static final int btn_setting_tts_select = 2131361956;
    public static final int btn_setting_tts_speed_down = 2131361958;
    public static final int btn_setting_tts_speed_up = 2131361959;
    public static final int btn_setting_usemobile = 2131362005;
    public static final int btn_setting_usercolor_bg = 2131361988;
    public static final int btn_setting_usercolor_font = 2131361989;
    public static final int btn_setting_view_mode = 2131361996;
    public static final int btn_toc_end = 2131362017;
    public static final int btn_tts_app_en = 2131362027;
    public static final int btn_tts_app_en_download = 2131362029;
    public static final int btn_tts_app_kr = 2131362026;
    public static final int btn_tts_app_kr_download = 2131362028;
    public static final int btn_tts_device = 2131362025;
    public static final int btn_tts_group = 2131362024;
    public static final int btn_up = 2131361901;
    public static final int checkbox = 2131361837;
    public static final int chk_download_login_auto = 2131361889;
    public static final int chk_download_login_infosave = 2131361888;
    public static final int chk_lib_del = 2131362049;
    public static final int chk_setting_systembright = 2131361982;
    public static final int collapseActionView = 2131361808;
    public static final int color_panel_new = 2131362021;
    public static final int color_picker_view = 2131362020;
    public static final int customview_prgressbar = 2131362053;
    public static final int default_activity_button = 2131361832;
    public static final int dialog = 2131361812;
    public static final int disableHome = 2131361801;
    public static final int dropdown = 2131361813;
    public static final int edit_download_find = 2131361863;
    public static final int edit_download_id = 2131361885;
    public static final int edit_download_pw = 2131361887;
    public static final int edit_findtext = 2131362074;
    public static final int edit_lib_find = 2131361915;
    public static final int edit_pagenum_input = 2131362023;
    public static final int edit_query = 2131361840;
    public static final int end = 2131361815;
    public static final int expand_activities_button = 2131361830;
    public static final int expanded_menu = 2131361836;
    public static final int fileviewer_title = 2131362045;
    /**
     * The smallest value in the table, 2131361792. It is a plain literal like the rest, not
     * derived from any other field.
     */
    public static final int home = 2131361792;
    public static final int homeAsUp = 2131361802;
    public static final int icon = 2131361834;
    public static final int ifRoom = 2131361809;
    public static final int image = 2131361831;
    public static final int layout_download_bookinfo = 2131361877;
    public static final int layout_download_button = 2131361871;
    public static final int layout_download_find = 2131361859;
    public static final int layout_download_id = 2131361883;
    public static final int layout_download_main = 2131361854;
    public static final int layout_download_oauth_title = 2131361892;
    public static final int layout_download_page = 2131361864;
    public static final int layout_download_title = 2131361855;
    public static final int layout_download_title_info = 2131361869;
    public static final int layout_findtext = 2131362071;
    public static final int layout_lib_bookinfo = 2131361926;
    public static final int layout_lib_bookinfo_author = 2131361930;
    public static final int layout_lib_bookinfo_path = 2131361933;
    public static final int layout_lib_bookinfo_title = 2131361927;
    public static final int layout_lib_find2 = 2131361912;
    public static final int layout_lib_mainlist = 2131361908;
    public static final int layout_lib_menu = 2131361916;
    public static final int layout_lib_menu_edit = 2131361941;
    public static final int layout_lib_menubar = 2131361940;
    public static final int layout_lib_title = 2131361938;
    public static final int layout_mainContents = 2131362052;
    public static final int layout_mainLayout = 2131362051;
    public static final int layout_naviAudioButton = 2131362086;
    public static final int layout_naviAudioTimeLayout = 2131362091;
    public static final int layout_naviAudioUnitButton = 2131362094;
    public static final int layout_naviButton = 2131362054;
    public static final int layout_naviSettingButton = 2131362080;
    public static final int layout_naviTTSSetButton = 2131362103;
    public static final int layout_naviUnitButton = 2131362100;
    public static final int layout_navi_audio = 2131362079;
    /**
     * Field order carries no meaning, because each value is a literal rather than a position.
     * Placing this name after layout_navi_audio, or reordering any line, leaves every value
     * unchanged.
     */
    public static final int layout_navi = 2131362098;
    public static final int layout_reader_menu_bottom = 2131362060;
    public static final int layout_reader_menu_top = 2131362064;
    public static final int layout_reader_menu_top_button = 2131362065;
    public static final int layout_reader_setting_tts_secondtts = 2131361966;
    public static final int layout_reader_setting_tts_secondttslang = 2131361969;
    public static final int layout_reader_setting_ttsselect = 2131361955;
    public static final int layout_setting_activation = 2131362007;
    public static final int layout_setting_login = 2131362001;
    public static final int layout_setting_orientation = 2131361998;
    public static final int layout_setting_usemobile = 2131362004;
    public static final int layout_setting_view_mode = 2131361995;
    public static final int linear_maincontents = 2131361951;
    public static final int linear_navibutton = 2131361945;
    public static final int linearlayout_mainLayout = 2131361944;
    public static final int list_addbook = 2131361924;
    public static final int list_bookmark = 2131361853;
    public static final int list_download_main2 = 2131361868;
    public static final int list_file = 2131361902;
    public static final int list_item = 2131361833;
    public static final int list_lib2 = 2131361921;
    public static final int list_toc = 2131362018;
    /**
     * Sits among the list_ names despite its different style. Callers must use this exact
     * camel-case spelling, not an underscored form.
     */
    public static final int listMode = 2131361798;
    public static final int menu_lib_help = 2131362114;
    public static final int menu_lib_setting = 2131362113;
    public static final int middle = 2131361816;
    public static final int never = 2131361810;
    public static final int none = 2131361817;
    public static final int normal = 2131361799;
    public static final int progress_circular = 2131361796;
    public static final int progress_horizontal = 2131361797;
    public static final int radio = 2131361839;
    public static final int scroll_download_bookinfo = 2131361876;
    public static final int scroll_download_login = 2131361882;
    public static final int scroll_maincontents = 2131361950;
    public static final int scrollview_reader_setting = 2131361954;
    public static final int search_badge = 2131361842;
    public static final int search_bar = 2131361841;
    public static final int search_button = 2131361843;
    public static final int search_close_btn = 2131361848;
    public static final int search_edit_frame = 2131361844;
    public static final int search_go_btn = 2131361850;
    public static final int search_mag_icon = 2131361845;
    public static final int search_plate = 2131361846;
    public static final int search_src_text = 2131361847;
    public static final int search_voice_btn = 2131361851;
    public static final int seekbar_reader_menu_page = 2131362063;
    public static final int seekbar_setting_bright = 2131361980;
    public static final int shortcut = 2131361838;
    public static final int showCustom = 2131361803;
    public static final int showHome = 2131361804;
    public static final int showTitle = 2131361805;
    public static final int spin_download_find_item = 2131361862;
    public static final int spin_lib_cur = 2131361920;
    public static final int spin_reader_navi_audio_unit = 2131362090;
    public static final int spin_reader_navi_unit = 2131362059;
    public static final int spin_setting_color = 2131361991;
    public static final int split_action_bar = 2131361822;
    public static final int submit_area = 2131361849;
    public static final int tabMode = 2131361800;
    /**
     * Six separate fields with consecutive values, 2131362030 through 2131362035. Each one is one
     * greater than the last, but no code here relies on that sequence.
     */
    public static final int test1 = 2131362030;
    public static final int test2 = 2131362031;
    public static final int test3 = 2131362032;
    public static final int test4 = 2131362033;
    public static final int test5 = 2131362034;
    public static final int test6 = 2131362035;
    public static final int title = 2131361835;
    public static final int toc_title = 2131362050;
    public static final int top_action_bar = 2131361824;
    public static final int txt_activation_code = 2131362019;
    public static final int txt_app_name = 2131362012;
    public static final int txt_app_version = 2131362009;
    public static final int txt_download_bookinfo = 2131361878;
    public static final int txt_download_filesize = 2131361873;
    public static final int txt_download_id2 = 2131361884;
    public static final int txt_download_isdown = 2131361872;
    public static final int txt_download_libname = 2131361881;
    public static final int txt_download_oauth_title = 2131361894;
    public static final int txt_download_pagenum = 2131361866;
    public static final int txt_download_pw = 2131361886;
    public static final int txt_download_subtitle = 2131362042;
    public static final int txt_download_title2 = 2131361857;
    public static final int txt_download_title_center = 2131362043;
    public static final int txt_download_title_info = 2131361870;
    public static final int txt_download_title_login = 2131361880;
    public static final int txt_file_current = 2131361898;
    public static final int txt_file_title = 2131361897;
    public static final int txt_help_title = 2131361904;
    public static final int txt_lib_bookinfo_author = 2131361932;
    /**
     * The 0-suffixed name is a distinct field whose value is one below its unsuffixed partner
     * (2131361931 against 2131361932). The two are not interchangeable, so code must name the one
     * it means; the same holds for the path and title pairs that follow.
     */
    public static final int txt_lib_bookinfo_author0 = 2131361931;
    public static final int txt_lib_bookinfo_path = 2131361935;
    public static final int txt_lib_bookinfo_path0 = 2131361934;
    public static final int txt_lib_bookinfo_title = 2131361929;
    public static final int txt_lib_bookinfo_title0 = 2131361928;
    public static final int txt_lib_title = 2131361910;
    public static final int txt_lib_title_addbook = 2131361923;
    public static final int txt_lib_title_confirm = 2131361925;
    public static final int txt_main_center = 2131362010;
    public static final int txt_pagenum_max = 2131362022;
    public static final int txt_reader_menu_page = 2131362061;
    public static final int txt_reader_navi_audio_time = 2131362092;
    public static final int txt_reader_navi_tts_set_pitch = 2131362108;
    public static final int txt_reader_navi_tts_set_speed = 2131362105;
    public static final int txt_reader_navi_unit_dropdown_name = 2131362110;
    public static final int txt_reader_navi_unit_name = 2131362111;
    public static final int txt_reader_setting_color_name = 2131362077;
    public static final int txt_reader_setting_drop_color = 2131362075;
    public static final int txt_reader_setting_drop_color_name2 = 2131362076;
    public static final int txt_setting_bright = 2131361981;
    public static final int txt_setting_color = 2131361990;
    public static final int txt_setting_font_result = 2131361983;
    public static final int txt_setting_orientation = 2131362000;
    public static final int txt_setting_pageeffect = 2131361975;
    public static final int txt_setting_showimage = 2131361977;
    public static final int txt_setting_tts_mode = 2131361979;
    public static final int txt_setting_tts_pitch = 2131361964;
    public static final int txt_setting_tts_pitch_val = 2131361965;
    public static final int txt_setting_tts_readpunc = 2131361973;
    public static final int txt_setting_tts_secondtts = 2131361968;
    public static final int txt_setting_tts_secondttslang = 2131361971;
    public static final int txt_setting_tts_select = 2131361957;
    public static final int txt_setting_tts_speed = 2131361960;
    public static final int txt_setting_tts_speed_val = 2131361961;
    public static final int txt_setting_usemobile = 2131362006;
    public static final int txt_setting_view_mode = 2131361997;
    public static final int txt_silwel_logo = 2131362011;
    /**
     * A short name that could be confused with btn_up (2131361901). This field holds a different
     * value, 2131361825, so the two must not be swapped.
     */
    public static final int up = 2131361825;
    public static final int useLogo = 2131361806;
    public static final int view_ui_center = 2131362085;
    public static final int web_help = 2131361906;
    public static final int web_oauth = 2131361895;
    public static final int web_progress = 2131361907;
    /**
     * The last field, holding 2131361811. Adding a field after it, or anywhere in the class, needs
     * only a new unique name and a literal. Any class that must see the new constant has to be
     * recompiled.
     */
    public static final int withText = 2131361811;
}
