/*
 * Runs on the daemon thread from BookLibrary.scanFolder and adds the books found directly inside
 * library.folderPath that the library does not already hold. A child counts as a book when it is a
 * directory with exactly one OPF or NCC file, or a zip with an OPF or NCC entry; other children
 * are skipped. At the end it clears scanning, dismisses the progress dialog and sends message 2 if
 * the limit check stopped it, or 0 otherwise.
 */
package evderia.app.reader;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class FolderScanTask implements Runnable {
	final BookLibrary library;

	FolderScanTask(BookLibrary library) {
		this.library = library;
	}

	@Override
	public void run() {
		boolean stopActivationChk = false;

		File folder = new File(library.folderPath);
    	File[] contents = folder.listFiles();

    	// A null listing means the path is not a readable directory; the task ends as a finished
    	// scan with message 0.
    	if (contents == null) {
    		library.scanning.set(false);
		    library.progressDialog.dismiss();
		    library.handler.sendEmptyMessage(0);
    		return;
    	}

    	int filesCount = contents.length;
    	if (filesCount != 0) {
    		// Books already added from this directory are in the folder keyed by folderPath, so
    		// findBook on pathCheck skips them; pathCheck carries the trailing slash for
    		// directories and none for zips, as the parsers store them.
    		BookList shelfFolder = library.getFolder(library.folderPath);
        	
    		for (int fileIndex = 0; fileIndex < filesCount; fileIndex++) {
	        	File file = contents[fileIndex];
	        	String filename = file.getName();
	        	// book path
	        	String filePath = null;
	        	// path used to look the book up in the folder
	        	String pathCheck = null;
	        	// entry file
	        	String entryFile = null;
	        	
	        	if (file.isDirectory()) {
	            	File d = new File(library.folderPath+"/"+filename);
	            	File[] opfFiles = d.listFiles(new OpfFileFilter(this));
	            	File[] nccFiles = d.listFiles(new NccFileFilter(this));
	            	if (opfFiles != null && opfFiles.length == 1) {
	        			filePath = library.folderPath+"/"+filename;
	        			entryFile = opfFiles[0].getName();
	        			pathCheck = filePath+"/";
	        		}
	            	// Tested after the OPF branch, so a directory with exactly one of each is
	            	// added through its NCC file; more than one file of a kind counts as none.
	            	if (nccFiles != null && nccFiles.length == 1) {
	            			filePath = library.folderPath+"/"+filename;
	            			entryFile = nccFiles[0].getName();
	            			pathCheck = filePath+"/";
	            	}
	        	} 
	        	else if (filename.endsWith(".zip")) {
    				ZipFile zip = null;
    				// Uses the first entry, in zip order, whose lowercased name ends in .opf or
    				// ncc.html; a zip that cannot be opened or read is skipped without notice.
    				try {
	    	        	zip = new ZipFile(library.folderPath + "/"+filename);
	    				Enumeration<? extends ZipEntry> entries = zip.entries();
	
	    				while(entries.hasMoreElements()) {
	    				    ZipEntry currEntry = entries.nextElement();
	    				    String entryName = currEntry.getName().toLowerCase();
	    				    if (entryName.endsWith(".opf") || entryName.endsWith("ncc.html")) {
	    	        			filePath = library.folderPath+"/"+filename;
	    	        			entryFile = currEntry.getName();
	    	        			pathCheck = filePath;
	    	        			break;
	    				    }
	    				}
	    				zip.close();
    				} catch (Exception e) {
    				}
	        	}
	        	if (entryFile != null && filePath != null) {
	        		if (shelfFolder == null) {
	        			library.addBookFromFile(filePath, entryFile);
	        		} else if (shelfFolder.findBook(pathCheck, entryFile) == null) {
	    				library.addBookFromFile(filePath, entryFile);
	        		}
	        	}
	        	// Stops after the current file once ConfirmCancelListener has cleared scanning.
	        	if (!library.scanning.get() || (filesCount <= (fileIndex+1)))
            		break;
	        	// Checked after each file, so the scan stops with message 2 as soon as bookCount
	        	// reaches ActivityStart.appMode while activationEnabled is set and activationState
	        	// is 0.
	        	if (ActivityStart.activationEnabled && ActivityStart.activationState == 0 && library.bookCount() >= ActivityStart.appMode) {
	        		stopActivationChk = true;
	        		break;
	        	}
			}
    	}

    	library.scanning.set(false);
	    library.progressDialog.dismiss();
    	if (stopActivationChk)
    		library.handler.sendEmptyMessage(2); // library limit reached
    	else
	        library.handler.sendEmptyMessage(0); // scan finished or cancelled
    }
}
