/*
 * Accepts files whose lowercased name ends in .opf, such as BOOK.OPF; FolderScanTask uses it to
 * find a directory's OPF file.
 */
package evderia.app.reader;

import java.io.File;
import java.io.FileFilter;

class OpfFileFilter implements FileFilter {

	final FolderScanTask scanTask;
	
	OpfFileFilter (FolderScanTask scanTask) {
		this.scanTask = scanTask;
	}
	
   @Override
   public boolean accept(File file) {
       return file.getName().toLowerCase().endsWith(".opf");
   }
}
