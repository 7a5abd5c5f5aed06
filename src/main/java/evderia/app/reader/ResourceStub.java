/*
 * Empty final class: it has no members and cannot be subclassed.
 */
package evderia.app.reader;

public final class ResourceStub {
}
