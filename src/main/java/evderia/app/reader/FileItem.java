package evderia.app.reader;

/**
 * One row of the file viewer: type 2 is a folder, shown as "[name]"; type 0 is a book file, a zip
 * file or an entry inside a zip, shown by its name.
 */
class FileItem {
	String name;
	int type;

	FileItem(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getTitle() {
		if (type == 2)
			return "[" + name + "]";
		return name;
	}

	public int getType() {
		return type;
	}
}
