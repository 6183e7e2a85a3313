package librarymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Both sync directions through Main.mainCall against the local MariaDB, the schema loaded afresh. */
public class SyncTest {

    /**
     * Each test gets fresh directories, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the first column of the first row as text, or null for an update or empty result.
     */
    static String query(String sql, Object... args) throws Exception {
        Connection conn = DBConnection.borrowConnection();
        try {
            PreparedStatement st = conn.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            if (!st.execute()) {
                return null;
            }
            ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            // Returned in finally, so a failing statement still gives the connection back.
            DBConnection.returnConnection(conn);
        }
    }

    static void sync(File dir, String... more) throws Exception {
        // The template path is relative to the working directory.
        String[] args = {"--libraries-dir", dir.getPath(), "--template", "template"};
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        Main.mainCall(all);
    }

    @Before
    public void loadSchema() throws Exception {
        // Dropping the whole database makes each test start from the schema alone; the database
        // user must be allowed to drop and create it.
        query("DROP DATABASE IF EXISTS qtag");
        // Statements are split on every ";", so the schema file must not hold one inside a
        // statement or string literal.
        for (String sql : Files.readString(Paths.get("src/main/sql/qtag.sql")).split(";")) {
            if (!sql.isBlank()) {
                query(sql);
            }
        }
        // "Acme Ads!" normalises to "acmeads", matching the sources_location of the seeded
        // libraries.
        query("INSERT INTO qtag.vendor (id, name, description) VALUES (?, ?, ?)", 1, "Acme Ads!", "Ad vendor");
        query("INSERT INTO qtag.vendor (id, name, description) VALUES (?, ?, ?)", 2, "Other", "");
        String library = "INSERT INTO qtag.scripttemplate (id, name, vendor_id, html, pre, description, sources_location) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // The html mixes markup with a token inside a script string literal, while pre has a token
        // outside any literal.
        query(library, 10, "Tag One", 1, "<p>x</p><script>var a = '${id}';</script>", "f(${n});", "First tag", "acmeads.tagone");
        query(library, 11, "Tag Two", 1, "", "", "Second tag", "acmeads.tagtwo");
        query("INSERT INTO qtag.universalvar (id, name, js_name, description) VALUES (?, ?, ?, ?)", 5, "Page id", "page.id", "");
        String param = "INSERT INTO qtag.param (id, name, token, has_default_value, universalvar_id, scripttemplate_id) VALUES (?, ?, ?, ?, ?, ?)";
        // Param 20 links to universalvar 5 and so gets uv "page.id"; param 21 has no universalvar
        // and gets "".
        query(param, 20, "Id", "id", 1, 5, 10);
        query(param, 21, "N", "n", 0, 0, 10);
    }

    @Test
    public void syncFromDatabaseWritesVendorAndLibraries() throws Exception {
        File dir = tmp.newFolder();
        sync(dir, "--sync-from-database");
        assertTrue(Files.readString(dir.toPath().resolve("acmeads/vendor.json")).contains("\"name\": \"Acme Ads!\""));
        String one = Files.readString(dir.toPath().resolve("acmeads/tagone/library.js"));
        assertTrue(one, one.contains("\"html\": \"<p>x</p>\""));
        // The script chunk brings its trailing "\n", and the quoted token becomes '' + getter +
        // ''.
        assertTrue(one, one.contains("\nvar a = '' + this.valueForToken(\"id\") + '';\n"));
        assertTrue(one, one.contains("\nf(this.valueForToken(\"n\"));\n"));
        assertTrue(one, one.contains("\"uv\": \"page.id\"") && one.contains("\"uv\": \"\""));
        // script and pre fill their own placeholders and must not appear in the config.
        assertFalse(one, one.contains("\"script\":") || one.contains("\"pre\":"));
        assertTrue(new File(dir, "acmeads/tagtwo/library.js").isFile());

        File tagged = tmp.newFolder();
        // With the tag filter only tagtwo is written and tagone is not created.
        sync(tagged, "--sync-from-database", "--tags", "Tag Two");
        assertTrue(new File(tagged, "acmeads/tagtwo/library.js").isFile());
        assertFalse(new File(tagged, "acmeads/tagone").exists());
    }

    @Test
    public void syncToDatabaseUpdatesByLocationAndInsertsNewLibraries() throws Exception {
        File dir = tmp.newFolder();
        sync(dir, "--sync-from-database");
        Path one = dir.toPath().resolve("acmeads/tagone/library.js");
        // A description edited on disk checks that the existing row is updated by its location.
        Files.writeString(one, Files.readString(one).replace("\"First tag\"", "\"Edited\""));
        Path three = dir.toPath().resolve("acmeads/tagthree/library.js");
        Files.createDirectories(three.getParent());
        // tagthree copies tagtwo but sits in a new directory, so it is inserted, with a parameter
        // whose uv is new.
        Files.writeString(three, Files.readString(dir.toPath().resolve("acmeads/tagtwo/library.js"))
                .replace("\"parameters\": []", "\"parameters\": [{\"name\": \"Q\", \"token\": \"q\", \"uv\": \"page.q\"}]"));
        // One library too long for its row and one file that no longer matches the template: both
        // are skipped, the vendor's other libraries still sync.
        Path bad = dir.toPath().resolve("acmeads/tagbad/library.js");
        Files.createDirectories(bad.getParent());
        Files.writeString(bad, Files.readString(three).replace("\"Tag Two\"", "\"" + "x".repeat(300) + "\""));
        Files.createDirectories(dir.toPath().resolve("acmeads/tagbroken"));
        Files.writeString(dir.toPath().resolve("acmeads/tagbroken/library.js"), "broken");

        // The vendor filter leaves acmeads out, so nothing changes: the description stays and
        // there are still two rows.
        sync(dir, "--sync-to-database", "--vendors", "Other");
        assertEquals("First tag", query("SELECT description FROM qtag.scripttemplate WHERE id = ?", 10));
        assertEquals("2", query("SELECT count(*) FROM qtag.scripttemplate"));

        // Unfiltered: tagone is updated, tagthree inserted, tagbad and tagbroken skipped, giving
        // three rows.
        sync(dir, "--sync-to-database");
        assertEquals("Edited", query("SELECT description FROM qtag.scripttemplate WHERE id = ?", 10));
        assertEquals("3", query("SELECT count(*) FROM qtag.scripttemplate"));
        String id = query("SELECT id FROM qtag.scripttemplate WHERE sources_location = ? AND vendor_id = ?", "acmeads.tagthree", 1);
        // The new parameter must end up joined to a universalvar whose js_name is "page.q".
        assertEquals("page.q", query("SELECT u.js_name FROM qtag.param p JOIN qtag.universalvar u ON u.id = p.universalvar_id"
                + " WHERE p.scripttemplate_id = ? AND p.token = ?", id, "q"));
    }
}
