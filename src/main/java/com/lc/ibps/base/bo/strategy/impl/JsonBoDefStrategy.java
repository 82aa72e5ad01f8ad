/*
 * Converts business object definitions between JSON text and BoDefPo trees, and rebuilds their
 * attributes from database table metadata. parse and parseFromDB turn a JSON map into a root
 * definition, its attrs array into BoAttributePo lists and its subBoDefs array into child
 * definitions, recursing for each child; both share setPoAttrs for the common column properties.
 * parseFromDB reads table-style keys (tableName, tableDesc, column code) and converts database
 * column names into attribute codes. load walks the tree the other way, marking the root isMain
 * "Y" and every descendant "N". updateFromTable replaces attribute lists with ones built from
 * Table columns, matching definitions to tables by id.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringDBUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Json格式的业务对象数据生成策略器。
 */
@Service("jsonBoDefStrategy")
public class JsonBoDefStrategy implements BoDefStrategy {
	protected Logger logger = LoggerFactory.getLogger(JsonBoDefStrategy.class);
	/**
	 * JSON key names shared by the parse and load paths, so the keys load writes are the same keys
	 * parse reads back.
	 */
	private static final String STATUS = "status";
	private static final String IS_CREATE_TABLE = "isCreateTable";
	private static final String BOTYPE = "boType";
	private static final String STATE = "state";
	private static final String DSALIAS = "dsAlias";
	private static final String DSNAME = "dsName";
	private static final String TYPEID = "typeId";
	private static final String OPTIONS = "options";
	private static final String FROMATTR = "fromAttr";
	private static final String RELATION = "relation";
	private static final String DATA_FORMAT = "dataFormat";
	private static final String ATTRS = "attrs";
	private static final String SUB_BODEFS = "subBoDefs";
	private static final String VERSION = "version";
	private static final String PK = "pk";
	private static final String FK = "fk";

	/**
	 * json转换成po对象
	 * @param json
	 * @return
	 */
	@Override
	public BoDefPo parse(String json) {
		// A null or empty string yields null instead of an error.
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		// Jackson first turns the text into a Map, which json-lib then wraps, so everything below
		// uses json-lib accessors.
		JSONObject boDefJson = JSONObject.fromObject(JacksonUtil.toMap(json));
		return parseBoDef(boDefJson);
	}

	/**
	 * <pre>
	 * 构建对象.
	 * </pre>
	 *
	 * @param boDefJson
	 * @return
	 */
	private BoDefPo parseBoDef(JSONObject boDefJson) {
		if (JsonUtil.isEmpty(boDefJson)) {
			return null;
		}
		BoDefPo po = new BoDefPo();
		po.setCreateTime(new Date());
		// Status, isCreateTable, boType and state are read with fallback values (ACTIVED, "N",
		// OBJECT, NEW); the remaining keys have no fallback here.
		po.setStatus(JsonUtil.getString(boDefJson, STATUS , BoStatus.ACTIVED.value()));
		po.setIsCreateTable(JsonUtil.getString(boDefJson, IS_CREATE_TABLE , "N"));
		po.setId(JsonUtil.getString(boDefJson, "id"));
		po.setName(JsonUtil.getString(boDefJson, "name"));
		po.setCode(JsonUtil.getString(boDefJson, "code"));
		po.setTblName(JsonUtil.getString(boDefJson, "tblName"));
		po.setDesc(JsonUtil.getString(boDefJson, "desc"));
		po.setBoType(JsonUtil.getString(boDefJson, BOTYPE , BoType.OBJECT.getValue()));
		po.setState(JsonUtil.getString(boDefJson, STATE , BoState.NEW.getValue()));
		po.setDsAlias(JsonUtil.getString(boDefJson, DSALIAS));
		po.setDsName(JsonUtil.getString(boDefJson, DSNAME));
		po.setPk(JsonUtil.getString(boDefJson, PK));
		po.setTypeId(JsonUtil.getString(boDefJson, TYPEID));
		po.setOptions(JsonUtil.getString(boDefJson, OPTIONS));
		po.setFk(JsonUtil.getString(boDefJson, FK));
		po.setFromAttr(JsonUtil.getString(boDefJson, FROMATTR));
		po.setRelation(JsonUtil.getString(boDefJson, RELATION));
		po.setDataFormat(JsonUtil.getString(boDefJson, DATA_FORMAT));

		// Attributes are parsed before children because each child looks up its related attribute
		// in this definition's attribute list.
		if (boDefJson.containsKey(ATTRS)) {
			this.parseBoAttrs(po, boDefJson);
		}

		if (boDefJson.containsKey(SUB_BODEFS)) {
			JSONArray subBoDefsJson = boDefJson.getJSONArray(SUB_BODEFS);
			List<BoDefPo> subDefList = new ArrayList<BoDefPo>();
			for (int i = 0; i < subBoDefsJson.size(); i++) {
				JSONObject json = subBoDefsJson.getJSONObject(i);
				BoDefPo subDef = parseBoDef(json);
				// The child's fromAttr is passed to the parent's getAttr, and the result becomes
				// the child's fkRelAttribute.
				subDef.setFkRelAttribute(po.getAttr(subDef.getFromAttr()));

				subDefList.add(subDef);
			}
			po.setSubDefList(subDefList);
		}

		return po;
	}

