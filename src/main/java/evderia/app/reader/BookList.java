/*
 * Keeps a named, in-memory list of books in insertion order. findBook returns the first book whose
 * file path and entry path both match ignoring case, or null.
 */
package evderia.app.reader;

import java.util.ArrayList;

public class BookList {
    
    String name;
    ArrayList<Book> books;

    public BookList(String name) {
        this.name = name;
        books = new ArrayList<Book>();
    }

    public String getName() {
        return name;
    }

    public int getBookCount() {
        return books.size();
    }

    public Book getBook(int index) {
        return books.get(index);
    }

    public Book findBook(String filePath, String entryPath) {
        Book result = null;

        int numBooks = books.size();
        Book book;
        for (int i = 0; i < numBooks; i++) {
            book = books.get(i);
            if (book.getFilePath().equalsIgnoreCase(filePath)
                    && book.getEntryPath().equalsIgnoreCase(entryPath)) {
                result = book;
                break;
            }
        }
        return result;
    }

    public void addBook(Book book) {
        books.add(book);
    }

    public void removeBook(Object book) {
        // ArrayList.remove(Object) uses equals, which Book does not override, so only the same
        // instance is removed.
        books.remove(book);
    }
}
