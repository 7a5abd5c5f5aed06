/*
 * Holds a titled list of Sentence phrases and a public name-to-index map over them that callers
 * fill. indexOf returns -1 for an unknown name, otherwise the stored short widened to int, which
 * getPhrase resolves.
 */
package evderia.app.reader;

import java.util.ArrayList;
import java.util.HashMap;

public class LookupTable {
    public String title;
    public ArrayList<Sentence> phrases = new ArrayList<>();
    public HashMap<String, Short> indexByName = new HashMap<>();

    public LookupTable(String tl) {
        this.title = tl;
    }

    public int count() {
        return this.phrases.size();
    }

    public int indexOf(String ident) {
        if (!this.indexByName.containsKey(ident)) {
            return -1;
        }
        return this.indexByName.get(ident).shortValue();
    }

    public Sentence getPhrase(int index) {
        return this.phrases.get(index);
    }
}
