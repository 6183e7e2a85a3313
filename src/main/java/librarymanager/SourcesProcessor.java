package librarymanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import librarymanager.data.Library;
import librarymanager.data.Vendor;
import librarymanager.utils.Utils;

/**
 * The disk side of the sync: DIR/<vendor>/vendor.json and one directory per library, holding
 * every file of the template directory with its placeholders ${config}, ${script}, ${pre} and
 * ${post} filled in.
 */
public class SourcesProcessor {

    static final Logger logger = Logger.getLogger(SourcesProcessor.class.getName());

    /**
     * Only these four names are placeholders; any other ${...} text in a template is copied
     * through unchanged.
     */
    static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(config|script|pre|post)\\}");
    /**
     * Without disableHtmlEscaping the html would be written with escaped characters; with it the
     * config keeps "<p>x</p>" as typed.
     */
    static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    File vendorsDir = null;
    File templateDir = null;

    public SourcesProcessor(File vendorsDir, File templateDir) {
        this.vendorsDir = vendorsDir;
        this.templateDir = templateDir;
    }

    /**
     * Lower case, letters and digits only.
     */
    public static String preparePackageName(String name) {
        // Example: "Acme Ads!" gives "acmeads". Names differing only in case or punctuation map to
        // the same directory.
        return name.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    public static String preparePackageNameForTag(String name) {
        return preparePackageName(name);
    }

    public void createVendorDirectory(Vendor v) throws IOException {
        // Sets v.location as a side effect; createLibrariesForVendor builds its paths from it, so
        // this runs first.
        v.location = preparePackageName(v.name);
        File dir = new File(vendorsDir, v.location);
        dir.mkdirs();
        JsonObject json = new JsonObject();
        json.addProperty("id", v.id);
        json.addProperty("name", v.name);
        json.addProperty("description", v.description);
        Files.writeString(new File(dir, "vendor.json").toPath(), gson.toJson(json));
    }

    /**
     * With tags non-null only the libraries whose normalised name is a key are written.
     */
    public void createLibrariesForVendor(Vendor v, Map<String, Boolean> tags) throws IOException {
        for (Library l : v.libraries) {
            String name = preparePackageNameForTag(l.name);
            if ((tags != null) && !tags.containsKey(name)) {
                continue;
            }
            File dir = new File(new File(vendorsDir, v.location), name);
            dir.mkdirs();
            // The config is the library's whole Gson form minus script, pre and post, which go to
            // their own placeholders.
            JsonObject config = gson.toJsonTree(l).getAsJsonObject();
            config.remove("script");
            config.remove("pre");
            config.remove("post");
            Map<String, String> values = new HashMap<String, String>();
            values.put("config", gson.toJson(config));
            values.put("script", l.script);
            values.put("pre", l.pre);
            values.put("post", l.post);
            for (File template : templateFiles()) {
                Matcher m = PLACEHOLDER.matcher(Files.readString(template.toPath()));
                StringBuilder out = new StringBuilder();
                while (m.find()) {
                    // quoteReplacement keeps $ and \ in script text literal. A null field is
                    // written as "", so it reads back as "" rather than null.
                    m.appendReplacement(out, Matcher.quoteReplacement(Utils.emptyForNull(values.get(m.group(1)))));
                }
                m.appendTail(out);
                // Each template file gives one file of the same name in every library directory.
                Files.writeString(new File(dir, template.getName()).toPath(), out.toString());
            }
        }
    }

    public Vendor readVendorFromJson(String location) throws IOException {
        File json = new File(new File(vendorsDir, location), "vendor.json");
        Vendor v = gson.fromJson(Files.readString(json.toPath()), Vendor.class);
        v.location = location;
        return v;
    }

    /**
     * Reads each library directory of the vendor back against the template files: the template's
     * fixed text must match and each placeholder takes the text standing in its place. A directory
     * that fails to read is logged and skipped.
     */
    public List<Library> readLibrariesFromDisk(Vendor v) {
        List<Library> libraries = new ArrayList<Library>();
        // The directory filter leaves vendor.json and other plain files out.
        File[] dirs = new File(vendorsDir, v.location).listFiles(File::isDirectory);
        for (File dir : dirs) {
            try {
                Map<String, String> values = new HashMap<String, String>();
                for (File template : templateFiles()) {
                    File file = new File(dir, template.getName());
                    // A template with no counterpart in this directory is skipped, and its
                    // placeholders stay unset.
                    if (!file.isFile()) {
                        continue;
                    }
                    String text = Files.readString(template.toPath());
                    Matcher p = PLACEHOLDER.matcher(text);
                    List<String> names = new ArrayList<String>();
                    StringBuilder regex = new StringBuilder();
                    int last = 0;
                    while (p.find()) {
                        // Fixed text is quoted and each placeholder becomes a reluctant group.
                        // Example: "a${pre}b" becomes \Qa\E(.*?)\Qb\E. Reluctant groups take the
                        // shortest text that still lets the whole file match.
                        regex.append(Pattern.quote(text.substring(last, p.start()))).append("(.*?)");
                        names.add(p.group(1));
                        last = p.end();
                    }
                    regex.append(Pattern.quote(text.substring(last)));
                    // DOTALL lets a placeholder value span lines; matches() requires the whole
                    // file to fit the template.
                    Matcher m = Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(Files.readString(file.toPath()));
                    if (!m.matches()) {
                        throw new IOException(file + " does not match the template " + template);
                    }
                    for (int i = 0; i < names.size(); i++) {
                        // A placeholder met more than once keeps the last value read.
                        values.put(names.get(i), m.group(i + 1));
                    }
                }
                // Without a config value this yields null and the next line throws, so the
                // directory is skipped.
                Library l = gson.fromJson(values.get("config"), Library.class);
                l.script = values.get("script");
                l.pre = values.get("pre");
                l.post = values.get("post");
                // Example: vendor "acmeads", directory "tagone" gives "acmeads.tagone".
                l.sources_location = v.location + "." + dir.getName();
                libraries.add(l);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Skipping " + dir, ex);
            }
        }
        return libraries;
    }

    File[] templateFiles() {
        // Null when templateDir is not a readable directory; the file order is not specified.
        return templateDir.listFiles(File::isFile);
    }
}
