/* Stand-in for the host platform's class of this name. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

/** Reads entity metadata from metadata/&lt;name&gt;.json on the class path. */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> METADATA = new ConcurrentHashMap<>();

    /** The metadata of that name, read once; null when there is none. */
    public static JSONObject readMetadata(String name) {
        return METADATA.computeIfAbsent(name, EntityMetadataCache::read);
    }

    private static JSONObject read(String name) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return JSON.parseObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            JSONObject meta = readMetadata(name);
            if (meta == null) {
                throw new IllegalArgumentException("no metadata of entity " + name);
            }
            type = new MainEntityType(meta.getString("name"), meta.getString("alias"));
            type.addProperty(named("id", "string".equals(meta.getString("pkType")) ? new TextProp() : new LongProp()));
            addProperties(type, meta.getJSONArray("properties"));
            TYPES.put(name, type);
        }
        return type;
    }

    private static DynamicProperty named(String name, DynamicProperty prop) {
        prop.setName(name);
        return prop;
    }

    private static void addProperties(DynamicObjectType type, JSONArray props) {
        for (int i = 0; props != null && i < props.size(); i++) {
            JSONObject json = props.getJSONObject(i);
            DynamicProperty prop;
            try {
                prop = (DynamicProperty) json.toJavaObject(Class.forName(json.getString("type")));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("unknown property type " + json.getString("type"), e);
            }
            if (prop instanceof EntryProp) {
                DynamicObjectType itemType = new DynamicObjectType(prop.getName());
                addProperties(itemType, json.getJSONArray("properties"));
                ((EntryProp) prop).setItemType(itemType);
            }
            type.addProperty(prop);
        }
    }

    public static Operations getDataEntityOperations(String name) {
        return new Operations(operationsOf(name));
    }

    /** The operation's key and name, or null when the entity has no such operation. */
    public static Map<String, Object> getDataEntityOperate(String name, String operationKey) {
        String opName = operationsOf(name).get(operationKey);
        if (opName == null) {
            return null;
        }
        Map<String, Object> operate = new HashMap<>();
        operate.put("key", operationKey);
        operate.put("name", opName);
        return operate;
    }

    private static Map<String, String> operationsOf(String name) {
        JSONObject meta = readMetadata(name);
        Map<String, String> operations = new LinkedHashMap<>();
        if (meta != null && meta.getJSONObject("operations") != null) {
            meta.getJSONObject("operations").forEach((key, value) -> operations.put(key, String.valueOf(value)));
        }
        return operations;
    }
}
