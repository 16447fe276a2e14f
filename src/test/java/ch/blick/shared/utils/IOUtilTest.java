/*
 * Checks IOUtil's stream copying, folder creation, recursive deletion and link underline removal
 * against byte arrays, files in a JUnit temporary folder and a spanned string.
 */
package ch.blick.shared.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyCountsTheBytesAndCopyStreamClosesTheInput() throws IOException {
        // The data is 10,000 bytes of repeated digits.
        byte[] data = "0123456789".repeat(1000).getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy returns the number of bytes it moved.
        assertEquals(data.length, IOUtil.copy(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());

        File source = folder.newFile();
        Files.write(source.toPath(), data);
        FileInputStream in = new FileInputStream(source);
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        IOUtil.copyStream(in, copied, 7);
        assertArrayEquals(data, copied.toByteArray());
        // Reading a FileInputStream after it is closed throws IOException, which shows that
        // copyStream closed its input.
        assertThrows(IOException.class, in::read);
    }

    @Test
    public void mkdirsMakesNestedFoldersAndDeleteRecursiveRemovesThem() throws IOException {
        File root = new File(folder.getRoot(), "cache");
        File deep = new File(root, "a/b");
        assertTrue(IOUtil.mkdirs(deep));
        // list returns an empty array, not null, only for an existing directory, so this shows the
        // nested folder was made and is empty.
        assertArrayEquals(new String[0], deep.list());
        assertTrue(new File(deep, "x.content").createNewFile());
        assertTrue(new File(root, "y.content").createNewFile());

        // root holds a file and a nested folder that also holds a file, so deletion has to empty
        // each folder before removing it.
        assertTrue(IOUtil.deleteRecursive(root));
        assertFalse(root.exists());
    }

    @Test
    public void removeUnderlineTextKeepsTheLinkWithoutUnderline() {
        SpannableString text = new SpannableString("Photo: example.org");
        // Offsets 7 to 18 cover "example.org", which follows the seven characters of "Photo: ".
        text.setSpan(new URLSpan("https://example.org"), 7, 18, 0);
        IOUtil.removeUnderlineText(text);

        // The call adds one UnderlineSpan over the link's exact range. That span turns underlining
        // off in updateDrawState, and the URLSpan stays in place.
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals(1, spans.length);
        assertEquals(7, text.getSpanStart(spans[0]));
        assertEquals(18, text.getSpanEnd(spans[0]));
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        spans[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
    }
}
