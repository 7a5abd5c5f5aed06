/*
 * Integer ids of string array resources, one field per array, named after library, reader and
 * settings lists plus an envsetting color list. As static final int constants their values are
 * copied into the classes that use them. The ids span 2131558400 to 2131558411, and the fields are
 * not in id order.
 */
package evderia.app.reader;

public final class StringArrays {
    public static final int envsetting_color = 2131558411;
    public static final int activity_library_addbook_arstr = 2131558401;
    public static final int activity_library_view_arstr = 2131558400;
    public static final int activity_reader_naviunitstr_audioonly = 2131558404;
    public static final int activity_reader_naviunitstr_txtaudio = 2131558403;
    public static final int activity_reader_naviunitstr_txttts = 2131558402;
    public static final int activity_reader_timerstr = 2131558405;
    public static final int activity_setting_progressbarsize = 2131558408;
    public static final int activity_setting_readmodestr = 2131558407;
    public static final int activity_setting_readpuncstr = 2131558406;
    public static final int activity_setting_secondttslangstr = 2131558410;
    public static final int activity_setting_viewmodestr = 2131558409;
}
