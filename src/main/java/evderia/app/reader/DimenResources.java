/*
 * Holds fixed int identifiers for named dimensions, such as action bar sizes, dialog widths and
 * text view font size limits. Code refers to a dimension by its field name rather than by the raw
 * number.
 */
package evderia.app.reader;

/**
 * Every field is a static final int initialised with a literal, so each is a compile-time
 * constant. Code that uses one has the number copied in and must be recompiled if the value
 * changes.
 */
public final class DimenResources {
    /**
     * Fields are not in value order. The 25 values cover the consecutive range 2131230720 to
     * 2131230744, each used exactly once, so no two names share an identifier.
     */
    public static final int abc_action_bar_default_height = 2131230722;
    public static final int abc_action_bar_icon_vertical_padding = 2131230723;
    public static final int abc_action_bar_progress_bar_size = 2131230730;
    public static final int abc_action_bar_stacked_max_height = 2131230729;
    public static final int abc_action_bar_stacked_tab_max_width = 2131230721;
    public static final int abc_action_bar_subtitle_bottom_margin = 2131230727;
    public static final int abc_action_bar_subtitle_text_size = 2131230725;
    public static final int abc_action_bar_subtitle_top_margin = 2131230726;
    public static final int abc_action_bar_title_text_size = 2131230724;
    public static final int abc_action_button_min_width = 2131230728;
    public static final int abc_config_prefDialogWidth = 2131230720;
    public static final int abc_dropdownitem_icon_width = 2131230736;
    public static final int abc_dropdownitem_text_padding_left = 2131230734;
    public static final int abc_dropdownitem_text_padding_right = 2131230735;
    public static final int abc_panel_menu_list_width = 2131230731;
    public static final int abc_search_view_preferred_width = 2131230733;
    public static final int abc_search_view_text_min_width = 2131230732;
    public static final int activity_horizontal_margin = 2131230741;
    public static final int activity_vertical_margin = 2131230742;
    public static final int dialog_fixed_height_major = 2131230739;
    public static final int dialog_fixed_height_minor = 2131230740;
    public static final int dialog_fixed_width_major = 2131230737;
    public static final int dialog_fixed_width_minor = 2131230738;
    public static final int textview_max_font_size = 2131230744;
    public static final int textview_min_font_size = 2131230743;
}
