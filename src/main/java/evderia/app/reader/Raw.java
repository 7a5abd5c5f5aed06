/*
 * Names one fixed int constant, 2131034112, which is inlined wherever other code reads it.
 */
package evderia.app.reader;

public final class Raw {
    public static final int flipbooksound = 2131034112;
}
