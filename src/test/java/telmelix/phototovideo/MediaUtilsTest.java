/*
 * Checks the two MediaUtils file helpers against real files in a JUnit temporary folder: listing
 * one folder's media of a given type, and deleting a folder tree. The file helper builds each
 * fixture and creates its parent folders first, so nested names such as "sub/d.mp4" work.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    private File file(File dir, String path) throws Exception {
        File file = new File(dir, path);
        // Parent folders come first because createNewFile fails when the folder above the file
        // does not exist.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void listMediaFilesTakesOnlyTheFolderOwnFilesOfTheTypeInDescendingOrder() throws Exception {
        File dir = temporary.newFolder("media");
        // The "sub" entries and "z.txt" are decoys that appear in no expected list, so the listing
        // must not descend into subfolders and must not take other extensions.
        for (String name : new String[]{"b.mp4", "c.mp4", "a.mp4", "x.mp3", "y.mp3", "z.txt", "sub/d.mp4", "sub/w.mp3"}) {
            file(dir, name);
        }
        // The expected order is c, b, a: names sorted descending, not the creation order b, c, a.
        assertEquals(Arrays.asList(dir + "/c.mp4", dir + "/b.mp4", dir + "/a.mp4"), MediaUtils.listMediaFiles(dir, "video"));
        assertEquals(Arrays.asList(dir + "/y.mp3", dir + "/x.mp3"), MediaUtils.listMediaFiles(dir, "music"));
        assertTrue(MediaUtils.listMediaFiles(dir, "image").isEmpty());
        // A folder that does not exist gives an empty list, not an exception.
        assertTrue(MediaUtils.listMediaFiles(new File(dir, "missing"), "video").isEmpty());
    }

    @Test
    public void deleteRecursivelyDeletesFoldersButNotAPlainFile() throws Exception {
        File tree = temporary.newFolder("tree");
        file(tree, "a.txt");
        file(tree, "one/b.txt");
        file(tree, "one/two/c.txt");
        new File(tree, "empty").mkdirs();
        assertTrue(MediaUtils.deleteRecursively(tree));
        assertFalse(tree.exists());

        // A plain file makes the call return true yet stay on disk; once tree is gone, a second
        // call on it returns false.
        File plain = file(temporary.getRoot(), "plain.txt");
        assertTrue(MediaUtils.deleteRecursively(plain));
        assertTrue(plain.exists());
        assertFalse(MediaUtils.deleteRecursively(tree));
    }
}
