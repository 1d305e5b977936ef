// Stand-in for the app's servers (see StubServer): what the server keeps.
package imjserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables of JSON rows, kept in memory, and files, kept in a folder (a new temporary one unless
 * given). Each row gets a unique "id" when it has none. All methods are synchronized, since the
 * server answers on several threads.
 */
public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final File dir;
    private long seq = 1;

    Store(File dir) {
        try {
            this.dir = dir != null ? dir : Files.createTempDirectory("imjserver").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.dir.mkdirs();
    }

    /** a new number, unique in this store */
    public synchronized long next() {
        return seq++;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", String.valueOf(next()));
        tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        return row;
    }

    /** a copy of the rows, in the order they were added */
    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    public synchronized List<JsonObject> find(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            if (test.test(row)) out.add(row);
        }
        return out;
    }

    public synchronized JsonObject first(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = find(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized int delete(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) return 0;
        int n = rows.size();
        rows.removeIf(test);
        return n - rows.size();
    }

    /** stores data as a file and returns its key, which StubServer.fileUrl turns into an address */
    public String putFile(String name, byte[] data) throws IOException {
        String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = next() + "_" + safe;
        Files.write(new File(dir, key).toPath(), data);
        return key;
    }

    /** the stored file of a key, or null */
    public File file(String key) {
        if (key == null || !key.matches("[A-Za-z0-9._-]+")) return null;
        File f = new File(dir, key);
        return f.isFile() ? f : null;
    }

    public byte[] read(String key) throws IOException {
        File f = file(key);
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    /** the server time in the form the app compares as text */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String str(JsonObject row, String name) {
        JsonElement e = row.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
