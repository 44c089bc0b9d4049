/*
 * Posted by AudioLoadThread when no sound could be decoded. It delivers the prepared message to
 * EditSongActivity.handleFatalError under the "UnsupportedExtension" tag, with a new Exception as
 * the error.
 */
package dalritia.photovideo.editor.Activity;

class UnsupportedExtensionRunnable implements Runnable {
    final AudioLoadThread owner;
    final String errorMessage;

    UnsupportedExtensionRunnable(AudioLoadThread audioLoadThread, String str) {
        this.owner = audioLoadThread;
        this.errorMessage = str;
    }

    @Override
    public void run() {
        this.owner.activity.handleFatalError("UnsupportedExtension", this.errorMessage, new Exception());
    }
}
