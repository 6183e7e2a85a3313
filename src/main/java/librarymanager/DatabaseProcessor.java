/*
 * Synchronises vendors and their script templates between the `qtag` database schema and a
 * directory of vendor sources, in either direction. Reading from the database, it loads vendors,
 * then each selected vendor's templates with their parameters and universal-variable names, and
 * hands them to SourcesProcessor to write vendor directories and library files. Writing to the
 * database, it reads vendor JSON and libraries back from disk through SourcesProcessor, upserts
 * each library into scripttemplate, then each parameter into param, registering universalvar rows
 * on demand. Each database helper borrows its own connection from DBConnection and returns it in a
 * finally block, so nested calls such as updateParameters hold more than one connection at once.
 */
package librarymanager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import librarymanager.data.Library;
import librarymanager.data.Parameter;
import librarymanager.data.Vendor;
import librarymanager.utils.Utils;

public class DatabaseProcessor {

    /**
     * Shared by the static and instance methods; the static block sets its level to ALL so
     * fine-level sync traces are not dropped by this logger itself.
     */
    static final Logger logger = Logger.getLogger(DatabaseProcessor.class.getName());

    static {
        logger.setLevel(Level.ALL);
        logger.fine("FINE LOGGING.");
    }

    File vendorsDir = null;
    File templateDir = null;
    /**
     * Keys are vendor names already passed through preparePackageName and only key presence is
     * checked, never the value; null selects every vendor in both directions.
     */
    Map<String,Boolean> vendorsToUpdate = null;

    DatabaseProcessor(File vendorsDir, Map<String,Boolean> vendorsToUpdate, File templatedir) {
        this.vendorsDir = vendorsDir;
        this.vendorsToUpdate = vendorsToUpdate;
        this.templateDir = templatedir;
    }

