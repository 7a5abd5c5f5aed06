/*
 * Keeps a TouchGestureDetector's accessibility flags in step with the system: each accessibility
 * state change sets both talkBackActive and samsungTalkBackActive to the new enabled value.
 */
package evderia.app.reader;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityManager;

@SuppressLint("NewApi")
class AccessibilityCallback implements AccessibilityManager.AccessibilityStateChangeListener {
    final TouchGestureDetector owner;

    AccessibilityCallback(TouchGestureDetector owner) {
        this.owner = owner;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        owner.talkBackActive = enabled;
        owner.samsungTalkBackActive = enabled;
    }
}
