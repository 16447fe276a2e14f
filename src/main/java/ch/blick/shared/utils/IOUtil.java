/*
 * Holds static helpers for copying streams, deleting and creating directory trees, and removing
 * link underlines from styled text. deleteRecursive and mkdirs both synchronize on the static TAG
 * string, so calls to either method from different threads run one at a time, and their recursive
 * calls re-enter the same monitor. mkdirs goes further than creating the directory: it proves the
 * directory is writable by creating and deleting a test file, retrying for a while before giving
 * up.
 */
package ch.blick.shared.utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil
{
	/**
	 * Buffer of 8 KB used by copy.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final String TAG = IOUtil.class.getSimpleName();

    /**
     * Copies until end of stream and then closes only the input, also on failure. The output is
     * left open. bufferSize must be positive. Zero-length reads write nothing.
     */
    public static void copyStream(InputStream inStr, OutputStream outStr, int bufferSize) throws IOException
	{
		byte[] buf = new byte[bufferSize];
		int got;
		try
		{
			// The loop ends only when read returns -1; if read or write throws, the finally block
			// still closes the input.
			while ((got = inStr.read(buf, 0, bufferSize)) >= 0)
			{
				if (got>0)
					outStr.write(buf, 0, got);
			}
		}
		finally
		{
			inStr.close();
		}
	}

    /**
     * Copies stream.
     *
     * @param input
     *            Input stream
     * @param output
     *            Output stream
     * @return Count of copied bytes
     * @throws java.io.IOException
     *             in case of I/O errors
     */
    public static int copy(final InputStream input, final OutputStream output) throws IOException
    {
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;
        // Neither stream is closed here, unlike copyStream; the loop ends when read returns -1.
        while (-1 != (n = input.read(buffer)))
        {
            output.write(buffer, 0, n);
            // Running total of bytes written; for example reads of 8192 and 1808 bytes return
            // 10000.
            count += n;
        }
        return count;
    }
    
    /**
     * Returns the result of deleting the given path itself; failures on files inside it are only
     * logged.
     */
    public static boolean deleteRecursive(File path)
    {
        boolean res = false;
        if (path != null)
            synchronized (TAG)
            {
                Log.d(TAG,"    Deleting ="+path.getAbsolutePath()+" ["+
                          (path.exists() ? "EXISTING" : "absent]"));
                if (path.exists() && path.isDirectory())
                {
                    // Children are deleted first because a directory can only be deleted once it
                    // is empty; if listFiles returns null, the delete at the end is tried anyway
                    // and fails on a non-empty directory.
                    File[] files = path.listFiles();

                    if (files != null)
                    {
                        for (File file : files)
                        {
                            // The return value of a subdirectory's deletion is not checked; a
                            // failure there shows up as the parent's final delete failing.
                            if (file.isDirectory())
                                deleteRecursive(file);
                            else
                            {                                    
                                Log.d(TAG,"    Deleting File ="+file.getAbsolutePath()+" ["+
                                        (file.exists() ? "EXISTING" : "absent]"));
                                boolean res1 = file.delete();
                                if (!res1)
                                    Log.e(TAG,"Failed deleting file="+file.getAbsolutePath());
                            }
                        }
                    }
                }
                // Plain files skip the listing above and are deleted directly here.
                res = path.delete();
                if (!res)
                    Log.e(TAG,"Failed deleting dir="+path.getAbsolutePath());
            }
        return res;
    }
    
    /**
     * Returns true only if the path ends up as a directory in which a test file could be both
     * created and deleted; a null path returns false.
     */
    public static boolean mkdirs(File path)
    {
        boolean success = false;
        if (path != null)
            synchronized (TAG)
            {
                Log.d(TAG,"Creating/checking path ="+path.getAbsolutePath()+" ["+
                        (path.isDirectory() ? "DIR" : (path.exists()?"EXISTING":"absent]")));
                // A directory that already exists returns at once, without the write test.
                if (path.isDirectory())
                    success = true;
                else
                {
                    File file = path.getParentFile();
                    // Ancestors are created first by recursion, and a null parent means the top of
                    // the path was reached; if a parent cannot be made, this returns false without
                    // trying the path itself.
                    if (file==null || mkdirs(file))
                    {
                        int loops = 0;
                        File testfile = new File (path,"~~testfile");
                        boolean created = false;
                        // Create the directory and verify it is writable with a test file
                        do
                        {
                            // The result of mkdir is not used; the isDirectory check and the
                            // test-file creation decide whether it worked.
                            path.mkdir();
                            
                            boolean res = path.isDirectory();
                            if (!res)
                            {
                                Log.e(TAG,"Creating path FAILED="+path.getAbsolutePath()+" ["+
                                    (path.isDirectory() ? "DIR" : (path.exists()?"EXISTING":"absent]")));
                            }
                            try
                            {
                                // createNewFile returns false when the file already exists, for
                                // example one left behind by an earlier run, so that case counts
                                // as a failure and is retried.
                                if (!testfile.createNewFile()) 
                                    throw new IOException("Could not create testfile");
                                // Resetting the counter gives the delete phase its own full set of
                                // retries.
                                loops = 0;
                                created = true;
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG,"Could not create testfile="+testfile.getAbsolutePath());
                                // loops runs from 0 to 30, so there are 31 attempts with 30 pauses
                                // of 100 ms, about 3 seconds, before giving up with success still
                                // false.
                                if (loops >= 30)
                                    break;
                                try {Thread.sleep(100);} catch(Exception e2){/* nop */}
                                loops++;
                            }
                            
                        } while (!created);

                        // Remove the test file again
                        while (created && !success)
                        {
                            try
                            {
                                if (!testfile.delete()) 
                                    throw new IOException("Could not delete testfile");
                                success = true;
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG,"Could not delete testfile="+testfile.getAbsolutePath());
                                if (loops >= 30)
                                    break;
                                try {Thread.sleep(100);} catch(Exception e2){/* nop */}
                                loops++;
                            }
                        }
                    }
                }
            }
        return success;    
    }

    public static void removeUnderlineText(Spannable s)
    {
        // Collects every URLSpan in the whole text.
        URLSpan[] urls = s.getSpans(0, s.length(), URLSpan.class);

        for (URLSpan u : urls)
        {
            // The added span covers the same range as the link and turns off underlining when
            // drawn; the URLSpan itself stays, so the link remains clickable.
            s.setSpan(new UnderlineSpan()
            {
                @Override
                public void updateDrawState(TextPaint tp)
                {
                    if (tp != null)
                        tp.setUnderlineText(false);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
    }
}
