package com.selrabex.imjlib.imjprintsdk.model.dataModel;

import com.selrabex.imjlib.bean.DataEntity;
import com.selrabex.imjlib.common.Clog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Print data as XML: &lt;Data&gt;&lt;Print&gt;&lt;Code&gt;A1&lt;/Code&gt;&lt;Text&gt;x&lt;/Text&gt;&lt;/Print&gt;…&lt;/Data&gt;.
 * Each element below the root is one label, each element inside it one named value. A name that
 * repeats is numbered from its second time on, so several Text give Text, Text2, Text3, which a
 * label template binds one by one. A "Head" element holds column titles, not a label, and is skipped.
 */
public class XmlDataModel extends BaseDataModel {

    @Override
    public List<DataEntity> getData(String data) {
        List<DataEntity> list = new ArrayList<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(data.trim().getBytes(StandardCharsets.UTF_8)));
            NodeList prints = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < prints.getLength(); i++) {
                Node print = prints.item(i);
                if (print.getNodeType() != Node.ELEMENT_NODE || "Head".equals(print.getNodeName())) {
                    continue;
                }
                DataEntity entity = new DataEntity();
                Map<String, Integer> seen = new HashMap<>();
                NodeList cells = print.getChildNodes();
                for (int j = 0; j < cells.getLength(); j++) {
                    Node cell = cells.item(j);
                    if (cell.getNodeType() == Node.ELEMENT_NODE) {
                        String name = cell.getNodeName();
                        int n = seen.merge(name, 1, Integer::sum);
                        entity.addCell(n == 1 ? name : name + n, cell.getTextContent());
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            Clog.e("XML数据解析：" + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Turns JSON print data into the XML above. An array lists the labels; an object is one label,
     * unless it holds "Data" or "Print", which are unwrapped. An array value gives one element per
     * item, e.g. {"Code":"A1","Text":["x","y"]} gives
     * &lt;Data&gt;&lt;Print&gt;&lt;Code&gt;A1&lt;/Code&gt;&lt;Text&gt;x&lt;/Text&gt;&lt;Text&gt;y&lt;/Text&gt;&lt;/Print&gt;&lt;/Data&gt;.
     * Text that is not JSON gives an empty Data element.
     */
    public static String JsonToXml(String json) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>");
        try {
            Object value = new JSONTokener(json).nextValue();
            while (value instanceof JSONObject && (((JSONObject) value).has("Data") || ((JSONObject) value).has("Print"))) {
                JSONObject o = (JSONObject) value;
                value = o.has("Data") ? o.get("Data") : o.get("Print");
            }
            if (value instanceof JSONArray) {
                JSONArray prints = (JSONArray) value;
                for (int i = 0; i < prints.length(); i++) {
                    appendPrint(sb, prints.optJSONObject(i));
                }
            } else if (value instanceof JSONObject) {
                appendPrint(sb, (JSONObject) value);
            }
        } catch (JSONException e) {
            Clog.e("JSON数据转换：" + e.getMessage());
        }
        return sb.append("</Data>").toString();
    }

    private static void appendPrint(StringBuilder sb, JSONObject print) {
        if (print == null) {
            return;
        }
        sb.append("<Print>");
        Iterator<String> keys = print.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = print.opt(key);
            if (value instanceof JSONArray) {
                JSONArray items = (JSONArray) value;
                for (int i = 0; i < items.length(); i++) {
                    appendElement(sb, key, items.opt(i));
                }
            } else {
                appendElement(sb, key, value);
            }
        }
        sb.append("</Print>");
    }

    private static void appendElement(StringBuilder sb, String name, Object value) {
        String text = value == null || value == JSONObject.NULL ? "" : value.toString();
        sb.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }
}
