/*
 * Binds each name below to a fixed int, running upward from 2130903040 to 2130903113 in
 * declaration order; the class has no methods and does no work, so its whole role is to give other
 * code named numbers. Each initializer is a constant expression, so the Java compiler copies the
 * number into every class that reads it, and a changed value reaches those classes only when they
 * are recompiled.
 */
package evderia.app.reader;

/**
 * Every member is static, so the default public constructor Java supplies would yield an object
 * with no state; reading the constants never needs an instance.
 */
public final class Layouts {
    /**
     * Values climb by one per line from this first entry, which fixes the base:
     * abc_action_bar_home, three lines further on, is 2130903040 + 3 = 2130903043.
     */
    public static final int abc_action_bar_decor = 2130903040;
    public static final int abc_action_bar_decor_include = 2130903041;
    public static final int abc_action_bar_decor_overlay = 2130903042;
    public static final int abc_action_bar_home = 2130903043;
    public static final int abc_action_bar_tab = 2130903044;
    public static final int abc_action_bar_tabbar = 2130903045;
    public static final int abc_action_bar_title_item = 2130903046;
    public static final int abc_action_bar_view_list_nav_layout = 2130903047;
    public static final int abc_action_menu_item_layout = 2130903048;
    public static final int abc_action_menu_layout = 2130903049;
    public static final int abc_action_mode_bar = 2130903050;
    public static final int abc_action_mode_close_item = 2130903051;
    public static final int abc_activity_chooser_view = 2130903052;
    public static final int abc_activity_chooser_view_include = 2130903053;
    public static final int abc_activity_chooser_view_list_item = 2130903054;
    public static final int abc_expanded_menu_layout = 2130903055;
    public static final int abc_list_menu_item_checkbox = 2130903056;
    public static final int abc_list_menu_item_icon = 2130903057;
    public static final int abc_list_menu_item_layout = 2130903058;
    public static final int abc_list_menu_item_radio = 2130903059;
    public static final int abc_popup_menu_item_layout = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    public static final int abc_simple_decor = 2130903063;
    public static final int activity_bookmark = 2130903064;
    public static final int activity_download = 2130903065;
    public static final int activity_download_info = 2130903066;
    public static final int activity_download_info_old = 2130903067;
    public static final int activity_download_login = 2130903068;
    public static final int activity_download_oauth = 2130903069;
    public static final int activity_fileviewer = 2130903070;
    public static final int activity_help = 2130903071;
    public static final int activity_library = 2130903072;
    public static final int activity_library_addbook = 2130903073;
    public static final int activity_library_confirm = 2130903074;
    public static final int activity_library_ui_1 = 2130903075;
    public static final int activity_main = 2130903076;
    public static final int activity_setting = 2130903077;
    public static final int activity_start = 2130903078;
    /**
     * The step of one breaks once here: activity_start is 2130903078 and activity_start_ui_1 is
     * 2130903080, so no name in this class holds 2130903079. From this line on, each value is
     * again one more than the line before it.
     */
    public static final int activity_start_ui_1 = 2130903080;
    public static final int activity_toc = 2130903081;
    public static final int dialog_activation = 2130903082;
    public static final int dialog_color_picker = 2130903083;
    public static final int dialog_pagenum = 2130903084;
    public static final int dialog_tts_select = 2130903085;
    public static final int fragment_main = 2130903086;
    public static final int item_audiobookmark = 2130903087;
    public static final int item_bookmark = 2130903088;
    public static final int item_download = 2130903089;
    public static final int item_download_old = 2130903090;
    public static final int item_download_textbutton = 2130903091;
    public static final int item_fileviewer = 2130903092;
    public static final int item_fileviewer_textbutton = 2130903093;
    public static final int item_library = 2130903094;
    public static final int item_library_textbutton = 2130903095;
    public static final int item_library_ui_1 = 2130903096;
    public static final int item_toc = 2130903097;
    public static final int reader_main = 2130903098;
    public static final int reader_main_ui_1 = 2130903099;
    public static final int reader_main_ui_2 = 2130903100;
    public static final int reader_menu_bottom = 2130903101;
    public static final int reader_menu_findtext = 2130903102;
    public static final int reader_menu_setting_color_dropdown_item = 2130903103;
    public static final int reader_menu_setting_color_item = 2130903104;
    public static final int reader_menu_top = 2130903105;
    public static final int reader_navi_audio = 2130903106;
    public static final int reader_navi_audio_old = 2130903107;
    public static final int reader_navi_bottom = 2130903108;
    public static final int reader_navi_bottom_old = 2130903109;
    public static final int reader_navi_unit_dropdown_item = 2130903110;
    public static final int reader_navi_unit_item = 2130903111;
    public static final int support_simple_spinner_dropdown_item = 2130903112;
    /**
     * The last entry holds the highest value, 2130903113. With the one skipped number after
     * activity_start, 73 names span 74 consecutive values, and no two names share a value.
     */
    public static final int textview_maincontentsunit = 2130903113;
}
