/*
 * Checks an updater class by running it in a separate JVM against a temporary app folder whose lib
 * subfolder holds a copy of its class file and, when staged, a libAux.dat. Three runs share the
 * app and lib fields and must happen in order: install, replace, then no-op.
 */
package zaux.updateVersion;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class DeletaESubstituiVersaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Path app, lib;

    /**
     * Uses the current java.home and only lib as the classpath, and returns the child's exit code.
     */
    private int run() throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", lib.toString(),
                DeletaESubstituiVersao.class.getName()).inheritIO().start().waitFor();
    }

    private byte[] newVersion(String extra) throws Exception {
        // Throws if libAux.dat still exists, because REPLACE_EXISTING is absent, so every earlier
        // run must have consumed it.
        Path dat = Files.copy(Paths.get("stubs/libAux.dat"), lib.resolve("libAux.dat"), StandardCopyOption.COPY_ATTRIBUTES);
        // Appending extra makes each version's bytes differ, and the returned array is the
        // expected executable content.
        return Files.readAllBytes(Files.write(dat, extra.getBytes(), StandardOpenOption.APPEND));
    }

    @Test
    public void replacesLaunchesOrLeavesAlone() throws Exception {
        app = tmp.newFolder("app").toPath();
        lib = app.resolve("lib");
        Path pkg = Files.createDirectories(lib.resolve("zaux/updateVersion"));
        Files.copy(Paths.get(DeletaESubstituiVersao.class.getResource("DeletaESubstituiVersao.class").toURI()),
                pkg.resolve("DeletaESubstituiVersao.class"));

        // first run: no old executable yet
        byte[] first = newVersion("");
        run();
        assertFalse(Files.exists(lib.resolve("libAux.dat")));
        File[] exes = app.toFile().listFiles(f -> f.isFile() && f.canExecute());
        assertEquals(1, exes.length);
        Path exe = exes[0].toPath();
        assertArrayEquals(first, Files.readAllBytes(exe));
        Path marker = Paths.get(exe + ".started");
        // Polls up to 50 times at 100 ms, about 5 seconds.
        for (int i = 0; i < 50 && !Files.exists(marker); i++) Thread.sleep(100);
        assertTrue(Files.exists(marker));

        // second run: the old executable is replaced
        byte[] second = newVersion("#\n");
        run();
        assertArrayEquals(second, Files.readAllBytes(exe));

        // no new version: nothing changes
        Set<String> before = new TreeSet<>(Arrays.asList(app.toFile().list()));
        assertEquals(0, run());
        assertEquals(before, new TreeSet<>(Arrays.asList(app.toFile().list())));
    }
}
