package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class AudioBookMarkAdapter extends BaseAdapter
{
	final ActivityAudioBookMark activity;
	Context context;
	LayoutInflater inflater;
	int layoutResId;
	Book bookMarks;
	
	public AudioBookMarkAdapter(ActivityAudioBookMark paramActivityAudioBookMark, Context context, int layoutRes, Book bookMarks)
	{
		super();
    	this.activity = paramActivityAudioBookMark;
		this.context = context;
		this.bookMarks = bookMarks;
		this.layoutResId = layoutRes;
		this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
	}

	public int getCount() {
		// One row fewer than there are marks, so four marks give three rows.
		return this.bookMarks.getAudioMarkCount() - 1;
	}

	public Object getItem(int paramInt) {
		// Row 0 maps to mark 1, the same offset getView and the click listener use.
		return this.bookMarks.getAudioMark(paramInt + 1);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if (paramView == null) {
			// Rows are inflated only when no recycled view is given; a reused view keeps its
			// layout and is rebound below.
			paramView = this.inflater.inflate(this.layoutResId, paramViewGroup, false);
		}
		((TextView)paramView.findViewById(ViewIds.audiobookmark_title)).setText(this.bookMarks.getAudioMark(paramInt + 1).getTimeLabel());
		View localView = paramView.findViewById(ViewIds.btn_audiobookmark_del);
		// Non-focusable so a tap on the row still reaches the list's item click instead of being
		// taken by the button.
		localView.setFocusable(false);
		// A new listener is attached on every bind, so a recycled row always deletes its current
		// position and never an old one.
		localView.setOnClickListener(new AudioBookMarkDeleteClickListener(this, paramInt));
		return paramView;
	}
}
