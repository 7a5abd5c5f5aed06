/*
 * Shows a table of contents for the EntryList read from the launching intent's "libinfo" extra. A
 * TocAdapter lists it, and a TocItemClickListener bound to this activity handles item taps.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ActivityTOC extends Activity {
  public EntryList libInfo;
  public TocAdapter tocAdapter;
  AdapterView.OnItemClickListener itemClickListener = new TocItemClickListener(this);
  Intent intent;
  int spacingPx;

  public void mOnClick(View view) {
    // Any other view id is ignored.
    if (view.getId() == ViewIds.btn_toc_end)
      finish();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActionBar().hide();
    setContentView(Layouts.activity_toc);
    setRequestedOrientation(ActivityStart.orientation);
    libInfo = getIntent().getParcelableExtra("libinfo");
    tocAdapter = new TocAdapter(this, this, Layouts.item_toc, libInfo);
    ListView tocListView = (ListView) findViewById(ViewIds.list_toc);
    tocListView.setAdapter(tocAdapter);
    tocListView.setOnItemClickListener(itemClickListener);
    // Five density-independent pixels in device pixels, truncated to an int; at a display density
    // of 2.0 this gives 10.
    spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
  }
}
