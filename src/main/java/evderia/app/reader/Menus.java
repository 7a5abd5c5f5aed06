/*
 * Names two fixed int constants, 2131623936 and 2131623937, which are inlined wherever other code
 * reads them.
 */
package evderia.app.reader;

public final class Menus {
    public static final int activity_library_optionmenu = 2131623936;
    public static final int main = 2131623937;
}
