package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class DownloadUnitSpinnerListener
    implements AdapterView.OnItemSelectedListener {
   
    final ActivityDownload activity;
    
    DownloadUnitSpinnerListener(ActivityDownload activity)
    {
        this.activity = activity;
    }

     public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
     {
        // The label comes from searchItemLabels by position, so the spinner's items must be in
        // that array's order.
        this.activity.searchSpinner.setContentDescription("검색단위 " + ActivityDownload.searchItemLabels[position]);
     }

     /**
      * Leaves the previous description in place.
      */
     public void onNothingSelected(AdapterView<?> parent)
     {
     }
}
