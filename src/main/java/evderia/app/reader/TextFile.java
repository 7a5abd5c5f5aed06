/*
 * Keeps a line-based text file in app storage as a StringBuilder. The constructor creates the file
 * with a single newline if it is absent. load reads the whole file, the line methods edit the
 * buffer, and save writes it back and drops the buffer. So load must run before any edit or read,
 * and again after save. The first character is treated as a separator, so reading and prepending
 * start at index 1.
 */
package evderia.app.reader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TextFile {
	StringBuilder buffer;

	int readPos;
	String path;
	
	public TextFile(Context context, String fileName) {
		path = context.getFileStreamPath(fileName).getAbsolutePath();
		File file = new File(path);
		try {
			// Errors while creating the file are ignored; load then reports them by returning
			// false.
			if( !file.exists() ) {
				FileOutputStream output = new FileOutputStream(file);
				try {
					output.write("\n".getBytes());
				} finally {
					output.close();
				}
			}
		} catch(Exception ignore) {
		}
		readPos = 1;
	}
	
	public void delete() {
		File file = new File(path);
		file.delete();
	}
	
	public void removeLine(int lineIndex) {
		int pos = 0;
		for(int i = 0; i < lineIndex; i++) {
			// Lines count from 0 after the leading character. With "\nA\nB\n", index 1 deletes
			// "\nB", giving "\nA\n".
			pos = buffer.indexOf("\n", pos + 1);
		}
		int end = buffer.indexOf("\n", pos + 1);
		if (end != -1) {
			buffer.delete(pos, end);
		}
	}
	
	public void appendLine(String line) {
		buffer.append(line);
		buffer.append("\n");
	}
	
	public void prependLine(String line) {
		line += "\n";
		// Inserting after the first character makes this the first line that readLine returns.
		buffer.insert(1, line);
	}
	
	public boolean load() {
		boolean ret = true;
		readPos = 1;
		try {
			FileInputStream input = new FileInputStream(path);
			// available() is taken as the file size. Any exception leaves the buffer as it was and
			// returns false.
			int nSize = input.available();
			byte[] bBuff = new byte[nSize];
			while( input.read(bBuff) > 0 );
			input.close();
			buffer = new StringBuilder(nSize);
			buffer.append(new String(bBuff));
		} catch(Exception ignore) {
			ret = false;
		}
		return ret;
	}

	public void removeLineContaining(String substr) {
		int ix = buffer.indexOf(substr);
		if (ix != -1) {
			// Only the first match is removed: deletion runs from the newline before the match to
			// just before the next newline, so the line's own terminating newline stays.
			int start = buffer.lastIndexOf("\n", ix);
			int end = buffer.indexOf("\n", ix);
			buffer.delete(start, end);
		}
	}
	
	public boolean save() {
		File file = new File(path);
		try {
			FileOutputStream output = new FileOutputStream(file);			
			try {
				output.write(buffer.toString().getBytes());
			} finally {
				output.close();
			}
			// The buffer is dropped after writing, so load is needed again before further edits or
			// reads.
			buffer = null;
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	public String readLine() {
		String ret = null;
		// A final line with no trailing newline is never returned; null marks the end.
		int end = buffer.indexOf("\n", readPos);
		if (end == -1) {
			return null;
		} else {
			ret = buffer.substring(readPos, end);
			readPos = end + 1;
		}
		return ret;
	}
	
	public void rewind() {
		readPos = 1;
	}
}
