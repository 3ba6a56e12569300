/*
 * Plays, downloads, checks and deletes media files whose paths are built by appending a name to
 * the splash.PATH prefix. PlayFile picks MediaPlayer for ".mp3" and the given VideoView for
 * ".mp4", and ignores every other extension. DownloadFromUrl reads a whole response into memory
 * before writing it under the prefix. is_file combines existence with an age test against Drip.t
 * and splash.EXPIRATION_TIME.
 */
package prireto.samsung.transform;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Window;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class downloadMan {
	
	
	public void PlayFile(String filename, Context context, Window window, VideoView video ){
		
		
        if (filename.endsWith(".mp3")){

			// The player is released on completion or on any caught setup failure.
			MediaPlayer mp=new MediaPlayer();
			mp.reset();
			// the player is let go once the file has played, or when it can't play it
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});

			try {
				mp.setDataSource(splash.PATH+filename);
				// prepare is synchronous, so start runs only after the file is ready.
				mp.prepare();
				mp.start();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				mp.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mp.release();
			} catch (IOException e) {
				e.printStackTrace();
				mp.release();
			}
        
        } else if(filename.endsWith(".mp4")){
        	
        	// The window format is set to translucent before the video starts playing.
        	window.setFormat(PixelFormat.TRANSLUCENT);
            video.setVideoPath(splash.PATH+filename);
            video.requestFocus();
            video.start();
            

            
        }
		
		
	} 

	 /**
	  * Errors are only logged. A read failure leaves no file, because writing starts only after
	  * the whole body is in memory.
	  */
	 public void DownloadFromUrl(String FileURL, String fileName) {  //this is the downloader method
	        try {
	                URL url = new URL(FileURL);
	                File file = new File(fileName);

	                long startTime = System.currentTimeMillis();
	                Log.d("FileLoader", "download begining");
	                Log.d("FileLoader", "download url:" + url);
	                Log.d("FileLoader", "downloaded file name:" + fileName);
	                /* Open a connection to that URL. */
	                URLConnection ucon = url.openConnection();

	                /*
	                 * Define InputStreams to read from the URLConnection.
	                 */
	                InputStream is = ucon.getInputStream();
	                BufferedInputStream bis = new BufferedInputStream(is);

	                /*
	                 * Read bytes to the Buffer until there is nothing more to read(-1).
	                 */
	                ByteArrayBuffer baf = new ByteArrayBuffer(50);
	                int current = 0;
	                try {
	                        while ((current = bis.read()) != -1) {
	                                baf.append((byte) current);
	                        }
	                } finally {
	                        bis.close();
	                }


	                /* Write the bytes read to the file. */
	                FileOutputStream fos = new FileOutputStream(splash.PATH + file);
	                try {
	                        fos.write(baf.toByteArray());
	                } finally {
	                        fos.close();
	                }
	                // Integer division truncates, so 2500 ms is logged as 2 sec.
	                Log.d("FileLoader", "download ready in"
	                                + ((System.currentTimeMillis() - startTime) / 1000)
	                                + " sec");

	        } catch (IOException e) {
	                Log.d("FileLoader", "Error: " + e);
	        }

	}


	 public boolean is_file (String filename){
		
		File file = new File(splash.PATH+filename);
		// lastModified returns 0 for a missing file, which makes the difference negative; the
		// single & on the next line evaluates both operands.
		boolean expired = file.lastModified() - Drip.t.getTime() > splash.EXPIRATION_TIME;
		return file.exists() & !expired;
		
	}
	
	
	public void DeleteFile(String filename){
		
		File file = new File(splash.PATH+filename);
		// The boolean result of delete is ignored, so a missing file causes no error.
		file.delete();
		
	}
	
	
}
