/*
 * A scroll view that keeps accessibility services from treating it or its children as focus
 * targets. Its node is reported as not focusable, enabled, scrollable, clickable, checkable or
 * selected. Scroll events are retyped as focus-cleared events, and accessibility-focused events
 * from children are dropped. The other overrides only call the superclass, so scrolling itself
 * behaves as in a plain ScrollView.
 */
package evderia.app.reader;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

public class DTBScrollView extends ScrollView {
  
  public DTBScrollView(Context context) {
    super(context);
  }
  public DTBScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public DTBScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }  
  @Override
  public boolean arrowScroll(int direction) {
    return super.arrowScroll(direction);
  }
  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }
  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    // Scroll events are reported as focus-cleared events instead.
    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
      // The superclass initializer is skipped for this event, so the scroll fields it would fill
      // in are left unset.
      event.setEventType(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
    } else {
      super.onInitializeAccessibilityEvent(event);
    }
  }
  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    // Prevent this from receiving focus.
    info.setFocusable(false);
    info.setEnabled(false);
    info.setScrollable(false);
    info.setClickable(false);
    info.setCheckable(false);
    info.setSelected(false);

    super.onInitializeAccessibilityNodeInfo(info);

    // Reapply after the superclass has filled in its values.
    info.setFocusable(false);
    info.setEnabled(false);
    info.setScrollable(false);
    info.setClickable(false);
    info.setCheckable(false);
    info.setSelected(false);
  }
  @Override
  public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
      event.setEventType(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
      // Here the retyped event goes through the superclass initializer rather than its populate
      // step. It therefore gets the superclass's fields under the new event type.
      super.onInitializeAccessibilityEvent(event);
    } else {
      super.onPopulateAccessibilityEvent(event);
    }
  }
  @Override
  public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
    // Prevent children from triggering focus.
    int eventType = event.getEventType();
    if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
      // Returning false stops a child's accessibility-focused event from going further up, so it
      // is never sent. Every other event type takes the normal path.
      return false;
    } else {
      return super.onRequestSendAccessibilityEvent(child, event);
    }
  }
  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    return super.onTrackballEvent(event);
  }
  @Override
  public boolean pageScroll(int direction) {
    return super.pageScroll(direction);
  }
  @Override
  public void scrollBy(int x, int y) {
    super.scrollBy(x, y);
  }
  @Override
  public void scrollTo(int x, int y) {
    super.scrollTo(x, y);
  }
  @Override
  public void setScrollX(int value) {
    super.setScrollX(value);
  }
  @Override
  public void setScrollY(int value) {
    super.setScrollY(value);
  }
}
