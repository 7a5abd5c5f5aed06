package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class ActivityAudioBookMark extends Activity {
  public Book book;
  public AudioBookMarkAdapter audioBookMarkAdapter;
  Intent intent;

  public void mOnClick(View view) {
    if (view.getId() == ViewIds.btn_bookmark_end1)
      finish();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActionBar().hide();
    // The audio list shares the bookmark screen; only its rows differ.
    setContentView(Layouts.activity_bookmark);
    setRequestedOrientation(ActivityStart.orientation);
    // Closed without a pick (button or Back), the reader still reloads the marks: retval_int -1.
    setResult(RESULT_OK, new Intent().putExtra("app_state", 9).putExtra("retval_int", -1));
    book = getIntent().getParcelableExtra("libinfo");
    // The unparcelled book has no audio mark store until this; a delete needs it.
    book.initAudioMarkStore(this);
    audioBookMarkAdapter = new AudioBookMarkAdapter(this, this, Layouts.item_audiobookmark, book);
    ListView bookmarkListView = (ListView) findViewById(ViewIds.list_bookmark);
    bookmarkListView.setAdapter(audioBookMarkAdapter);
    bookmarkListView.setOnItemClickListener(new AudioBookMarkItemClickListener(this));
  }
}
