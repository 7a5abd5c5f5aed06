/*
 * Accepts files whose lowercased name ends in ncc.html, such as NCC.HTML; FolderScanTask uses it
 * to find a directory's NCC file.
 */
package evderia.app.reader;

import java.io.File;
import java.io.FileFilter;

class NccFileFilter implements FileFilter {

	final FolderScanTask scanTask;
	
	NccFileFilter (FolderScanTask scanTask) {
		this.scanTask = scanTask;
	}
	
   @Override
   public boolean accept(File file) {
       return file.getName().toLowerCase().endsWith("ncc.html");
   }
}
