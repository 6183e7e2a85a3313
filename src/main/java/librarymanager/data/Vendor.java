package librarymanager.data;

import java.util.List;

/**
 * A vendor row. location is the vendor's directory name under the libraries directory.
 */
public class Vendor {
    public String name;
    public long id;
    public String description;
    /**
     * Not written to vendor.json; it is set from the directory name.
     */
    public String location;
    public List<Library> libraries;
}
