/*
 * Wraps a platform AccessibilityRecord and forwards each instance getter and setter to it, so
 * callers work through this object instead of the record itself. The record is set once at
 * construction. obtain and obtainCopy draw records from the platform's obtain methods and wrap
 * them. Max-scroll values and a source with a virtual descendant id go through static helpers that
 * check the SDK level, and other code can also call these directly on a raw record. Equality and
 * hash code follow the wrapped record, so two wrappers of one record are equal.
 */
package JalvoMex;

import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

public class AccessibilityRecordCompat {
    /**
     * Assigned only in the constructor and never replaced. Every instance method acts on this
     * record, recycle() included.
     */
    private final AccessibilityRecord record;

    @Deprecated
    public AccessibilityRecordCompat(Object record) {
        // The argument is cast without a type check, so an object that is not an
        // AccessibilityRecord throws ClassCastException here. Null passes the cast, which is the
        // case equals and hashCode allow for.
        this.record = (AccessibilityRecord)record;
    }

    @Deprecated
    public static AccessibilityRecordCompat obtainCopy(AccessibilityRecordCompat record) {
        // Copies the wrapped record through the platform's obtain(record), so the new wrapper
        // holds a separate record that starts with the same values.
        return new AccessibilityRecordCompat(AccessibilityRecord.obtain(record.record));
    }

    @Deprecated
    public static AccessibilityRecordCompat obtain() {
        return new AccessibilityRecordCompat(AccessibilityRecord.obtain());
    }

    @Deprecated
    public void setEnabled(boolean enabled) {
        this.record.setEnabled(enabled);
    }

    @Deprecated
    public void setFullScreen(boolean fullScreen) {
        this.record.setFullScreen(fullScreen);
    }

    @Deprecated
    public void setPassword(boolean password) {
        this.record.setPassword(password);
    }

    @Deprecated
    public void setScrollable(boolean scrollable) {
        this.record.setScrollable(scrollable);
    }

