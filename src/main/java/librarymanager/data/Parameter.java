package librarymanager.data;

/**
 * A param row. uv is the js_name of its universal variable, "" when it has none.
 */
public class Parameter {
    public String name;
    public long id;
    public String token;
    public String description;
    public boolean canHaveDefaultValue;
    /**
     * Gson keeps this "" when the JSON has no uv key.
     */
    public String uv = "";
}
