/*
 * Keeps one string in an app-private file named at construction. ReadSettings returns the file's
 * whole content, or "" when the file is absent or reading fails. WriteSettings replaces the
 * content with the given text in UTF-8.
 */
package prireto.samsung.transform;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings {

	    private String fileName = "";

	    public Settings(String fileName) {
	        super();
	        this.fileName = fileName;
	    }

	    public String ReadSettings(Context context) {

	        FileInputStream fIn = null;
	        InputStreamReader isr = null;

	        String data = "";

	        try {
	            // openFileInput throws FileNotFoundException until WriteSettings has created the
	            // file.
	            fIn = context.openFileInput(this.fileName);
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] buf = new byte[1024];
	            int aRead;
	            // The file is copied in chunks of up to 1024 bytes until read returns -1 at end of
	            // file.
	            while ((aRead = fIn.read(buf)) != -1) {
	                bos.write(buf, 0, aRead);
	            }
	            byte[] inputBuffer2 = bos.toByteArray();
	            // The bytes are decoded with the platform default charset, which on Android is
	            // UTF-8, the same charset WriteSettings uses.
	            data = new String(inputBuffer2);
	        } catch (FileNotFoundException e) {
	            // nothing saved yet: return empty settings
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Any other error gives "" rather than a partly read value.
	            data = "";
	        } finally {
	            try {
	                if (isr != null)
	                    isr.close();
	                if (fIn != null)
	                    fIn.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	        }
	        return data;
	    }

	    public void WriteSettings(Context context, String data) {

	        FileOutputStream fOut = null;
	        OutputStreamWriter osw = null;
	        try {
	            // MODE_PRIVATE truncates an existing file, so each write replaces the old settings
	            // instead of appending to them.
	            fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
	            osw = new OutputStreamWriter(fOut, "utf8");
	            osw.write(data);
	            osw.flush();
	        } catch (Exception e) {
	            // Write errors are only printed, so callers cannot tell whether the data was
	            // saved.
	            e.printStackTrace();
	        } finally {
	            try {
	                if (osw != null)
	                    osw.close();
	                if (fOut != null)
	                    fOut.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	

}
