/*
 * Binds each name below to a fixed int between 2131427328 and 2131427576; the class runs no code,
 * so its only role is to give those numbers names that other code reads. Each initializer is a
 * constant expression, so the Java compiler copies the number into every reading class, and a
 * changed value takes effect there only after recompiling. Declarations follow the names, not the
 * values, so the position of a line says nothing about its number: abc_action_mode_done holds the
 * smallest value, 2131427328, yet it is the fourth entry.
 */
package evderia.app.reader;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance would carry
 * no state, because every member is static and final.
 */
public final class Strings {
    /**
     * The abc_ entries take the thirteen lowest numbers, 2131427328 through 2131427340, one each,
     * but in an order unrelated to their names. For example, abc_searchview_description_search is
     * 2131427332, while abc_searchview_description_query, listed earlier, is 2131427333.
     */
    public static final int abc_action_bar_home_description = 2131427329;
    public static final int abc_action_bar_up_description = 2131427330;
    public static final int abc_action_menu_overflow_description = 2131427331;
    public static final int abc_action_mode_done = 2131427328;
    public static final int abc_activity_chooser_view_see_all = 2131427338;
    public static final int abc_activitychooserview_choose_application = 2131427337;
    public static final int abc_searchview_description_clear = 2131427334;
    public static final int abc_searchview_description_query = 2131427333;
    public static final int abc_searchview_description_search = 2131427332;
    public static final int abc_searchview_description_submit = 2131427335;
    public static final int abc_searchview_description_voice = 2131427336;
    public static final int abc_shareactionprovider_share_with = 2131427340;
    public static final int abc_shareactionprovider_share_with_application = 2131427339;
    /**
     * action_settings, 2131427346, falls numerically between hello_world (2131427345) and
     * common_silwel2 (2131427347). Those two are listed far from here and from each other, so
     * neighbouring values can belong to lines scattered across the class.
     */
    public static final int action_settings = 2131427346;
    public static final int activity_bookmark_deltitle = 2131427419;
    public static final int activity_bookmark_isdel = 2131427420;
    public static final int activity_fileviewer_addbook_dlgtitle = 2131427392;
    public static final int activity_fileviewer_addbook_folder_dlgtitle = 2131427394;
    public static final int activity_fileviewer_addbook_folder_isadd = 2131427395;
    public static final int activity_fileviewer_addbook_isadd = 2131427393;
    public static final int activity_fileviewer_curfolderpath = 2131427396;
    public static final int activity_fileviewer_curfolderpath_root = 2131427397;
    public static final int activity_fileviewer_title = 2131427390;
    public static final int activity_fileviewer_title_desc = 2131427391;
    public static final int activity_library_addbook_already = 2131427374;
    public static final int activity_library_addbook_complete = 2131427375;
    public static final int activity_library_addbook_title = 2131427372;
    public static final int activity_library_addbook_title_desc = 2131427373;
    public static final int activity_library_confirm_bookauthor = 2131427370;
    public static final int activity_library_confirm_bookfile = 2131427371;
    public static final int activity_library_confirm_booktitle = 2131427369;
    public static final int activity_library_confirm_title = 2131427367;
    public static final int activity_library_confirm_title_desc = 2131427368;
    public static final int activity_library_delbook_all = 2131427379;
    public static final int activity_library_delbook_complete = 2131427380;
    public static final int activity_library_delbook_folder = 2131427377;
    public static final int activity_library_delbook_recent = 2131427378;
    public static final int activity_library_delbook_title = 2131427376;
    public static final int activity_library_download_notavailable = 2131427389;
    public static final int activity_library_downloadfoldername = 2131427363;
    public static final int activity_library_select_delbook = 2131427381;
    public static final int activity_library_sort_author = 2131427384;
    public static final int activity_library_sort_foldername = 2131427388;
    public static final int activity_library_sort_folderpath = 2131427387;
    public static final int activity_library_sort_nobook = 2131427382;
    public static final int activity_library_sort_nofolder = 2131427386;
    public static final int activity_library_sort_time = 2131427385;
    public static final int activity_library_sort_title = 2131427383;
    public static final int activity_library_title = 2131427362;
    public static final int activity_library_view_all = 2131427365;
    public static final int activity_library_view_folder = 2131427366;
    public static final int activity_library_view_recent = 2131427364;
    /**
     * The activity_reader_ names hold numbers from 2131427398 to 2131427418 in shuffled order.
     * activity_reader_main has the lowest of them even though it is listed in the middle of the
     * group.
     */
    public static final int activity_reader_backtoapp = 2131427410;
    public static final int activity_reader_bookend = 2131427407;
    public static final int activity_reader_bookmark_add = 2131427400;
    public static final int activity_reader_bookmark_already = 2131427401;
    public static final int activity_reader_bookmark_max = 2131427402;
    public static final int activity_reader_bookmark_move = 2131427399;
    public static final int activity_reader_bookstart = 2131427406;
    public static final int activity_reader_expandmenu = 2131427409;
    public static final int activity_reader_main = 2131427398;
    public static final int activity_reader_navimenu = 2131427408;
    public static final int activity_reader_openbook = 2131427403;
    public static final int activity_reader_page_error = 2131427416;
    public static final int activity_reader_page_title = 2131427414;
    public static final int activity_reader_parsingerror_compressd = 2131427404;
    public static final int activity_reader_parsingerror_normal = 2131427405;
    public static final int activity_reader_percent_title = 2131427415;
    public static final int activity_reader_timer = 2131427411;
    public static final int activity_reader_timer_canceled = 2131427413;
    public static final int activity_reader_timer_expired = 2131427412;
    /**
     * The two timer toggles show value order inverting name order: activity_reader_timer_on is
     * 2131427417 and activity_reader_timer_off is 2131427418. Sorting these ints therefore does
     * not reproduce the alphabetical order of the listing.
     */
    public static final int activity_reader_timer_off = 2131427418;
    public static final int activity_reader_timer_on = 2131427417;
    /**
     * The activity_setting_ names occupy values from 2131427421 (activity_setting_title) up to
     * 2131427497 (activity_setting_usemobile). Names that look related are not always adjacent in
     * value.
     */
    public static final int activity_setting_activation = 2131427469;
    public static final int activity_setting_activation_enter = 2131427471;
    /**
     * The activation error values run 2131427480, 2131427481 and 2131427482 for error, error_used
     * and error_expirecnt. The next number, 2131427483, belongs to
     * activity_setting_tts_app_download_ok rather than to another activation entry, and
     * activity_setting_activation_require sits at 2131427485, after activity_setting_network_error
     * at 2131427484.
     */
    public static final int activity_setting_activation_error = 2131427480;
    public static final int activity_setting_activation_error_expirecnt = 2131427482;
    public static final int activity_setting_activation_error_used = 2131427481;
    public static final int activity_setting_activation_ok = 2131427470;
    public static final int activity_setting_activation_require = 2131427485;
    public static final int activity_setting_brightness = 2131427443;
    public static final int activity_setting_brightnessdevice = 2131427445;
    public static final int activity_setting_brightnessset = 2131427444;
    public static final int activity_setting_color = 2131427457;
    public static final int activity_setting_colorpickertitle = 2131427468;
    public static final int activity_setting_fontsample = 2131427447;
    public static final int activity_setting_fontsetwindow = 2131427446;
    public static final int activity_setting_fontsize = 2131427448;
    public static final int activity_setting_fontsizedown = 2131427450;
    public static final int activity_setting_fontsizeup = 2131427449;
    public static final int activity_setting_highlight = 2131427490;
    public static final int activity_setting_highlightset = 2131427491;
    public static final int activity_setting_isreset = 2131427462;
    public static final int activity_setting_linespacing = 2131427451;
    public static final int activity_setting_linespacingdown = 2131427453;
    public static final int activity_setting_linespacingup = 2131427452;
    public static final int activity_setting_login = 2131427492;
    public static final int activity_setting_login_in = 2131427493;
    public static final int activity_setting_login_in_desc = 2131427495;
    public static final int activity_setting_login_out = 2131427494;
    public static final int activity_setting_login_out_desc = 2131427496;
    public static final int activity_setting_network_error = 2131427484;
    public static final int activity_setting_orientation = 2131427489;
    public static final int activity_setting_pageeffect = 2131427439;
    public static final int activity_setting_pitch = 2131427464;
    public static final int activity_setting_progressbar = 2131427458;
    public static final int activity_setting_progressbarcolor = 2131427459;
    public static final int activity_setting_progressbarsize = 2131427460;
    public static final int activity_setting_progressbarsizetitle = 2131427467;
    public static final int activity_setting_readmode = 2131427440;
    public static final int activity_setting_readmodenotchange = 2131427466;
    public static final int activity_setting_readmodeset = 2131427441;
    public static final int activity_setting_readmodettitle = 2131427465;
    public static final int activity_setting_readpunc = 2131427434;
    public static final int activity_setting_readpuncset = 2131427435;
    public static final int activity_setting_readpuncsetoff = 2131427437;
    public static final int activity_setting_readpuncseton = 2131427436;
    public static final int activity_setting_readpuncsettitle = 2131427438;
    public static final int activity_setting_resettitle = 2131427461;
    public static final int activity_setting_secondtts = 2131427429;
    public static final int activity_setting_secondttslang = 2131427431;
    public static final int activity_setting_secondttslangerror = 2131427433;
    public static final int activity_setting_secondttslangset = 2131427432;
    public static final int activity_setting_secondttsset = 2131427430;
    public static final int activity_setting_showimage = 2131427442;
    public static final int activity_setting_speed = 2131427463;
    public static final int activity_setting_title = 2131427421;
    public static final int activity_setting_title_desc = 2131427422;
    public static final int activity_setting_tts_app_download_ok = 2131427483;
    /**
     * Within the text-to-speech app strings, each kr entry is one below its en twin: 2131427474
     * and 2131427475, then 2131427476 and 2131427477 for the download entries, then 2131427478 and
     * 2131427479 for the download messages.
     */
    public static final int activity_setting_tts_app_en = 2131427475;
    public static final int activity_setting_tts_app_en_download = 2131427477;
    public static final int activity_setting_tts_app_en_download_msg = 2131427479;
    public static final int activity_setting_tts_app_kr = 2131427474;
    public static final int activity_setting_tts_app_kr_download = 2131427476;
    public static final int activity_setting_tts_app_kr_download_msg = 2131427478;
    public static final int activity_setting_tts_device = 2131427473;
    public static final int activity_setting_tts_select = 2131427472;
    public static final int activity_setting_ttspitch = 2131427426;
    public static final int activity_setting_ttspitchdown = 2131427428;
    public static final int activity_setting_ttspitchup = 2131427427;
    public static final int activity_setting_ttsspeed = 2131427423;
    public static final int activity_setting_ttsspeeddown = 2131427425;
    public static final int activity_setting_ttsspeedup = 2131427424;
    public static final int activity_setting_usemobile = 2131427497;
    public static final int activity_setting_usercolor = 2131427454;
    public static final int activity_setting_usercolorbackground = 2131427456;
    public static final int activity_setting_usercolorfont = 2131427455;
    public static final int activity_setting_viewmode = 2131427486;
    public static final int activity_setting_viewmodeset = 2131427487;
    public static final int activity_setting_viewmodetitle = 2131427488;
    /**
     * activity_start_book_not_support, 2131427498, sits right after activity_setting_usemobile
     * (2131427497) in value. The other activity_start_ names hold 2131427358 to 2131427361, so it
     * is far from its name group.
     */
    public static final int activity_start_book_not_support = 2131427498;
    public static final int activity_start_help = 2131427361;
    public static final int activity_start_lib = 2131427359;
    public static final int activity_start_lib_down = 2131427358;
    public static final int activity_start_setting = 2131427360;
    /**
     * The ten app_label_ names cover 2131427348 through 2131427357, one value each.
     * app_label_ActivityReader holds the lowest of them and app_label_ActivityHelp the highest,
     * unrelated to alphabetical position.
     */
    public static final int app_label_ActivityAudioBookMark = 2131427353;
    public static final int app_label_ActivityBookMark = 2131427352;
    public static final int app_label_ActivityDownload = 2131427351;
    public static final int app_label_ActivityFileExecute = 2131427356;
    public static final int app_label_ActivityFileViewer = 2131427350;
    public static final int app_label_ActivityHelp = 2131427357;
    public static final int app_label_ActivityLibrary = 2131427349;
    public static final int app_label_ActivityReader = 2131427348;
    public static final int app_label_ActivitySetting = 2131427355;
    public static final int app_label_ActivityTOC = 2131427354;
    /**
     * The four app_name entries hold 2131427341 to 2131427344. Here too the order is shuffled:
     * app_name_plus (2131427342) is numerically below app_name_display (2131427343) though listed
     * after it.
     */
    public static final int app_name = 2131427341;
    public static final int app_name_display = 2131427343;
    public static final int app_name_plus = 2131427342;
    public static final int app_name_plus_display = 2131427344;
    public static final int common_add = 2131427517;
    public static final int common_alert = 2131427523;
    public static final int common_audiomenugroup = 2131427566;
    public static final int common_back = 2131427520;
    public static final int common_background = 2131427542;
    public static final int common_bookmark = 2131427539;
    /**
     * The five common_*_desc names hold the five highest values in the class. bookmark_desc is
     * 2131427572, help_desc 2131427573, toc_desc 2131427574, mark_desc 2131427575 and list_desc
     * 2131427576.
     */
    public static final int common_bookmark_desc = 2131427572;
    public static final int common_bookprogress = 2131427567;
    public static final int common_cancel = 2131427521;
    public static final int common_canceldialog = 2131427558;
    public static final int common_change = 2131427555;
    public static final int common_close = 2131427514;
    public static final int common_color = 2131427543;
    public static final int common_del = 2131427513;
    public static final int common_delete = 2131427559;
    public static final int common_down = 2131427519;
    public static final int common_download = 2131427560;
    public static final int common_edit = 2131427554;
    public static final int common_end = 2131427512;
    public static final int common_enter = 2131427547;
    public static final int common_error = 2131427550;
    public static final int common_external = 2131427526;
    public static final int common_file = 2131427528;
    public static final int common_find = 2131427515;
    public static final int common_folder = 2131427529;
    public static final int common_help = 2131427551;
    public static final int common_help_desc = 2131427573;
    public static final int common_home = 2131427553;
    public static final int common_internal = 2131427525;
    public static final int common_less = 2131427570;
    public static final int common_letter = 2131427541;
    public static final int common_list = 2131427536;
    public static final int common_list_desc = 2131427576;
    public static final int common_mainmenugroup = 2131427565;
    public static final int common_mark = 2131427535;
    public static final int common_mark_desc = 2131427575;
    public static final int common_menu = 2131427552;
    public static final int common_more = 2131427569;
    public static final int common_moveunit = 2131427530;
    public static final int common_network = 2131427549;
    public static final int common_next = 2131427534;
    public static final int common_noti = 2131427545;
    public static final int common_ok = 2131427524;
    public static final int common_page = 2131427557;
    public static final int common_play = 2131427531;
    public static final int common_prev = 2131427533;
    public static final int common_read = 2131427522;
    public static final int common_readermenugroup = 2131427564;
    public static final int common_reset = 2131427540;
    public static final int common_resetacc = 2131427568;
    public static final int common_search = 2131427516;
    public static final int common_sel = 2131427548;
    public static final int common_set = 2131427537;
    public static final int common_setting = 2131427562;
    /**
     * common_silwel2 shares its prefix with the other common_ names, but its value, 2131427347,
     * lies among the app_name and app_label numbers rather than in the common_ range that starts
     * at 2131427512.
     */
    public static final int common_silwel2 = 2131427347;
    public static final int common_silwel_logo = 2131427561;
    public static final int common_size = 2131427544;
    public static final int common_sort = 2131427518;
    public static final int common_stop = 2131427532;
    public static final int common_tableofcontents = 2131427563;
    public static final int common_text = 2131427546;
    public static final int common_timer = 2131427556;
    public static final int common_title = 2131427571;
    public static final int common_toc = 2131427538;
    public static final int common_toc_desc = 2131427574;
    public static final int common_up = 2131427527;
    /**
     * The dtblibrary_ names hold 2131427499 to 2131427503. The dtbmanager_ names continue directly
     * from 2131427504 to 2131427510, so the two prefixes form one unbroken run of values.
     */
    public static final int dtblibrary_addbook_folder = 2131427499;
    public static final int dtblibrary_addbook_folder_cancel_iscancel = 2131427501;
    public static final int dtblibrary_addbook_folder_cancel_title = 2131427500;
    public static final int dtblibrary_addbook_parsingerror = 2131427502;
    public static final int dtblibrary_delbook_folder = 2131427503;
    public static final int dtbmanager_curpage = 2131427506;
    public static final int dtbmanager_curpos = 2131427505;
    public static final int dtbmanager_notavailable = 2131427504;
    public static final int dtbmanager_time_message = 2131427510;
    /**
     * The three time-format entries step by one from longest to shortest form, with hms at
     * 2131427507, ms at 2131427508 and s at 2131427509. dtbmanager_time_message follows at
     * 2131427510.
     */
    public static final int dtbmanager_timestr_hms = 2131427507;
    public static final int dtbmanager_timestr_ms = 2131427508;
    public static final int dtbmanager_timestr_s = 2131427509;
    public static final int hello_world = 2131427345;
    /**
     * ver_free_add_book_max, 2131427511, sits directly below common_end, 2131427512, the lowest of
     * the common_ values. It is the last line here but not the largest value, which belongs to
     * common_list_desc.
     */
    public static final int ver_free_add_book_max = 2131427511;
}
