/*
 * Tests the command that builds Eclipse project files for a source tree (a "stream") by laying out
 * fake trees of empty jar files in a JUnit temporary directory. Each run then reads back the
 * .project and .classpath text that was written, both inside the stream and in a sibling workspace
 * named after it.
 */
package cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CreateEclipseProjectTest {

    /**
     * JUnit gives each test a fresh empty directory, so the file counts and paths checked below
     * start from nothing.
     */
    @TempDir
    Path tmp;

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Makes the stream directory with an empty file for each jar name; calling it again with the
     * same name adds to the existing tree.
     */
    private Path stream(String name, String jarDir, String... jars) throws IOException {
        Path stream = tmp.resolve(name);
        Files.createDirectories(stream.resolve(jarDir));
        for (String jar : jars) {
            Files.createFile(stream.resolve(jarDir).resolve(jar));
        }
        return stream;
    }

    @Test
    public void mainWritesTheProjects() throws Exception {
        Path stream = stream("S", "build/jars", "commons-lang.jar", "msc.jar", "foo.jar");
        CreateEclipseProject.main(new String[] {stream.toString()});

        assertTrue(read(stream.resolve(".project")).contains("<name>S</name>"));
        Path workspace = tmp.resolve("S_java");
        // Paths in the generated files use forward slashes even on Windows, so the expected text
        // is built the same way.
        String base = stream.toAbsolutePath().toString().replace(File.separatorChar, '/');
        assertTrue(read(workspace.resolve("S_mra/.project")).contains("<location>" + base + "/src/mra/java</location>"));
        String common = read(workspace.resolve("S_common/.classpath"));
        assertTrue(common.contains("path=\"" + base + "/build/jars/foo.jar\" />"), common);
        assertTrue(common.contains("path=\"" + base + "/build/jars/msc.jar\" sourcepath=\"" + base + "/build/msc/src/java\"/>"), common);
        // commons-lang.jar exists in the jar folder but must not appear on the common classpath.
        assertFalse(common.contains("commons-lang.jar"), common);
        // The common project must not list itself as a dependency, while mra below depends on it
        // and on msc.
        assertFalse(common.contains("/S_common"), common);
        String mra = read(workspace.resolve("S_mra/.classpath"));
        assertTrue(mra.contains("path=\"/S_common\"") && mra.contains("path=\"/S_msc\""), mra);
        assertTrue(read(workspace.resolve("S_msc/.project")).contains("<location>" + base + "/src/msc/policyData/</location>"));

        Path release = stream("R", "release/jars", "rel.jar");
        stream("R", "build/jars", "built.jar");
        // With -useRelease the jars come from release/jars, and the built.jar placed in build/jars
        // is ignored.
        CreateEclipseProject.main(new String[] {"-useRelease", release.toString()});
        common = read(tmp.resolve("R_java/R_common/.classpath"));
        assertTrue(common.contains("/release/jars/rel.jar") && !common.contains("built.jar"), common);
    }

    @Test
    public void missingStreamWritesNothing() throws Exception {
        String missing = tmp.resolve("missing").toString();
        // init returns false for a path that does not exist, and main then writes nothing at all.
        assertFalse(new CreateEclipseProject().init(missing));
        CreateEclipseProject.main(new String[] {missing});
        assertEquals(0, tmp.toFile().list().length);
    }
}
