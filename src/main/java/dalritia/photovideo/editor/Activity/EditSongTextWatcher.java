/*
 * Shared watcher for the start and end time fields. After each edit it reads whichever field has
 * focus as seconds, converts that to waveform pixels, stores it as startPos or endPos and
 * refreshes the display.
 */
package dalritia.photovideo.editor.Activity;

import android.text.Editable;
import android.text.TextWatcher;

class EditSongTextWatcher  implements TextWatcher {
    final EditSongActivity activity;

    EditSongTextWatcher(EditSongActivity editSongActivity){
        this.activity=editSongActivity;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Only the focused field is read, so text placed by code into an unfocused field does not
        // feed back into the positions.
        if (activity.startText.hasFocus()) {
            try {
                // Text that does not parse, such as an empty field, throws NumberFormatException,
                // which is swallowed; startPos then keeps its old value until the text parses.
                activity.startPos = activity.waveformView.secondsToPixels(Double.parseDouble(activity.startText.getText().toString()));
                activity.updateDisplay();
            } catch (NumberFormatException e) {
            }
        }
        if (activity.endText.hasFocus()) {
            try {
                // This follows the same rule for the end field: unparsable text leaves endPos
                // unchanged.
                activity.endPos = activity.waveformView.secondsToPixels(Double.parseDouble(activity.endText.getText().toString()));
                activity.updateDisplay();
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
