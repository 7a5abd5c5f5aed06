package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class ActivityBookMark extends Activity {
  public Book book;
  public BookmarkAdapter bookmarkAdapter;
  Intent intent;
  String percentSuffix;

  public void mOnClick(View view) {
    if (view.getId() == ViewIds.btn_bookmark_end1)
      finish();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActionBar().hide();
    setContentView(Layouts.activity_bookmark);
    setRequestedOrientation(ActivityStart.orientation);
    // Closed without a pick (button or Back), the reader still reloads the marks: retval_int -1.
    setResult(RESULT_OK, new Intent().putExtra("app_state", 8).putExtra("retval_int", -1));
    book = getIntent().getParcelableExtra("libinfo");
    // The unparcelled book has no mark store until this; a delete needs it.
    book.initMarkStore(this);
    // The labels are page numbers when the reader is paginated, percents otherwise.
    percentSuffix = getIntent().getBooleanExtra("ispagenum", false) ? getString(Strings.common_page) : "%";
    bookmarkAdapter = new BookmarkAdapter(this, this, Layouts.item_bookmark, book);
    ListView bookmarkListView = (ListView) findViewById(ViewIds.list_bookmark);
    bookmarkListView.setAdapter(bookmarkAdapter);
    bookmarkListView.setOnItemClickListener(new BookmarkItemClickListener(this));
  }
}