	private void parseBoAttrs(BoDefPo po, JSONObject boDefJson) {
		JSONArray attrsJson = boDefJson.getJSONArray(ATTRS);
		List<BoAttributePo> attrList = new ArrayList<BoAttributePo>();
		for (int i = 0; i < attrsJson.size(); i++) {
			JSONObject attrJson = attrsJson.getJSONObject(i);
			BoAttributePo attr = this.parseBoAttr(attrJson);
			if (null != attr) {
				// sn is the position in the JSON array, not in attrList, so it follows the order
				// given in the source JSON.
				attr.setSn(i);
				attrList.add(attr);
			}
		}
		po.setAttrList(attrList);
	}

	private BoAttributePo parseBoAttr(JSONObject columnJson) {
		if (columnJson == null) {
			return null;
		}
		BoAttributePo po = new BoAttributePo();
		// On this path code and fieldName are taken as given, whereas parseBoAttrFromDB derives
		// code from the column name.
		po.setCode(JsonUtil.getString(columnJson, "code"));

		po.setFieldName(JsonUtil.getString(columnJson, "fieldName"));
		this.setPoAttrs(columnJson, po);
		return po;
	}

	/**
	 * 将po对象转换成json
	 * @param po
	 * @return
	 */
	@Override
	public String load(BoDefPo po) {
		// A null definition serializes to an empty string rather than the text "null".
		if (po == null) {
			return "";
		}
		JSONObject jsonObject = getBoDef(po);
		if (jsonObject != null) {
			return jsonObject.toString();
		}

		return "";
	}

	private JSONObject getBoDef(BoDefPo po) {
		return getBoDef(po, "Y");
	}

	private JSONObject getBoDef(BoDefPo po, String isMain) {
		if (po == null) {
			return null;
		}
		JSONObject boDefJson = new JSONObject();
		boDefJson.element("id", po.getId())
		.element("name", po.getName())
		.element("code", po.getCode())
		.element("isMain", isMain)
		.element("tblName", po.getTblName())
		.element("desc", po.getDesc())
		.element(DATA_FORMAT, po.getDataFormat())
		.element(BOTYPE, po.getBoType())
		.element(STATE, po.getState())
		.element(STATUS, po.getStatus())
		.element(IS_CREATE_TABLE, po.getIsCreateTable())
		.element(DSALIAS, po.getDsAlias())
		.element(DSNAME, po.getDsName())
		.element(PK, po.getPk())
		.element(TYPEID, po.getTypeId())
		.element(OPTIONS, po.getOptions())
		.element(FK, po.getFk())
		.element(FROMATTR, po.getFromAttr())
		.element(RELATION, po.getRelation())
		.element(VERSION, po.getVersion());

		// attrs is always written, as an empty array when there are no attributes, so readers can
		// rely on the key.
		JSONArray attrs = getAttrList(po.getAttrList());
		boDefJson.element(ATTRS, attrs);


		//处理子表
		JSONArray subDefs = getSubDefList(po.getSubDefList());
		// getSubDefList returns null for an empty list, so subBoDefs is written only when there is
		// at least one child.
		if(JsonUtil.isNotEmpty(subDefs)) {
			boDefJson.element(SUB_BODEFS, subDefs);
		}

		return boDefJson;
	}


