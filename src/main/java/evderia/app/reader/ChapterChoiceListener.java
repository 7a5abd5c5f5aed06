package evderia.app.reader;

import android.content.DialogInterface;

class ChapterChoiceListener implements DialogInterface.OnClickListener
{
	final BookmarkDeleteListener panel;
	private final int position;
	
	ChapterChoiceListener(BookmarkDeleteListener p, int id)
	{
        this.panel = p;
		position = id;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
    	// position is 0-based, while movePrevByUnit receives position+1.
    	panel.owner.bookmarkPanel.reader.movePrevByUnit(position+1);
    	// The list is refreshed after the move.
    	panel.owner.bookmarkPanel.adapter.notifyDataSetChanged();
	}
}
