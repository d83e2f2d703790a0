/*
 * Makes the road-network packages that the backend stand-in serves for openapi/appdown:
 * stubs/backend/data/roadnet/<pid>.zip, each holding the package's road DB <pid>.dat (Spatialite,
 * table road with its geometry in arc-seconds and the spatial index, as RoadDBManager and
 * RoadWrapper read it), from the roads of roads.json. Run by hand when roads.json changes:
 *   java -cp <sqlite-jdbc.jar>:<slf4j-api.jar> build/RoadNetZip.java stubs/backend/data
 * (needs Debian's mod_spatialite).
 */
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RoadNetZip {
    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        String roads = new String(Files.readAllBytes(new File(data, "roads.json").toPath()), "UTF-8");
        Pattern road = Pattern.compile("\\{[^}]*\\}");
        TreeSet<String> pids = new TreeSet<>();
        for (Matcher m = road.matcher(roads); m.find(); ) {
            pids.add(field(m.group(), "pid"));
        }
        new File(data, "roadnet").mkdirs();
        for (String pid : pids) {
            File db = File.createTempFile("road", ".dat");
            db.delete();
            Properties p = new Properties();
            p.setProperty("enable_load_extension", "true");
            try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db, p)) {
                try (Statement s = c.createStatement()) {
                    s.execute("SELECT load_extension('mod_spatialite')");
                    s.execute("SELECT InitSpatialMetaData(1, 'NONE')");
                    s.execute("SELECT InsertEpsgSrid(3003)");
                    s.execute("CREATE TABLE road(gid INTEGER, roadclass INTEGER, isvalid INTEGER, direction INTEGER,"
                            + " fnode INTEGER, tnode INTEGER, linktype INTEGER)");
                    s.execute("SELECT AddGeometryColumn('road', 'geom', 3003, 'LINESTRING', 'XY')");
                    s.execute("SELECT CreateSpatialIndex('road', 'geom')");
                }
                PreparedStatement insert = c.prepareStatement(
                        "INSERT INTO road VALUES (?, ?, 1, ?, ?, ?, ?, GeomFromText(?, 3003))");
                for (Matcher m = road.matcher(roads); m.find(); ) {
                    String r = m.group();
                    if (!pid.equals(field(r, "pid"))) {
                        continue;
                    }
                    String[] xys = field(r, "xys").split(",");
                    StringBuilder wkt = new StringBuilder("LINESTRING(");
                    for (int i = 0; i < xys.length; i += 2) {
                        wkt.append(i == 0 ? "" : ", ").append(Double.parseDouble(xys[i]) * 3600)
                                .append(' ').append(Double.parseDouble(xys[i + 1]) * 3600);
                    }
                    insert.setLong(1, Long.parseLong(field(r, "gid")));
                    insert.setInt(2, Integer.parseInt(field(r, "rc")));
                    insert.setInt(3, Integer.parseInt(field(r, "dir")));
                    insert.setLong(4, Long.parseLong(field(r, "fnode")));
                    insert.setLong(5, Long.parseLong(field(r, "tnode")));
                    insert.setInt(6, Integer.parseInt(field(r, "linkType")));
                    insert.setString(7, wkt.append(')').toString());
                    insert.executeUpdate();
                }
                insert.close();
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "roadnet/" + pid + ".zip")))) {
                zip.putNextEntry(new ZipEntry(pid + ".dat"));
                zip.write(Files.readAllBytes(db.toPath()));
                zip.closeEntry();
            }
            db.delete();
        }
    }

    /** The value of a number or string field of one flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|(-?[0-9.]+))").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException(name + " in " + json);
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }
}