	/**
	 * <pre>
	 * 获取Json形式的属性列表
	 * </pre>
	 *
	 * @param attrList
	 * @return
	 */
	private JSONArray getAttrList(List<BoAttributePo> attrList){
		JSONArray attrs = new JSONArray();
		if(BeanUtils.isEmpty(attrList)){
			return attrs;
		}

		for(BoAttributePo attrPo:attrList){
			JSONObject attr = this.getBoAttribute(attrPo);
			if(attr != null){
				attrs.add(attr);
			}
		}
		return attrs;
	}

	/**
	 * <pre>
	 * 获取属性节点。
	 * </pre>
	 *
	 * @param attrPo
	 * @return
	 */
	private JSONObject getBoAttribute(BoAttributePo attrPo){
		if(attrPo == null){
			return null;
		}
		// json-lib serializes the bean through its readable properties, so each property of
		// BoAttributePo becomes a key.
		return JSONObject.fromObject(attrPo);
	}
	/**
	 * <pre>
	 * 获取子表定义Json对象。
	 * </pre>
	 *
	 * @param subDefList
	 * @return
	 */
	private JSONArray getSubDefList(List<BoDefPo> subDefList){
		if(BeanUtils.isEmpty(subDefList)){
			return null;
		}
		JSONArray subDefs = new JSONArray();
		for(BoDefPo po:subDefList){
			// Children are written with isMain "N", and the recursion passes "N" down to
			// grandchildren as well.
			subDefs.add(this.getBoDef(po, "N"));
		}

		return subDefs;
	}

	@Override
	public DataFormat getDataFormat() {
		// Identifies this strategy as the one handling the JSON data format.
		return DataFormat.JSON;
	}

	/**
	 * <pre>
	 * 综合SQL和业务模型的差别，从JSON文件中解析，主要主键和外键有差异
	 * </pre>
	 *
	 * @param json
	 * @return
	 */
	@Override
	public BoDefPo parseFromDB(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		JSONObject boDefJson = JSONObject.fromObject(JacksonUtil.toMap(json));
		return this.parseBoDefFromDB(boDefJson);
	}

	/**
	 * <pre>
	 * 构建对象.
	 * </pre>
	 *
	 * @param boDefJson
	 * @return
	 */
	private BoDefPo parseBoDefFromDB(JSONObject boDefJson) {
		if (JsonUtil.isEmpty(boDefJson)) {
			return null;
		}
		BoDefPo po = new BoDefPo();
		po.setCreateTime(new Date());
		po.setStatus(JsonUtil.getString(boDefJson, STATUS , BoStatus.ACTIVED.value()));
		po.setIsCreateTable(JsonUtil.getString(boDefJson, IS_CREATE_TABLE , "N"));
		// name and desc both come from tableDesc and code comes from tableName; id and tblName are
		// not read on this path.
		po.setName(JsonUtil.getString(boDefJson, "tableDesc"));
		po.setCode(JsonUtil.getString(boDefJson, "tableName"));
		po.setDesc(JsonUtil.getString(boDefJson, "tableDesc"));
		po.setBoType(JsonUtil.getString(boDefJson, BOTYPE , BoType.OBJECT.getValue()));
		po.setState(JsonUtil.getString(boDefJson, STATE , BoState.NEW.getValue()));
		po.setDsAlias(JsonUtil.getString(boDefJson, DSALIAS));
		po.setDsName(JsonUtil.getString(boDefJson, DSNAME));
		// Database column names are lowercased and then passed to dbFieldToField, the same
		// conversion used for attribute codes, so pk, fk and fromAttr line up with those codes.
		po.setPk(StringDBUtil.dbFieldToField(JsonUtil.getString(boDefJson,PK).toLowerCase()));
		po.setTypeId(JsonUtil.getString(boDefJson, TYPEID));
		po.setOptions(JsonUtil.getString(boDefJson, OPTIONS));
		po.setFk(StringDBUtil.dbFieldToField(JsonUtil.getString(boDefJson, FK).toLowerCase()));
		po.setFromAttr(StringDBUtil.dbFieldToField(JsonUtil.getString(boDefJson, FROMATTR).toLowerCase()));
		po.setRelation(JsonUtil.getString(boDefJson, RELATION));
		// Unlike parseBoDef, a missing dataFormat falls back to JSON here.
		po.setDataFormat(JsonUtil.getString(boDefJson, DATA_FORMAT, DataFormat.JSON.value()));

		if (boDefJson.containsKey(ATTRS)) {
			parseBoAttrsFromDB(po, boDefJson);
		}

		// Unlike parseBoDef, children built here get no fkRelAttribute.
		if (boDefJson.containsKey(SUB_BODEFS)) {
			JSONArray subBoDefsJson = boDefJson.getJSONArray(SUB_BODEFS);
			List<BoDefPo> subDefList = new ArrayList<BoDefPo>();
			for (int i = 0; i < subBoDefsJson.size(); i++) {
				JSONObject json = subBoDefsJson.getJSONObject(i);
				BoDefPo subDef = parseBoDefFromDB(json);
				subDefList.add(subDef);
			}
			po.setSubDefList(subDefList);
		}

		return po;
	}

