/*
 * Writes the selected range of the loaded sound to a file on a background thread, then reports
 * back through the activity's handler. On success it dismisses the progress dialog and posts an
 * EditSongSaveSuccessRunnable carrying the file. On any exception it picks a message and posts an
 * EditSongWriteErrorRunnable instead. The final fields keep the values captured at construction so
 * those posted runnables can read them after the thread has ended.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.AudioLoader;

import java.io.File;

import dalritia.photovideo.editor.R;

class EditSongSaveThread extends Thread {
    final EditSongActivity activity;
    final String path;
    final int start;
    final int end;
    final CharSequence text;
    final int durationSeconds;

    /**
     * durationSeconds and the title are not used here; they are only passed on to onSaveComplete
     * by the success runnable.
     */
    EditSongSaveThread(EditSongActivity editSongActivity,String mOutputFile,int mStart,int mEnd,CharSequence title,int durationSeconds){
       this.activity=editSongActivity;
       this.path = mOutputFile;
       this.start = mStart;
       this.end = mEnd;
       this.text = title;
       this.durationSeconds = durationSeconds;

    }


    @Override
    public void run() {
       File f = new File(path);
       try {
           // writeFile takes a start and a length, so end - start is the count; for example, start
           // 100 and end 350 pass a length of 250.
           activity.soundFile.writeFile(f,start,end-start);

           // An empty file (no frames in the range) goes on to onSaveComplete's too-small alert.
           if (f.length() > 0)
               AudioLoader.loadSoundFile( path,new FileWriteProgressListener(this));
           // The dialog is dismissed before the result is posted, on both the success path and the
           // error path.
           activity.progressDialog.dismiss();
           activity.handler.post(new EditSongSaveSuccessRunnable(  this,f));
       }catch (Exception e){

           activity.progressDialog.dismiss();
           Exception ex ;
           CharSequence errorMsg ;

           // Only this exact message selects no_space_error and drops the exception; any other
           // message, or a null one, gives write_error and keeps the exception.
           if("No space left on device".equals(e.getMessage())){
               errorMsg = activity.getResources().getText(R.string.no_space_error);
               ex = null;

           }else{
               errorMsg = activity.getResources().getText(R.string.write_error);
               ex = e;
           }
           activity.handler.post(new EditSongWriteErrorRunnable(this,errorMsg,ex));

       }

    }
}
