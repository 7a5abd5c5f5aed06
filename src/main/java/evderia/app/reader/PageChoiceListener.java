package evderia.app.reader;

import android.content.DialogInterface;

class PageChoiceListener implements DialogInterface.OnClickListener {
    final PageChoiceHandler handler;
    private final int position;
    
    PageChoiceListener(PageChoiceHandler handler, final int position) {
        this.handler = handler;
        this.position = position;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, and the page passed is position + 1, so position 0
        // requests page 1.
        handler.activity.pageHolder.pager.setPage(this.position + 1);
        handler.activity.pageHolder.adapter.notifyDataSetChanged();
    }
}