    @Override
    @Deprecated
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain wrapper, even around the same record.
        if (AccessibilityRecordCompat.class != obj.getClass()) {
            return false;
        }
        AccessibilityRecordCompat other = (AccessibilityRecordCompat)obj;
        // A null record equals only another null record. Otherwise the records' own equals
        // decides.
        if (this.record == null) {
            if (other.record != null) {
                return false;
            }
        } else if (!this.record.equals(other.record)) {
            return false;
        }
        return true;
    }

    @Deprecated
    public int getFromIndex() {
        return this.record.getFromIndex();
    }

    @Deprecated
    public Object getRecord() {
        // Returns the wrapped record itself, so changes made through it are seen by this wrapper
        // too.
        return this.record;
    }

    @Deprecated
    public int getItemCount() {
        return this.record.getItemCount();
    }

    @Override
    @Deprecated
    public int hashCode() {
        // Kept consistent with equals: wrappers of equal records hash alike, and a null record
        // hashes to 0.
        return this.record == null ? 0 : this.record.hashCode();
    }

    @Deprecated
    public void setScrollY(int scrollY) {
        this.record.setScrollY(scrollY);
    }

    @Deprecated
    public void setToIndex(int toIndex) {
        this.record.setToIndex(toIndex);
    }

    @Deprecated
    public Parcelable getParcelableData() {
        return this.record.getParcelableData();
    }

    @Deprecated
    public int getRemovedCount() {
        return this.record.getRemovedCount();
    }

    @Deprecated
    public int getScrollX() {
        return this.record.getScrollX();
    }

    @Deprecated
    public int getScrollY() {
        return this.record.getScrollY();
    }

    @Deprecated
    public AccessibilityNodeInfoCompat getSource() {
        // The platform node is wrapped in the compat node type before it is returned.
        return AccessibilityNodeInfoCompat.wrap(this.record.getSource());
    }

    @Deprecated
    public List<CharSequence> getText() {
        return this.record.getText();
    }

    @Deprecated
    public int getToIndex() {
        return this.record.getToIndex();
    }

    @Deprecated
    public int getWindowId() {
        return this.record.getWindowId();
    }

    @Deprecated
    public boolean isChecked() {
        return this.record.isChecked();
    }

    @Deprecated
    public boolean isEnabled() {
        return this.record.isEnabled();
    }

    @Deprecated
    public boolean isFullScreen() {
        return this.record.isFullScreen();
    }

    @Deprecated
    public boolean isPassword() {
        return this.record.isPassword();
    }

    @Deprecated
    public boolean isScrollable() {
        return this.record.isScrollable();
    }

    @Deprecated
    public void recycle() {
        // After this the platform may reuse the record, so this wrapper should not be used again.
        this.record.recycle();
    }

    @Deprecated
    public void setSource(View source) {
        this.record.setSource(source);
    }

    @Deprecated
    public void setCurrentItemIndex(int currentItemIndex) {
        this.record.setCurrentItemIndex(currentItemIndex);
    }

    @Deprecated
    public void setFromIndex(int fromIndex) {
        this.record.setFromIndex(fromIndex);
    }

    @Deprecated
    public void setItemCount(int itemCount) {
        this.record.setItemCount(itemCount);
    }

    @Deprecated
    public int getCurrentItemIndex() {
        return this.record.getCurrentItemIndex();
    }

    @Deprecated
    public void setMaxScrollY(int maxScrollY) {
        // Goes through the static helper, so below API 15 the value is dropped.
        setMaxScrollY(this.record, maxScrollY);
    }

    @Deprecated
    public void setRemovedCount(int removedCount) {
        this.record.setRemovedCount(removedCount);
    }

    @Deprecated
    public void setScrollX(int scrollX) {
        this.record.setScrollX(scrollX);
    }

    @Deprecated
    public int getMaxScrollX() {
        // Goes through the static helper, so below API 15 this reports 0 without reading the
        // record.
        return getMaxScrollX(this.record);
    }

    @Deprecated
    public int getMaxScrollY() {
        return getMaxScrollY(this.record);
    }

    public static int getMaxScrollY(AccessibilityRecord record) {
        // getMaxScrollY exists on records from API 15. Below that the method returns 0, which
        // callers cannot tell apart from a real 0.
        if (Build.VERSION.SDK_INT >= 15) {
            return record.getMaxScrollY();
        }
        return 0;
    }

    @Deprecated
    public void setSourceWithId(View root, int virtualDescendantId) {
        // Goes through the static helper, so below API 16 the source stays unchanged.
        setSourceWithId(this.record, root, virtualDescendantId);
    }

    @Deprecated
    public CharSequence getClassName() {
        return this.record.getClassName();
    }

    @Deprecated
    public CharSequence getContentDescription() {
        return this.record.getContentDescription();
    }

    @Deprecated
    public void setMaxScrollX(int maxScrollX) {
        setMaxScrollX(this.record, maxScrollX);
    }

    public static void setSourceWithId(@NonNull AccessibilityRecord record, View root, int virtualDescendantId) {
        // setSource(View, int) exists from API 16. On older versions the call is skipped without
        // error, and the record keeps any earlier source.
        if (Build.VERSION.SDK_INT >= 16) {
            record.setSource(root, virtualDescendantId);
        }
    }

    @Deprecated
    public void setContentDescription(CharSequence contentDescription) {
        this.record.setContentDescription(contentDescription);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        // Below API 15 the value is dropped without error, so a later getMaxScrollY on the same
        // record returns 0.
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    @Deprecated
    public void setChecked(boolean isChecked) {
        this.record.setChecked(isChecked);
    }

    public static int getMaxScrollX(AccessibilityRecord record) {
        // Uses the same API 15 check as getMaxScrollY, so older versions report 0.
        if (Build.VERSION.SDK_INT >= 15) {
            return record.getMaxScrollX();
        }
        return 0;
    }

    @Deprecated
    public void setClassName(CharSequence className) {
        this.record.setClassName(className);
    }

    @Deprecated
    public CharSequence getBeforeText() {
        return this.record.getBeforeText();
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        // Below API 15 nothing is stored, and getMaxScrollX then reports 0.
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollX(maxScrollX);
        }
    }

    @Deprecated
    public int getAddedCount() {
        return this.record.getAddedCount();
    }

    @Deprecated
    public void setAddedCount(int addedCount) {
        this.record.setAddedCount(addedCount);
    }

    @Deprecated
    public void setBeforeText(CharSequence beforeText) {
        this.record.setBeforeText(beforeText);
    }

    @Deprecated
    public void setParcelableData(Parcelable parcelableData) {
        this.record.setParcelableData(parcelableData);
    }
}
