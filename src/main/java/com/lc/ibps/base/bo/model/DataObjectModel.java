/*
 * Holds one business object's form data as JSON text and reads or writes single values in it
 * through JsonPath. setData strips a one-key {code:{...}} wrapper only when boDef is already set,
 * so the definition must be assigned first; instData2Map adds the wrapper back. toPath turns keys
 * into root paths and drops a leading "code." prefix. get, set, setDataObjects and instData2Map
 * first call init, so blank data becomes "{}". getSubBoDefByPath walks boDef's sub-definitions
 * along the same kind of key.
 */
package com.lc.ibps.base.bo.model;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JsonSmartJsonProvider;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONValue;
import net.minidev.json.parser.JSONParser;
import net.sf.json.JSON;

/**
 * 表单数据对象：主对象数据以去掉外层编码的JSON保存，按 code.attr、attr 或 JsonPath 读写。
 */
public class DataObjectModel {

	/** 写入时缺失的叶子节点自动补上；落不到对象上的键（如子表数组上的字段）不写 */
	private static final Configuration WRITE_CONF = Configuration.defaultConfiguration().addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL, Option.SUPPRESS_EXCEPTIONS);

	/** 读出 json-smart 的 JSONObject / JSONArray，其 toString 即JSON */
	private static final Configuration READ_CONF = Configuration.builder()
			.jsonProvider(new JsonSmartJsonProvider(JSONParser.MODE_PERMISSIVE, JSONValue.defaultReader.DEFAULT)).build();

	private String id;
	private String defId;
	private BoDefPo boDef;
	private String attrName;
	private String formOptions;
	private String saveType;
	private String dataType = DataFormat.JSON.value();
	private Integer version;
	private String tenantId;
	private String curUserId;
	private String optIp;
	private String dataStatus;
	private String operationMode;
	private boolean controlTransferEnabled;
	/**
	 * JSON object text without the definition-code wrapper; it may be null or blank until init or
	 * setData fills it.
	 */
	private String data;

	/**
	 * 初始化，没有数据时置为空对象。
	 */
	public void init() {
		// Null or blank text is replaced so that JsonPath always gets a parseable object.
		if (StringUtil.isBlank(data)) {
			data = "{}";
		}
	}

	/**
	 * 是否没有数据。
	 */
	public boolean isEmpty() {
		// Does not call init, so blank data stays blank; "{}" also counts as empty because its map
		// has no entries.
		return StringUtil.isBlank(data) || JacksonUtil.toMap(data).isEmpty();
	}

	/**
	 * 设置数据，{"定义编码":{..}} 形式的数据去掉外层。
	 */
	public void setData(String data) {
		// Example with code "order": {"order":{"no":1}} becomes {"no":1}, while
		// {"order":{..},"x":1} (two keys) or {"order":5} (not an object) is kept as given.
		if (boDef != null && StringUtil.isNotBlank(data)) {
			Object json = parse(data);
			if (json instanceof Map<?, ?> map && map.size() == 1 && map.get(boDef.getCode()) instanceof Map) {
				data = JsonPath.parse(map.get(boDef.getCode())).jsonString();
			}
		}
		this.data = data;
	}

	public String getData() {
		return data;
	}

	/**
	 * 按键读取值，路径不存在时返回null。
	 */
	public Object get(String key) {
		init();
		try {
			return JsonPath.using(READ_CONF).parse(data).read(toPath(key));
		} catch (PathNotFoundException e) {
			// A missing path and a stored JSON null both give null, so callers cannot tell them
			// apart.
			return null;
		}
	}

	public String getString(String key) {
		Object value = get(key);
		// Objects and arrays print as JSON text, and a number such as 1 becomes "1".
		return value == null ? null : value.toString();
	}

	/**
	 * 按键写入值，缺失的叶子节点自动创建。
	 */
	public void set(String key, Object value) {
		init();
		// Strings that JacksonUtil.isJsonObject accepts are parsed so they nest as objects rather
		// than being stored as quoted text; other strings are written as plain strings.
		if (value instanceof JSON || (value instanceof String s && (JacksonUtil.isJsonObject(s)))) {
			value = parse(value.toString());
		} else if (value instanceof Map || value instanceof Collection) {
			// Maps and collections go through JSON text so the provider receives structures it can
			// serialise.
			value = parse(JacksonUtil.toJsonString(value));
		}
		DocumentContext context = JsonPath.using(WRITE_CONF).parse(data);
		context.set(toPath(key), value);
		// The whole document is reparsed and rewritten on every call.
		data = context.jsonString();
	}

	/**
	 * 把各子对象的数据作为数组写到键下。
	 */
	public void setDataObjects(String key, List<DataObjectModel> dataObjects) {
		List<Object> list = new ArrayList<Object>();
		for (DataObjectModel dataObject : dataObjects) {
			// Side effect: a child with blank data is left holding "{}".
			dataObject.init();
			// Each child is added as a parsed object, so the key ends up holding an array of
			// objects, not of strings.
			list.add(parse(dataObject.getData()));
		}
		set(key, list);
	}

	/**
	 * 实例数据：{定义编码: 数据Map}。
	 */
	public Map<String, Object> instData2Map() {
		init();
		Map<String, Object> map = new HashMap<String, Object>();
		// boDef must be set because its code is dereferenced; with code "order" and data {"no":1}
		// the result is {"order":{"no":1}}.
		map.put(boDef.getCode(), JacksonUtil.toMap(data));
		return map;
	}

	/**
	 * 按 code.sub / sub 形式的键查找子对象定义。
	 */
	public BoDefPo getSubBoDefByPath(String key) {
		BoDefPo def = boDef;
		// Example with code "order": key "order.items[0].detail" becomes "$.items[0].detail", and
		// the segments "items[0]" and "detail" are matched level by level against sub-definition
		// codes.
		for (String code : StringUtil.split(StringUtil.removeStart(toPath(key), "$."), '.')) {
			// An unmatched segment leaves def null and the next segment returns here; an unmatched
			// last segment gives null through orElse.
			if (def == null) {
				return null;
			}
			String subCode = StringUtil.substringBefore(code, "[");
			def = def.getSubDefList().stream().filter(sub -> subCode.equals(sub.getCode())).findFirst().orElse(null);
		}
		return def;
	}

	/**
	 * 键转为JsonPath：去掉开头的定义编码。
	 */
	private String toPath(String key) {
		if (key.startsWith("$")) {
			return key;
		}
		// The dot is required: with code "order", "order.no" and "no" both become "$.no", but
		// "orderNo" becomes "$.orderNo".
		if (boDef != null && key.startsWith(boDef.getCode() + ".")) {
			key = key.substring(boDef.getCode().length() + 1);
		}
		return "$." + key;
	}

	private static Object parse(String json) {
		return Configuration.defaultConfiguration().jsonProvider().parse(json);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	public String getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public boolean isControlTransferEnabled() {
		return controlTransferEnabled;
	}

	public void setControlTransferEnabled(boolean controlTransferEnabled) {
		this.controlTransferEnabled = controlTransferEnabled;
	}
}
