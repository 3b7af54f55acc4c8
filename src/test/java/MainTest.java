/*
 * End-to-end tests that start Main as a separate Java process inside a temporary site folder, then
 * check its exit code, its error output and the html/home.html file it writes. Each test builds
 * its own folder with the write helper, so no state is shared between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    // Runs Main the way a user does: from the site's folder, with the project's root (which holds buildTree.bat) on PATH.
    private Process run(File site) throws Exception {
        // Uses the same Java runtime as the tests and the compiled main classes, with the site
        // folder as the working directory.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("target/classes").getAbsolutePath(), "Main").directory(site);
        // The test JVM's working directory is put first on PATH, ahead of the inherited entries.
        builder.environment().put("PATH", new File("").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        // Waits for the process to end so callers can read exitValue, which throws while the
        // process is still running.
        process.waitFor();
        return process;
    }

    private void write(File site, String name, String text) throws Exception {
        Path path = site.toPath().resolve(name);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    @Test
    public void writesHomePageFromSiteFilesAndSettings() throws Exception {
        File site = temp.newFolder();
        write(site, "buildSettings", "<html><head><title>a\\b</title></head><body>\n</body></html>\n");
        write(site, "src/a.js", "");
        write(site, "src/lib/b.jsx", "");
        write(site, "src/c.txt", "");
        // The output folder is created before each run.
        new File(site, "html").mkdir();
        assertEquals(0, run(site).exitValue());
        String page = Files.readString(new File(site, "html/home.html").toPath());
        // The backslash in the settings title is expected to appear as a forward slash.
        assertTrue(page.startsWith("<html><head><title>a/b</title></head><body>"));
        assertTrue(page.contains("<script type=\"text/javascript\" src=\"../src/a.js\"></script>\n"));
        assertTrue(page.contains("<script type=\"text/jsx\" src=\"../src/lib/b.jsx\"></script>\n"));
        // Only .js and .jsx files get script tags, with paths relative to html/.
        assertFalse(page.contains("c.txt"));
        assertTrue(page.endsWith("</body></html>"));
    }

    @Test
    public void refusesFolderWithoutBuildSettings() throws Exception {
        File site = temp.newFolder();
        new File(site, "html").mkdir();
        Process process = run(site);
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // trim drops the line break that follows the message.
        assertEquals("missing config file \"buildSettings\"", err.trim());
        assertFalse(new File(site, "html/home.html").exists());
    }

    @Test
    public void failsOnBuildSettingsOfOneLine() throws Exception {
        File site = temp.newFolder();
        // Settings with a single line must fail without writing a page.
        write(site, "buildSettings", "<html><body>\n");
        new File(site, "html").mkdir();
        assertNotEquals(0, run(site).exitValue());
        assertFalse(new File(site, "html/home.html").exists());
    }
}