	private void parseBoAttrsFromDB(BoDefPo po, JSONObject boDefJson) {
		JSONArray attrsJson = boDefJson.getJSONArray(ATTRS);
		List<BoAttributePo> attrList = new ArrayList<BoAttributePo>();
		for (int i = 0; i < attrsJson.size(); i++) {
			JSONObject attrJson = attrsJson.getJSONObject(i);
			BoAttributePo attr = parseBoAttrFromDB(attrJson);
			if (null != attr) {
				// Each attribute receives a fresh id from UniqueIdUtil; the parse path instead
				// leaves id unset and fills sn.
				attr.setId(UniqueIdUtil.getId());
				attrList.add(attr);
			}
		}
		po.setAttrList(attrList);
	}

	private BoAttributePo parseBoAttrFromDB(JSONObject columnJson) {
		if (columnJson == null) {
			return null;
		}
		BoAttributePo po = new BoAttributePo();
		// code is the converted lowercase column name, while fieldName keeps the raw column name.
		po.setCode(StringDBUtil.dbFieldToField(JsonUtil.getString(columnJson, "code").toLowerCase()));
		po.setFieldName(JsonUtil.getString(columnJson, "code"));

		this.setPoAttrs(columnJson, po);


		return po;
	}

	/**
	 *
	 * <pre>
	 * 描述：获取数据-赋值给po的属性
	 * </pre>
	 * @param columnJson
	 * @param po
	 */
	private void setPoAttrs(JSONObject columnJson, BoAttributePo po){
		po.setName(JsonUtil.getString(columnJson, "name"));
		po.setDesc(JsonUtil.getString(columnJson, "desc"));

		po.setDefValue(JsonUtil.getString(columnJson, "defValue"));
		//统一为base
		po.setType("base");

		String dataType = JsonUtil.getString(columnJson, "dataType");
		po.setDataType(dataType);

		// timestamp, datetime and time all collapse to "date"; the local dataType keeps the raw
		// value for the checks below.
		if("timestamp".equals(dataType) || "datetime".equals(dataType) || "time".equals(dataType)){
			po.setDataType("date");
		}

		int attrLength = JsonUtil.getInt(columnJson, "attrLength");
		int precision =  JsonUtil.getInt(columnJson, "precision");

		// varchar with a length of zero or less gets 200; number gets length 18 and negative
		// precision becomes 0, so number with attrLength 0 and precision -1 ends as 18 and 0. For
		// other types length and precision are left unset.
		if("varchar".equals(dataType)){
			if(attrLength <= 0){
				attrLength = 200;
			}
			po.setAttrLength(attrLength);
		}
		else if("number".equals(dataType)){
			if(attrLength <= 0){
				attrLength = 18;
			}
			po.setAttrLength(attrLength);
			if(precision < 0){
				precision = 0;
			}
			po.setPrecision(precision);
		}
		po.setFormat(JsonUtil.getString(columnJson, "format"));
		// isNull falls back to "Y" and isIndex to "N".
		po.setIsNull(JsonUtil.getString(columnJson, "isNull", "Y"));
		po.setIsIndex(JsonUtil.getString(columnJson, "isIndex", "N"));
	}

