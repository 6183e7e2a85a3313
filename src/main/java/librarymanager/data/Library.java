package librarymanager.data;

import java.util.List;

/**
 * A scripttemplate row with its parameters. priv is the private column.
 */
public class Library {
    /**
     * Field names are the JSON keys of the config written to disk, so renaming one changes the
     * files and what they read back into.
     */
    public String name;
    public long id;
    public long category_id;
    public String url;
    public String pre;
    public String post;
    public String html;
    public String script;
    public long location_id;
    public long position_id;
    public String location_detail;
    public String description;
    public boolean async;
    public String image_url;
    public boolean uses_doc_write;
    public long vendor_id;
    public boolean priv;
    public String sources_location;
    public List<Parameter> parameters;
}
