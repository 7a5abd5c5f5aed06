package evderia.app.reader;

import java.io.File;
import java.io.FilenameFilter;

class BookFileFilter implements FilenameFilter
{
	final ActivityFileViewer viewer;
	
	BookFileFilter (ActivityFileViewer paramActivityFileViewer)
	{
		this.viewer = paramActivityFileViewer;
	}

	/**
	 * Accepts names ending in .opf or .zip, or exactly ncc.html. The match is case-sensitive, so
	 * .ZIP is rejected.
	 */
	public boolean accept(File paramFile, String paramString) {
		if(!paramString.endsWith(".opf") && !paramString.endsWith(".zip") && !paramString.equals("ncc.html")) return false;
		else return true;
	}
}
