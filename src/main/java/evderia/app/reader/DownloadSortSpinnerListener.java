package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class DownloadSortSpinnerListener
    implements AdapterView.OnItemSelectedListener {
   
    final ActivityDownload activity;

    DownloadSortSpinnerListener(ActivityDownload activity)
    {
        this.activity = activity;
    }

     /**
      * Updates searchSpinner's description from sortLabels. The selected position must be
      * a valid index into that array.
      */
     public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
     {
        this.activity.searchSpinner.setContentDescription("검색단위 " + ActivityDownload.sortLabels[position]);
     }

     public void onNothingSelected(AdapterView<?> parent)
     {
     }
}
