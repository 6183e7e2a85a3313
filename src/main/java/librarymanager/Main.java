/*
 * Command-line entry point that parses options, validates them and runs exactly one sync direction
 * of DatabaseProcessor, closing the database connections afterwards. Logging is configured from a
 * logging.properties classpath resource while Main loads, before main runs.
 */
package librarymanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class Main {
    static {
        // A failure to read the configuration is logged as severe and startup continues.
        try (InputStream in = DatabaseProcessor.class.getClassLoader().getResourceAsStream("logging.properties")) {
            LogManager.getLogManager().readConfiguration(in);
        } catch (IOException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {
        mainCall(args);
    }

    /**
     * Options that take a value consume the next argument, and unrecognised arguments are ignored.
     * --vendors and --tags split on commas and normalise each entry with the same helpers
     * DatabaseProcessor uses for lookups, so keys compare equal to normalised vendor and library
     * names. A missing directory, or both or neither sync flag, exits with status 1 before any
     * database work.
     */
    public static void mainCall(String[] args) throws IOException {

        File vendorsDir = null;
        File templateDir = null;
        Map<String,Boolean> vendorsToUpdate = null;
        Map<String,Boolean> tags = null;
        boolean sfd = false;
        boolean std = false;
        for (int i = 0; i <args.length; i++) {
            String arg = args[i];
            if (arg.equals("--libraries-dir")) {
                vendorsDir = new File(args[++i]);
            } else if (arg.equals("--sync-from-database")) {
                sfd = true;
            } else if (arg.equals("--sync-to-database")) {
                std = true;
            } else if (arg.equals("--vendors")) {
                vendorsToUpdate = new HashMap<String,Boolean>();
                String[] vendors = args[++i].split(",");
                for (String v : vendors) {
                    vendorsToUpdate.put(SourcesProcessor.preparePackageName(v), true);
                }
            } else if (arg.equals("--template")) {
                templateDir = new File(args[++i]);
            } else if (arg.equals("--tags")) {
                tags = new HashMap<String,Boolean>();
                String[] tagz = args[++i].split(",");
                for (String v : tagz) {
                    tags.put(SourcesProcessor.preparePackageNameForTag(v), true);
                }
            }
        }
        

        if ((templateDir == null) || !templateDir.exists()) {
            System.err.println("Please specify --template location that exists!");
            System.exit(1);
        }
        
        if ((vendorsDir == null) || !vendorsDir.exists()) {
            System.err.println("Please specify --libraries-dir location that exists!");
            System.exit(1);
        }
        
        if (std == sfd) {
            System.err.println("Please specify either --sync-from-database or --sync-to-database option!");
            System.exit(1);
        }
        
        
        try {
        if (sfd) {
            new DatabaseProcessor(vendorsDir, vendorsToUpdate, templateDir).updateFromDatabase(tags);
        } else {
            new DatabaseProcessor(vendorsDir, vendorsToUpdate, templateDir).updateToDatabase(tags);
        }
        } finally {
            // Runs whether the sync returns or throws, so DBConnection is always asked to close
            // its connections once work has started.
            DBConnection.closeConnections();
        }
    }
    
}
