package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class DownloadSortSpinnerListener
    implements AdapterView.OnItemSelectedListener {
   
    final ActivityDownload activity;

    DownloadSortSpinnerListener(ActivityDownload paramActivityDownload)
    {
        this.activity = paramActivityDownload;
    }

     /**
      * Updates searchSpinner's description from sortLabels. The selected position must be
      * a valid index into that array.
      */
     public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
     {
        this.activity.searchSpinner.setContentDescription("검색단위 " + ActivityDownload.sortLabels[paramInt]);
     }

     public void onNothingSelected(AdapterView<?> paramAdapterView)
     {
     }
}