	/**
	 * <pre>
	 * 更新业务定义中的信息
	 * </pre>
	 */
	@Override
	public void updateFromTable(BoDefPo po, Map<String, Table> tableMap) {
		// With an empty definition or an empty table map nothing is changed.
		if(BeanUtils.isEmpty(po) || BeanUtils.isEmpty(tableMap)){
			return;
		}

		// tableMap is keyed by definition id; an unmatched definition keeps its attributes, and
		// its children are not visited even when they have tables.
		if (tableMap.containsKey(po.getId())) {
			Table table = tableMap.get(po.getId());
			// The column list fully replaces the attribute list, so properties not taken from
			// columns, such as format, defValue and isIndex, are lost.
			List<Column> cols = table.getColumnList();
			//根据表字段重建属性
			parseBoAttrsFromTable(po, cols);
			// Each child is matched against the same map independently by its own id.
			if (BeanUtils.isNotEmpty(po.getSubDefList())) {
				List<BoDefPo> subDefs = po.getSubDefList();
				for (BoDefPo subDef : subDefs) {
					updateFromTable(subDef, tableMap);
				}
			}
		}
	}

	/**
	 * <pre>
	 * 描述：来源与表结构
	 * </pre>
	 * @param po
	 * @param cols
	 */
	private void parseBoAttrsFromTable(BoDefPo po, List<Column> cols) {
		List<BoAttributePo> attrList = new ArrayList<BoAttributePo>();
		for (int i = 0; i < cols.size(); i++) {
			BoAttributePo attr = parseBoAttrFromTable(cols.get(i));
			if (null != attr) {
				// New ids are generated on every rebuild, so attribute ids change with each
				// refresh.
				attr.setId(UniqueIdUtil.getId());
				attrList.add(attr);
			}
		}
		po.setAttrList(attrList);
	}

	/**
	 * <pre>
	 * 描述：来源与表结构
	 * </pre>
	 * @param col
	 * @return
	 */
	private BoAttributePo parseBoAttrFromTable(Column col) {
		if (col == null) {
			return null;
		}
		BoAttributePo po = new BoAttributePo();
		// Same lowercase-then-dbFieldToField conversion as parseBoAttrFromDB, so codes agree
		// between the two sources.
		po.setCode(StringDBUtil.dbFieldToField(col.getName().toLowerCase()));//boAttrName
		po.setFieldName(col.getName());
		po.setName(col.getComment());//boAttrDesc
		po.setDesc(col.getComment());

		// 统一为base
		po.setType("base");
		//数据类型
		String dataType = col.getColumnType();
		// The column type is stored raw; unlike setPoAttrs, time types are not collapsed to
		// "date".
		po.setDataType(dataType);
		//长度
		int attrLength = col.getIntLen().intValue() > 0 ? col.getIntLen().intValue() : col.getCharLen().intValue();	//boAttrLen
		//精度
		int precision = col.getDecimalLen().intValue();
		// Length prefers intLen when positive, else charLen: intLen 0 and charLen 64 gives 64; a
		// varchar with both 0 then falls back to 200.
		if ("varchar".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 200;
			}
			po.setAttrLength(attrLength);
		} else if ("number".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 18;
			}
			po.setAttrLength(attrLength);
			if (precision < 0) {
				precision = 0;
			}
			po.setPrecision(precision);// boAttrPrc
		}
		// isNull is copied from the column as is, with no "Y" fallback.
		po.setIsNull(col.getIsNull());
		return po;
	}
}
