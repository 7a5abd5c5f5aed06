package evderia.app.reader;

import java.util.Comparator;

// Folders (type 2) sort before other entries; entries of the same type sort by name
class FileEntryComparator
	implements Comparator 
{
   /**
    * Names compare without case, so Apple and apple are equal. A null name throws.
    */
   public int compareEntries(FileItem left, FileItem right)
   {
	   int type1 = left.getType();
	   int type2 = right.getType();
		
	   if(type1 == type2) return left.name.compareToIgnoreCase(right.name);
	   else {
		   if(type1 == 2) return -1;
		   else return 1;
	   }
   }

	public int compare(Object paramObject1, Object paramObject2)
	{
		return compareEntries((FileItem)paramObject1, (FileItem)paramObject2);
	}
}
