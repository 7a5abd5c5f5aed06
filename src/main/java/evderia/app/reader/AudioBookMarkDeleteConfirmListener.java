package evderia.app.reader;

import android.content.DialogInterface;

class AudioBookMarkDeleteConfirmListener implements DialogInterface.OnClickListener
{
	final AudioBookMarkDeleteClickListener panel;
	private final int position;
	
	AudioBookMarkDeleteConfirmListener(AudioBookMarkDeleteClickListener p, int id)
	{
        this.panel = p;
		position = id;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
    	// position is 0-based, while the audio mark index is position+1.
    	panel.owner.bookMarks.removeAudioMark(position+1);
    	// The list is refreshed after the delete.
    	panel.owner.notifyDataSetChanged();
	}
}
