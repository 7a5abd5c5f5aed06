package evderia.app.reader;

import java.io.File;
import java.io.FileFilter;

class DirectoryFileFilter implements FileFilter
{
	final ActivityFileViewer viewer;
	
	DirectoryFileFilter(ActivityFileViewer paramActivityFileViewer)
	{
		this.viewer = paramActivityFileViewer;
	}

	/**
	 * Accepts directories only. Plain files, zips included, are rejected.
	 */
	public boolean accept(File paramFile)
	{
		return paramFile.isDirectory();
	}
}
