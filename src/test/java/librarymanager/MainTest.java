package librarymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainTest {

    /** Runs Main in a child JVM and checks it exits 1 with the message on stderr. */
    static void assertRejected(String message, String... args) throws Exception {
        // Uses the running JVM's java binary and class path, so the child sees the same classes.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "librarymanager.Main"));
        command.addAll(Arrays.asList(args));
        // Stdout is discarded and stderr is read to the end before waitFor, so the child cannot
        // block on a full pipe.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String err = new String(process.getErrorStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(err, err.contains(message));
    }

    @Test
    public void argumentChecks() throws Exception {
        // Each call passes one expected stderr fragment followed by the arguments that should
        // trigger it.
        assertRejected("--template");
        assertRejected("--libraries-dir", "--template", "template", "--sync-from-database");
        assertRejected("--sync-from-database or --sync-to-database", "--template", "template", "--libraries-dir", "template",
                "--sync-from-database", "--sync-to-database");
    }
}
