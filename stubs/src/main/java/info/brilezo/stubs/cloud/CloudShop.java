package info.brilezo.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in (cloud server): the one shop the stand-in cloud holds, read from its JSON data file
 * (stubs/cloud/shop.json). Rows live in lists named by the keys the program's download handlers
 * read ("productList", "tableList" …); uploads and member changes are kept in the same lists in
 * memory while the stand-in runs.
 */
public class CloudShop {

    private final JSONObject root;
    private final JSONObject data;
    // ids the cloud hands out itself (trades, wallet records, new members …)
    private long nextId = 8800000000000000001L;

    public CloudShop(Path file) throws IOException {
        root = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        data = root.getJSONObject("data");
    }

    public String getString(String key) {
        return root.getString(key);
    }

    public JSONObject getObject(String key) {
        return root.getJSONObject(key);
    }

    public synchronized JSONArray list(String key) {
        JSONArray list = data.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            data.put(key, list);
        }
        return list;
    }

    /** rows of a list that pass the filter, in id order */
    public synchronized List<JSONObject> rows(String key, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < list(key).size(); i++) {
            JSONObject row = list(key).getJSONObject(i);
            if (filter.test(row))
                rows.add(row);
        }
        rows.sort(Comparator.comparingLong(row -> row.getLongValue("id")));
        return rows;
    }

    public synchronized JSONObject find(String key, long id) {
        List<JSONObject> rows = rows(key, row -> row.getLongValue("id") == id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** replaces the row with the same id, or adds it */
    public synchronized void upsert(String key, JSONObject row) {
        JSONArray list = list(key);
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getLongValue("id") == row.getLongValue("id")) {
                list.set(i, row);
                return;
            }
        }
        list.add(row);
    }

    public synchronized long newId() {
        return nextId++;
    }

    public static BigDecimal amount(JSONObject row, String key) {
        BigDecimal value = row.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }
}
