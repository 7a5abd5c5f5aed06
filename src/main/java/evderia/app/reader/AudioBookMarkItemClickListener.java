package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AudioBookMarkItemClickListener implements AdapterView.OnItemClickListener {
    
    final ActivityAudioBookMark activity;

    AudioBookMarkItemClickListener(ActivityAudioBookMark paramActivityAudioBookMark)
    {
      this.activity = paramActivityAudioBookMark;
    }

    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      // Stored on the activity's intent field, which the result also uses.
      activity.intent = new Intent(this.activity, ActivityReader.class);
      activity.intent.putExtra("app_state", 9);
      // Adds one to the row so it indexes the mark list the same way the adapter does: row 0
      // returns mark 1.
      activity.intent.putExtra("retval_int", paramInt + 1);
      this.activity.setResult(Activity.RESULT_OK, this.activity.intent);
      this.activity.finish();
    }
  }
