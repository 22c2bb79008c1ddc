package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob SDK (not served by any registry, its cloud not reachable): a table is the
 * JSON array file named after the row class (Apk.json) in the folder that the system property
 * "bmob.data.dir" names. The rows are read off the main thread; the listener gets them on it.
 */
public class BmobQuery<T> {

    public static final String DATA_DIR_PROPERTY = "bmob.data.dir";
    private static final Gson GSON = new Gson();
    private final Map<String, Object> where = new LinkedHashMap<>();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        // The row class is the type argument of the listener's anonymous subclass.
        final Type rowType = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<T> rows = new ArrayList<>();
            BmobException error = null;
            String table = ((Class<?>) rowType).getSimpleName();
            try (Reader reader = new FileReader(new File(System.getProperty(DATA_DIR_PROPERTY), table + ".json"))) {
                for (JsonElement row : GSON.fromJson(reader, JsonArray.class)) {
                    if (matches(row)) {
                        rows.add(GSON.fromJson(row, rowType));
                    }
                }
            } catch (Exception e) {
                error = new BmobException(BmobException.TABLE_UNREADABLE, "table " + table + " can't be read: " + e);
            }
            final List<T> result = error == null ? rows : null;
            final BmobException finalError = error;
            main.post(() -> listener.done(result, finalError));
        }).start();
    }

    private boolean matches(JsonElement row) {
        for (Map.Entry<String, Object> condition : where.entrySet()) {
            if (!GSON.toJsonTree(condition.getValue()).equals(row.getAsJsonObject().get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