    /**
     * Runs in two passes so read time is logged apart from generation time: first it attaches
     * libraries to each selected vendor, then SourcesProcessor creates each selected vendor's
     * directory and library files with the tags filter passed through. An SQLException from either
     * pass is logged as severe and ends the run without rethrowing, while IOExceptions from file
     * generation propagate to the caller.
     */
    void updateFromDatabase(Map<String, Boolean> tags) throws IOException {

        long start = System.currentTimeMillis();
        try {
            List<Vendor> vendors = getVendors();
            int count = 0;
            SourcesProcessor fm = new SourcesProcessor(vendorsDir, templateDir);
            logger.info("Fetching vendors from db...");
            for (Vendor v : vendors) {
                // A vendor is kept when either its normalised location or its normalised name is a
                // key; the +"" turns a null field into the text "null" before normalising, so
                // preparePackageName never receives null.
                if ((vendorsToUpdate != null) && !vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(v.location+"")) && !vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(v.name+""))) {
                    continue;
                }
                List<Library> libs = getLibrariesForVendor(v);
                count += libs.size();
                v.libraries = libs;
            }
            logger.info("Vendors found (total): " + vendors.size());
            logger.info("Libraries found (total): " + count);
            // With a vendor filter this reports how many names were requested, which can differ
            // from how many vendors actually matched.
            logger.info("Processing " + (vendorsToUpdate == null ? vendors.size() : vendorsToUpdate.size()) + " vendors:");
            logger.info(" ---- >Read from DB took: " + (System.currentTimeMillis() - start) + "ms");
            start = System.currentTimeMillis();
            long progress = 0;
            // The same filter is repeated so that only vendors whose libraries were loaded in the
            // first pass are written out.
            for (Vendor v : vendors) {
                if ((vendorsToUpdate != null) && !vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(v.location+"")) && !vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(v.name+""))) {
                    continue;
                }
                fm.createVendorDirectory(v);
                fm.createLibrariesForVendor(v, tags);
                progress++;
            }
            logger.info("Fetching and full generating from DB took: " + (System.currentTimeMillis() - start) + "ms");
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseProcessor.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }

    /**
     * Treats each entry name of vendorsDir as a vendor location, loads its JSON through
     * SourcesProcessor, then syncs the libraries found on disk for those vendors. Failures are
     * contained at three levels: a vendor that fails to load is logged at INFO and skipped, a
     * vendor whose libraries cannot be read is logged and skipped, and one library that fails to
     * sync does not stop the rest.
     */
    void updateToDatabase(Map<String, Boolean> tags) {
        ArrayList<Vendor> vendors = new ArrayList<Vendor>();
        SourcesProcessor fm = new SourcesProcessor(vendorsDir, templateDir);
        long start = System.currentTimeMillis();
        String[] vendorsStrings = vendorsDir.list();
        for (String vendorLocation : vendorsStrings) {
            // In this direction only the directory entry name is checked against the filter,
            // whereas the database direction also tries the vendor name.
            if ((vendorsToUpdate == null) || vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(vendorLocation+""))) {
                try {
                    Vendor v = fm.readVendorFromJson(vendorLocation);
                    vendors.add(v);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "", ex);
                }
            }
        }
        for (Vendor v : vendors) {
            try {
            List<Library> libs = fm.readLibrariesFromDisk(v);

            for (Library l : libs) {
                boolean update = false;
                // Without a tags map every library is synced; otherwise a library is synced only
                // when its name, normalised with preparePackageNameForTag exactly as Main
                // normalises the --tags list, is a key.
                if (tags == null) {
                    update = true;
                } else {
                    String lname = SourcesProcessor.preparePackageNameForTag(l.name+"");
                    if (tags.containsKey(lname)) {
                        logger.info(lname);
                        update = true;
                    }
                }
                if (update) {
                    try {
                        updateDBForLibrary(v, l);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Failed to sync " + l.sources_location, e);
                    }
                }
            }
            } catch (Exception e) {
                logger.log(Level.SEVERE, null, e);
            }
        }
        // The elapsed time covers reading vendors and libraries from disk and every database
        // update above.
        System.out.println("Found all libs in: " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Returns the id of the first scripttemplate row with this sources location, or -1 when none
     * matches; callers treat any value of zero or below as missing.
     */
    private static long findLibraryIdByLocation(String location) throws SQLException {
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        try {

            String sql = "select `id` from `qtag`.`scripttemplate` where `sources_location` = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, location);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                return rs.getLong("id");
            }
            return -1;
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
    }

    /**
     * Detaches every param row from the given template by repointing scripttemplate_id to -10
     * instead of deleting it; returns the number of rows changed, or -1 after logging at FINE when
     * the update throws.
     */
    private long clearParametersForLibrary(long id) throws SQLException {
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        try {
            String sql = "UPDATE `qtag`.`param` SET `scripttemplate_id`=-10 WHERE `scripttemplate_id`= ?";
            st = conn.prepareStatement(sql);
            st.setLong(1, id);
            return st.executeUpdate();
        } catch (Exception ex) {
            logger.log(Level.FINE, "Possible exception while reseting parameters:", ex);
            return -1;
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
    }

    /**
     * Upserts one library, using sources_location as its identity: an UPDATE keyed on that column
     * runs first, and only when it reports zero rows is a new row inserted with a fresh id from
     * Utils.getUnique, category 100 and the vendor's id. Parameters are synced afterwards, and
     * that step looks the template up again by location, so the row must exist by then or
     * updateOrCreateParameter throws.
     */
    public void updateDBForLibrary(Vendor v, Library l) throws SQLException, IOException {
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        boolean needsSaving = false;
        try {
            logger.fine("Updating from library at " + l.sources_location + "...");
            logger.fine("Trying first updating... checking if any sourse with location already exist.");

            // The UPDATE deliberately leaves id, category_id and vendor_id alone, so an existing
            // template keeps its category and vendor whatever the disk copy says.
            String sql = "UPDATE `qtag`.`scripttemplate` SET `name`= ? , `description`= ? , `html`= ? , `pre`= ? , `script`= ? , `post`= ? , `location_id`= ? , `position_id`= ? , `location_detail`= ? , `image_url`= ? , `uses_doc_write`= ? , `async`= ? , `private`= ?  where `sources_location` = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, l.name);
            st.setString(2, Utils.emptyForNull(l.description));
            st.setString(3, Utils.emptyForNull(l.html));
            st.setString(4, Utils.emptyForNull(l.pre));
            st.setString(5, Utils.emptyForNull(l.script));
            st.setString(6, Utils.emptyForNull(l.post));
            st.setLong(7, l.location_id);
            st.setLong(8, l.position_id);
            st.setString(9, Utils.emptyForNull(l.location_detail));
            st.setString(10, Utils.emptyForNull(l.image_url));
            st.setLong(11, l.uses_doc_write ? 1 : 0);
            st.setLong(12, l.async ? 1 : 0);
            st.setLong(13, l.priv ? 1 : 0);
            st.setString(14, Utils.emptyForNull(l.sources_location));
            long results = st.executeUpdate();
            if (results == 0) {
                logger.fine("Failed to update, trying to create a new script with default category with ID: 100");
                //if failed, the script can be new, or not existing. We need to create one.
                sql = "INSERT INTO `qtag`.`scripttemplate` (`name`, `description`, `html`, `pre`, `script`, `post`, `location_id`, `position_id`, `location_detail`, `image_url`, `uses_doc_write`, `async`, `private`, `sources_location`, `id`, `category_id`, `vendor_id` ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
                // st is reused for the INSERT, so the UPDATE statement is closed here; the finally
                // block only closes whichever statement st holds last.
                st.close();
                st = conn.prepareStatement(sql);
                st.setString(1, l.name);
                st.setString(2, Utils.emptyForNull(l.description));
                st.setString(3, Utils.emptyForNull(l.html));
                st.setString(4, Utils.emptyForNull(l.pre));
                st.setString(5, Utils.emptyForNull(l.script));
                st.setString(6, Utils.emptyForNull(l.post));
                st.setLong(7, l.location_id);
                st.setLong(8, l.position_id);
                st.setString(9, Utils.emptyForNull(l.location_detail));
                st.setString(10, Utils.emptyForNull(l.image_url));
                st.setLong(11, l.uses_doc_write ? 1 : 0);
                st.setLong(12, l.async ? 1 : 0);
                st.setLong(13, l.priv ? 1 : 0);
                st.setString(14, Utils.emptyForNull(l.sources_location));
                // The generated id is written back into the Library so code still holding this
                // instance sees the database id.
                l.id = Utils.getUnique();
                st.setLong(15, l.id);
                st.setLong(16, 100);
                st.setLong(17, v.id);

                results = st.executeUpdate();

                needsSaving = true;
                logger.fine("Successful new script creation, current sources will be updated with new ID: " + l.id);
            }

            //Now, actually update all the parameters inside.

            updateParameters(l);
            logger.fine("Done syncing " + l.sources_location);
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
    }

    /**
     * Upserts each parameter and reports whether any was newly inserted, which
     * updateOrCreateParameter signals with -2; a null parameter list does nothing and returns
     * false.
     */
    private boolean updateParameters(Library l) throws SQLException, IOException{
        logger.fine("Updating parameters.");
        boolean parametersChanged = false;
        if (l.parameters != null) {
            for (Parameter p : l.parameters) {
                if (updateOrCreateParameter(l.sources_location, p) == -2) {
                    parametersChanged = true;
                }
            }
        }
        return parametersChanged;
    }

    /**
     * Resolves the owning template id by location first and throws SQLException when it is zero or
     * below. A parameter is identified by template id plus token: the UPDATE matches on both, and
     * only when no row matches is a row inserted with a fresh id written back to p.id. Returns the
     * UPDATE row count when it matched, or -2 after an insert; a row count is never negative, so
     * callers can tell the two apart.
     */
    private static long updateOrCreateParameter(String location, Parameter p) throws SQLException {
        long libraryId = findLibraryIdByLocation(location);
        if (libraryId <= 0) {
            throw new SQLException("Fatal. There is no library with such a location in DB:" + location + ".\n Aborting.");
        }
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        try {
            String sql = "UPDATE `qtag`.`param` SET `name`= ? , `description`= ? , `token`= ? , `has_default_value`= ? , `universalvar_id` = ? where scripttemplate_id = ? and `token` = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, p.name);
            st.setString(2, Utils.emptyForNull(p.description));
            st.setString(3, Utils.emptyForNull(p.token));
            st.setInt(4, p.canHaveDefaultValue ? 1 : 0);
            // The universal variable is resolved, and registered if absent, before the UPDATE
            // runs; p.uv must not be null because the lookup trims it.
            long id = findAndCreateUVIfNecessary(p.uv, null, null);
            st.setLong(5, id);
            st.setLong(6, libraryId);
            st.setString(7, p.token);
            long results = st.executeUpdate();

            if (results != 0) {
                return results;
            }

            logger.fine("Updating had no results, new prameter!");
            sql = "INSERT INTO `qtag`.`param` (`id`, `name`, `description` ,`token`, `has_default_value`, `universalvar_id`, `scripttemplate_id`) VALUES (?, ?, ?, ?, ?, ?, ?)";
            // Closed before reuse for the same reason as in updateDBForLibrary, since the finally
            // block only sees the last statement.
            st.close();
            st = conn.prepareStatement(sql);
            // Placeholders are bound out of column order here; position 1, the id, is set last
            // once the unique value has been generated.
            st.setString(2, p.name);
            st.setString(3, Utils.emptyForNull(p.description));
            st.setString(4, Utils.emptyForNull(p.token));
            st.setInt(5, p.canHaveDefaultValue ? 1 : 0);
            // Looks the variable up again by the same trimmed js_name as the call above.
            id = findAndCreateUVIfNecessary(p.uv, null, null);
            st.setLong(6, id);
            st.setLong(7, libraryId);
            p.id = Utils.getUnique();
            st.setLong(1, p.id);
            results = st.executeUpdate();
            
            // -2 marks a newly created parameter
            return -2;

        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
    }
    
    
    /**
     * Returns the id of the universalvar row whose js_name equals the trimmed uv, inserting a row
     * with a new unique id when none exists. A null name or description is stored as placeholder
     * text, and both callers in this class pass null for both.
     */
    private static long findAndCreateUVIfNecessary(String uv, String description, String name) throws SQLException {
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        logger.fine("Validating current UV value...");
        try {
            String sql = "SELECT * FROM `qtag`.`universalvar` where `js_name` = ? ";
            st = conn.prepareStatement(sql);
            st.setString(1, uv.trim());
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                logger.fine("Found UV: " + uv.trim());
                return rs.getLong("id");
            }
            logger.fine("UV not found, registering new UV value... " + uv);
            long unique = Utils.getUnique();
            sql = "INSERT INTO `qtag`.`universalvar` (`id`, `name`, `js_name`, `description`) VALUES (?, ?, ?, ?) ";
            st.close();
            st = conn.prepareStatement(sql);
            st.setLong(1, unique);
            st.setString(2, name == null ? "no name" : name);
            st.setString(3, uv.trim());
            st.setString(4, description == null ? "no description" : description);
            st.executeUpdate();
            return unique;

        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
    }

    /**
     * Builds a Parameter for each param row owned by the template id. has_default_value above zero
     * sets canHaveDefaultValue, and a universalvar_id above zero is resolved to its js_name by a
     * further query on another connection; otherwise p.uv keeps Parameter's default.
     */
    private static List<Parameter> getParametersForTag(long tagid) throws SQLException {
        List<Parameter> params = new ArrayList<Parameter>();

        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        logger.fine("Getting parameters for tag with id: " + tagid);
        try {
            String sql = "select * from qtag.param where scripttemplate_id = ? ";
            st = conn.prepareStatement(sql);
            st.setLong(1, tagid);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Parameter p = new Parameter();
                p.name = rs.getString("name");
                p.id = rs.getLong("id");
                p.token = rs.getString("token");
                p.description = rs.getString("description");

                int canHaveDefaultValue = rs.getInt("has_default_value");
                if (canHaveDefaultValue > 0) {
                    p.canHaveDefaultValue = true;
                }

                long id = rs.getLong("universalvar_id");
                if (id > 0) {
                    p.uv = getUniversalVariableById(id);
                }
                logger.info(" -> parameter listed:" + p.name);
                params.add(p);
            }
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
        return params;
    }
    /**
     * Same row-to-Parameter mapping as the id-based overload, but selects param rows by a
     * sources_location column instead of the template id.
     */
    private static List<Parameter> getParametersForTag(String srcLoc) throws SQLException {
        List<Parameter> params = new ArrayList<Parameter>();

        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        logger.fine("Getting parameters for tag with location: " + srcLoc);
        try {
            String sql = "select * from qtag.param where sources_location = ? ";
            st = conn.prepareStatement(sql);
            st.setString(1, srcLoc);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Parameter p = new Parameter();
                p.name = rs.getString("name");
                p.id = rs.getLong("id");
                p.token = rs.getString("token");
                p.description = rs.getString("description");

                int canHaveDefaultValue = rs.getInt("has_default_value");
                if (canHaveDefaultValue > 0) {
                    p.canHaveDefaultValue = true;
                }

                long id = rs.getLong("universalvar_id");
                if (id > 0) {
                    p.uv = getUniversalVariableById(id);
                }
                logger.info(" -> parameter listed:" + p.name);
                params.add(p);
            }
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
        return params;
    }

    /**
     * Returns the js_name of the universalvar with this id, or an empty string when no row has
     * that id.
     */
    private static String getUniversalVariableById(long id) throws SQLException {
        String uv = "";
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;

        try {
            String sql = "select js_name from qtag.universalvar where id = ? ";
            st = conn.prepareStatement(sql);
            st.setLong(1, id);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                uv = rs.getString(1);
                logger.info(" -> uv listed:" + uv);
            }
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
        return uv;
    }

    /**
     * Reads every vendor row and keeps those selected by vendorsToUpdate, copying id and
     * description only for kept vendors. The filter runs right after the name is set, so it sees
     * this row's name and whatever location a new Vendor starts with.
     */
    private List<Vendor> getVendors() throws SQLException {
        List<Vendor> vendors = new ArrayList<Vendor>();
        Connection conn = DBConnection.borrowConnection();
        Statement st = null;
        try {
            
        
        st = conn.createStatement();
        String sql = "select * from qtag.vendor";
        ResultSet rs = st.executeQuery(sql);
        while (rs.next()) {
            String name = rs.getString("name");
            Vendor v = new Vendor();
            v.name = name;
            
            boolean add = false;
            
            
             if ((vendorsToUpdate == null) || vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(v.location+"")) || vendorsToUpdate.containsKey(SourcesProcessor.preparePackageName(v.name+""))) {
                add = true;
            }
             
             if (add) {
                v.id = rs.getLong("id");
                v.description = rs.getString("description");
                vendors.add(v);
                logger.info("Vendor found and added: " + v.name);
             }
        }
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
        return vendors;
    }

    /**
     * Loads every template of the vendor into the Library layout used on disk: token references in
     * pre, post and inline scripts are rewritten into this.valueForToken(#) calls, inline scripts
     * are moved out of html into script, and integer flags count as true when above zero. Each
     * library also gets its parameters through getParametersForTag while this connection is still
     * held.
     */
    private List<Library> getLibrariesForVendor(Vendor v) throws SQLException {
        List<Library> libraries = new ArrayList<Library>();
        Connection conn = DBConnection.borrowConnection();
        PreparedStatement st = null;
        try {
            String sql = "select * from qtag.scripttemplate where vendor_id = ? ";
            st = conn.prepareStatement(sql);
            st.setLong(1, v.id);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Library l = new Library();
                l.name = Utils.emptyForNull(rs.getString("name"));
                l.id = rs.getLong("id");
                l.category_id = rs.getLong("category_id");
                l.url = Utils.emptyForNull(rs.getString("url"));
                l.pre = Utils.emptyForNull(rs.getString("pre"));
                if (l.pre != null) {
                    l.pre = Utils.replaceTokenWithGetter(l.pre, "this.valueForToken(#)");
                }

                l.post = Utils.emptyForNull(rs.getString("post"));
                if (l.post != null) {
                    l.post = Utils.replaceTokenWithGetter(l.post, "this.valueForToken(#)");
                }
                l.html = Utils.emptyForNull(rs.getString("html"));

                //Now from this html, we also need to parse all the scripts and place them into scripts section.
                try {
                    // filterScriptsFromHTML returns text and kind pairs; html and script-url
                    // chunks stay in the markup and every other kind joins scripts. Example: a
                    // markup chunk, an external script tag and an inline script give html holding
                    // the first two and scripts holding the third.
                    List<String[]> chunks = Utils.filterScriptsFromHTML(l.html);
                    String html = "";
                    String scripts = "";
                    for (int i = 0; i < chunks.size(); i++) {
                        String[] part = chunks.get(i);
                        if ("html".equals(part[1])) {
                            html += part[0];
                        } else if ("script-url".equals(part[1])) {
                            html += part[0];
                        } else {
                            scripts += part[0];
                        }
                    }
                    if (scripts.length() > 0) {
                        // Drops the final character of the joined scripts: chunks "a;" and "b;"
                        // join to "a;b;" and leave "a;b".
                        scripts = scripts.substring(0, scripts.length() - 1);
                    }
                    l.html = html;
                    //All inline scripts are processed as one big script.
                    l.script = Utils.replaceTokenWithGetter(scripts, "this.valueForToken(#)");
                } catch (Exception e) {
                    logger.log(Level.INFO, "", e);
                }

                // The stored script column is appended after the scripts pulled out of html, with
                // no token rewriting.
                String script = rs.getString("script");
                if ((script != null) && !script.equals("")) {
                    l.script += script;
                }
                l.location_id = rs.getLong("location_id");
                l.position_id = rs.getLong("position_id");
                l.location_detail = Utils.emptyForNull(rs.getString("location_detail"));
                l.description = Utils.emptyForNull(rs.getString("description"));
                int async = rs.getInt("async");
                if (async > 0) {
                    l.async = true;
                }
                l.image_url = Utils.emptyForNull(rs.getString("image_url"));
                int uses_doc_write = rs.getInt("uses_doc_write");
                if (uses_doc_write > 0) {
                    l.uses_doc_write = true;
                }
                l.vendor_id = rs.getLong("vendor_id");
                int priv = rs.getInt("private");
                if (priv > 0) {
                    l.priv = true;
                }
                l.sources_location = rs.getString("sources_location");
                l.parameters = getParametersForTag(l.id);

                logger.info(l.name + " -> library found for vendor:" + v.name);
                libraries.add(l);
            }
        } finally {
            if (st != null) {
                st.close();
            }
            DBConnection.returnConnection(conn);
        }
        return libraries;
    }
}
