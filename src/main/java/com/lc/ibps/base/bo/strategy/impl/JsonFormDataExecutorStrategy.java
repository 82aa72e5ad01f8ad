/*
 * Post-processes submitted form data against the form's JSON definition: empty auto-number fields
 * are filled and custom-format dates are converted to the default format. The return value is the
 * identity of each auto number generated. execute walks the top-level "fields" of the form options
 * and sends date and auto-number fields to formatFormData, table fields to subFormatFormData and
 * layout containers to layoutFormatFormData, which recurses through their columns with the same
 * dispatch. Main-table values are read and written through the DataObjectModel by "code.name"
 * keys. Sub-table rows are edited either as JSON objects written back whole, or through JsonPath
 * on the raw data string. The list passed down is shared by every helper and collects identities
 * in the order they are generated.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.strategy.AbstractFormDataExecutorStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *
 * <pre>
 * 描述：使用json查询创建表单数据执行器策略类
 * </pre>
 */
@Service
public class JsonFormDataExecutorStrategy extends AbstractFormDataExecutorStrategy {
	private static final  Logger logger = LoggerFactory.getLogger(JsonFormDataExecutorStrategy.class);
	/**
	 * Returns true only when the options have an "attrs" object whose "conflict" value equals "Y"
	 * ignoring case; empty options, missing attrs or any other value give false.
	 */
	@Override
	public boolean isOpenConflict(String formOptions) {
		if(JsonUtil.isEmpty(formOptions)) return false;
		// Options are parsed to a Map with Jackson and then wrapped as a net.sf.json object so the
		// JsonUtil getters can read them.
		JSONObject jsonObject =  JSONObject.fromObject(JacksonUtil.toMap(formOptions));
		JSONObject attrs =JsonUtil.getJSONobject(jsonObject,"attrs");
		if(JsonUtil.isEmpty(attrs)) return false;
		String conflict = JsonUtil.getString(attrs, "conflict");
		if(StringUtil.isNotBlank(conflict) && "Y".equalsIgnoreCase(conflict)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the boolean "es_sync_online_enable" from "attrs", defaulting to false. Text that is
	 * not a JSON object returns false before any parsing is attempted.
	 */
	@Override
	public boolean isOpenEsSyncOnline(String formOptions) {
		if(JsonUtil.isEmpty(formOptions) || !JsonUtil.isJsonObject(formOptions)) return false;
		if(JsonUtil.isEmpty(formOptions)) return false;
		JSONObject jsonObject =  JSONObject.fromObject(JacksonUtil.toMap(formOptions));
		JSONObject attrs =JsonUtil.getJSONobject(jsonObject,"attrs");
		if(JsonUtil.isEmpty(attrs)) return false;
		return JsonUtil.getBoolean(attrs, "es_sync_online_enable", false);
	}

	/**
	 * The data object is updated in place; the returned list holds one identity per auto number
	 * generated during that update.
	 */
	@Override
	public List<String> execute(DataObjectModel dataObject) {
		return formatFormDataByJson(dataObject);
	}

	private List<String> formatFormDataByJson(DataObjectModel dataObject){
		String options = dataObject.getFormOptions();
		List<String> list =new ArrayList<String>();
		// Missing or non-object options return an empty list before the business-object check, so
		// such forms never raise the missing-data error.
		if(JsonUtil.isEmpty(options) || !JsonUtil.isJsonObject(options)) return list;
		//判断业务对象数据是否是空信息
		if(BeanUtils.isEmpty(dataObject.getBoDef())){
			// With valid options but no business-object definition there is no code to build data
			// keys from, so processing stops with an error.
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_LOST.getCode(),StateEnum.ERROR_FORM_BO_DATA_LOST.getText());
		}

		//实体选项数据解析
		Map<String, Object> formOptonsMap = JacksonUtil.toMap(options);
		JSONObject formOptons = JSONObject.fromObject(formOptonsMap);

		JSONArray fields = JsonUtil.getJSONArray(formOptons, "fields");
		if(JsonUtil.isEmpty(fields)) return list;

		// The business-object code prefixes every data key: code "leaveDay" and field name
		// "reason" give key "leaveDay.reason".
		String code = dataObject.getBoDef().getCode();
		Iterator<JSONObject> item = fields.iterator();
		while(item.hasNext()){
			JSONObject json = item.next();
			String name = JsonUtil.getString(json,"name");
			String fieldType = JsonUtil.getString(json,"field_type");
			JSONObject fieldOptions = JsonUtil.getJSONobject(json,"field_options");
			// Fields without field_options are skipped whatever their type, including tables and
			// layout containers.
			if(JsonUtil.isEmpty(fieldOptions)){
				continue;
			}
			//默认取names 字段前缀是表名.字段名
			String key =code+"."+name;
			//自动编号码处理
			if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)
					||FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)
			){
				formatFormData(dataObject,fieldType,fieldOptions,key,list);
				continue;
			}
			// A blank parentKey means the sub-table sits directly in the main data; otherwise it
			// sits under data[parentKey].
			if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)){
				//子表支持多组格式化 多组子表，对独立表单进行支持。分组多级嵌套，子表格式化
				String parentKey= JsonUtil.getString(fieldOptions,"parentKey");
				//组。主子表场景
				subFormatFormData(dataObject,fieldOptions,code,parentKey,name,list);
				continue;
			}
			// Layout containers hold no value themselves, so only their nested columns are walked,
			// starting with no parentKey; any other field type is left untouched.
			if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)
					||FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)
					||FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)
					||FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType)
					||FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType)
					||FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)) {
				// 支持多级子表、分组(信息组、模板属性标记)、独立表单
				layoutFormatFormData(dataObject,fieldOptions,code,null,list);
			}
		}
		return list;
	}


	/**
	 * 处理表单自动编码码和日期字段.
	 * @param dataObject
	 * @param fieldType
	 * @param fieldOptions
	 * @param key
	 * @param list
	 */
	private void formatFormData(DataObjectModel dataObject,String fieldType,JSONObject fieldOptions,String key,List<String> list){
		// Only the auto-number branch can add entries to the list.
		if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)){
			setAutoNumber(dataObject,fieldOptions,key,list);
		}else if(FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)){
			setDatePicker(dataObject,fieldOptions,key);
		}
	}

	/**
	 * Takes the row-by-row JsonPath route when the key has more than two dot segments (for example
	 * "leaveDay.sub_list.start_date") and the value at the path minus its last segment is a JSON
	 * array. Otherwise the key is formatted as a single value.
	 */
	private void setDatePicker(DataObjectModel dataObject,JSONObject fieldOptions,String key){
		//判断字段是否是子表字段:通过key判断

		if(key.split("\\.").length>2){
			String path = handlerPath(key);
			int lastIndex=path.lastIndexOf(".");
			String subTablePath=path.substring(0,lastIndex);
			Object val = dataObject.get(subTablePath);
			if(BeanUtils.isNotEmpty(val) && JsonUtil.isJsonArray(val.toString())){
				String keyName=path.substring(lastIndex+1);
				String data=dataObject.getData();
				// items is used only for its size, which gives the row indexes [0], [1], … to
				// visit.
				List<Object> items=JsonPath.parse(data).read(subTablePath+"[*]");
				// Writes go through a context that suppresses exceptions and sets a missing leaf
				// to null, so setting a column absent from a row does not throw.
				Configuration conf = Configuration.defaultConfiguration()
						.addOptions(Option.SUPPRESS_EXCEPTIONS)//忽略异常
						.addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL)//如果路径的最后一位不存在 回填
						;
				Filter filternull=null;
				DocumentContext  context =JsonPath.using(conf).parse(data);
				String datefmtType=JsonUtil.getString(fieldOptions,"datefmt_type");//格式化类型
				String value="";
				// Only the "custom" type converts values; any other type leaves the rows unchanged
				// before the data is re-serialized from the context.
				if("custom".equalsIgnoreCase(datefmtType)){
					String datefmt =JsonUtil.getString(fieldOptions,"datefmt");//格式化
					for(int i=0;i<items.size();i++){
						// With subTablePath "$.leaveDay.list", keyName "start_date" and i = 1,
						// this builds "$.leaveDay.list[1].start_date".
						StringBuilder tmpPath = new StringBuilder(subTablePath).append("[").append(i).append("]").append(".").append(keyName);
						value =JsonPath.parse(data).read(tmpPath.toString());
						try {
							Date date = DateFormatUtil.parse(value.toString(), datefmt);
							value =DateFormatUtil.format(date);
						} catch (ParseException e) {
							// On a parse failure the error is logged and the unparsed text is
							// written back as it was.
							logger.error(e.getMessage(),e);
						}
						dataObject.set(key,value);//流程数据中更新
						context.set(tmpPath.toString(), value, filternull);//子表回填value
					}
				}
				// The edited context replaces the whole data string, so the new row values
				// persist.
				dataObject.setData(context.jsonString());
			}else{
				formatDateByKey(dataObject,fieldOptions,key);
			}
		}else{
			// 主表
			formatDateByKey(dataObject,fieldOptions,key);
		}
	}

	/**
	 * 日期处理方法
	 * @param dataObject
	 * @param fieldOptions
	 * @param key
	 */
	private void formatDateByKey(DataObjectModel dataObject,JSONObject fieldOptions,String key){
		// Empty values are left as they are and no date is produced.
		Object value = dataObject.get(key);
		if(BeanUtils.isEmpty(value)){
			return;
		}
		String datefmtType=JsonUtil.getString(fieldOptions,"datefmt_type");//格式化类型
		// A custom value is parsed with the field's datefmt pattern and re-formatted with
		// DateFormatUtil's default pattern; any other format type leaves the value untouched.
		if("custom".equalsIgnoreCase(datefmtType)){
			String datefmt =JsonUtil.getString(fieldOptions,"datefmt");//格式化
			try {
				Date date = DateFormatUtil.parse(value.toString(), datefmt);
				value =DateFormatUtil.format(date);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
			dataObject.set(key,value);//流程数据中更新
		}
	}

	/**
	 * 如果数据是空，生成自动编号.
	 * 子表字段通过JsonPath逐行回填，例如：
	 * $.leaveDay.gridform_kyjox_day_list[0].start_date
	 * $.leaveDay.gridform_kyjox_sub_list[0].gridform_kyjox_2
	 * $.leaveDay.gridform_kyjox_temp_list2[0].gridform_kyjox_28_list[0].gridform_kyjox_28s_2
	 * @param dataObject
	 * @param fieldOptions
	 * @param key
	 * @param list
	 */
	private void setAutoNumber(DataObjectModel dataObject,JSONObject fieldOptions,String key,List<String> list) {
		// When "init" is true, this method generates and records nothing.
		boolean init = JsonUtil.getBoolean(fieldOptions,"init");
		if(init) {
			return;
		}
		Object value = dataObject.get(key);
		// A value already present is kept, so submitting the same data again does not renumber it.
		if(BeanUtils.isNotEmpty(value)) {
			return;
		}
		String identity =JsonUtil.getString(fieldOptions,"identity");
		//判断字段是否是子表字段:通过key判断.
		if(key.split("\\.").length>2){
			String path = handlerPath(key);
			int lastIndex=path.lastIndexOf(".");
			String subTablePath=path.substring(0,lastIndex);
			Object val = dataObject.get(subTablePath);
			if(BeanUtils.isNotEmpty(val) && JsonUtil.isJsonArray(val.toString())){
				String keyName=path.substring(lastIndex+1);
				String data=dataObject.getData();
				// The row count comes from the parsed data; each row index is then addressed with
				// an explicit path.
				List<Object> items=JsonPath.parse(data).read(subTablePath+"[*]");
				Configuration conf = Configuration.defaultConfiguration()
						.addOptions(Option.SUPPRESS_EXCEPTIONS)//忽略异常
						.addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL)//如果路径的最后一位不存在 回填
						;
				Filter filternull=null;
				DocumentContext  context =JsonPath.using(conf).parse(data);
				// Each row gets its own freshly generated number, written to that row's column
				// through the context.
				for(int i=0;i<items.size();i++) {
					// The identity is added once per generated number, so the list size equals the
					// number of values produced.
					list.add(identity);
					value = genAutoNumber(identity);
					StringBuilder tmpPath = new StringBuilder(subTablePath).append("[").append(i).append("]").append(".").append(keyName);
					context.set(tmpPath.toString(), value, filternull);//子表回填value
				}

				// Replacing the data string is what makes the numbers written to the rows visible
				// in the data object.
				dataObject.setData(context.jsonString());
			}else {
				// Keys with more than two segments whose parent is not an array are numbered as a
				// single value, the same way as main-table fields.
				list.add(identity);
				value = genAutoNumber(identity);
				dataObject.set(key,value);//流程数据中更新
			}
		}else {
			// 主表
			list.add(identity);
			value = genAutoNumber(identity);
			dataObject.set(key,value);//流程数据中更新
		}
	}


	/**
	 * 组。主子表场景
	 * @param dataObject:表单数据json.
	 * @param options:表单组定义列表json.
	 * @param parentKey:外部表单定义列表的key
	 */
	private void layoutFormatFormData(DataObjectModel dataObject,JSONObject options,String code,String parentKey,List<String> list){
		// The "columns" array is expected to be present; a column with no fields is skipped and
		// the rest are dispatched like top-level fields.
		JSONArray columns = JsonUtil.getJSONArray(options,"columns");
		for(int i=0;i<columns.size();i++){
			JSONObject column = (JSONObject) columns.get(i);
			JSONArray fields = JsonUtil.getJSONArray(column,"fields");
			if(JsonUtil.isEmpty(fields)) continue;
			for (int j = 0; j < fields.size(); j++) {
				JSONObject field = (JSONObject) fields.get(j);
				String name = JsonUtil.getString(field,"name");
				String fieldType = JsonUtil.getString(field,"field_type");
				// Fields inside a layout keep the same code prefix, so a field in a grid maps to
				// the same key as a top-level field with that name.
				String key =code+"."+name;
				JSONObject fieldOptions = JsonUtil.getJSONobject(field,"field_options");
				if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)
						||FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)
				){
					formatFormData(dataObject,fieldType,fieldOptions,key,list);
					continue;
				}

				// A nested table reads its own parentKey, and that value replaces the one passed
				// in for the rest of this loop.
				if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)){
					//子表支持多组格式化 多组子表，对独立表单进行支持。分组多级嵌套，子表格式化
					parentKey= JsonUtil.getString(fieldOptions,"parentKey");
					//组。主子表场景
					subFormatFormData(dataObject,fieldOptions,code,parentKey,name,list);

				}else if( FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)
						||FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)
						||FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)
						||FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType)
						||FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType)
						||FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)){
					//信息组、多标签页、步骤、折叠面板、面板、卡片
					layoutFormatFormData(dataObject,fieldOptions,code,parentKey,list);
				}
			}
		}

	}

	/**
	 * 子表处理
	 * @param dataObject:表单数据json.
	 * @param sub:表单组定义列表json.
	 * @param parentKey:外部表单定义列表的key
	 */
	private void subFormatFormData(DataObjectModel dataObject,JSONObject sub,String code,String parentKey,String name,List<String> list){
		// The full form data is parsed here to find where the sub-table rows live.
		JSONArray columns = JsonUtil.getJSONArray(sub,"columns");
		String subCode=code+"."+name;
		JSONObject data = JSONObject.fromObject(JacksonUtil.toMap(dataObject.getData()));
		// isSub is true when parentKey is blank, and then the rows are looked up at data[name].
		boolean isSub = StringUtil.isEmpty(parentKey);
		Object tmpData = null;
		if(!isSub) {
			tmpData = data.get(parentKey);
		}

		// 主子表
		if(isSub && data.containsKey(name)) {
			// Rows are processed only if the data actually contains the table name; otherwise
			// nothing happens.
			subFormatFormData(dataObject, code, parentKey, name, list, columns, subCode, data);
		}else if(!isSub && !Objects.isNull(tmpData)) {
			// With code "leaveDay", parentKey "group" and name "items", an object parent gives
			// data key "leaveDay.group.items".
			JSONObject subdataObj = tmpData instanceof JSONObject ? (JSONObject) tmpData : null;
			if(!Objects.isNull(subdataObj)) {
				String subCode0=code+"."+parentKey+"."+name;
				subFormatFormData(dataObject, code, parentKey, name, list, columns, subCode0, subdataObj);
			}

			// An array parent gives one key per element, for example "leaveDay.group[0].items" and
			// "leaveDay.group[1].items".
			JSONArray subdatas = tmpData instanceof JSONArray ? (JSONArray) tmpData : null;
			if(!Objects.isNull(subdatas)) {
				int sz = subdatas.size();
				for(int i=0; i<sz; i++) {
					String subCode0=code+"."+parentKey+"["+i+"]."+name;
					// Each element of the parent array is read as a JSON object holding that
					// element's rows.
					JSONObject subdata = subdatas.getJSONObject(i);
					subFormatFormData(dataObject, code, parentKey, name, list, columns, subCode0, subdata);
				}

			}
		}
	}

	/**
	 * 子表处理
	 * @param dataObject
	 * @param code
	 * @param parentKey
	 * @param name
	 * @param list
	 * @param columns
	 * @param subCode
	 * @param data
	 */
	private void subFormatFormData(DataObjectModel dataObject, String code, String parentKey, String name,
								   List<String> list, JSONArray columns, String subCode, JSONObject data) {
		// At most one of these is set, depending on whether the value under name is an array of
		// rows or a single row object.
		JSONArray subdatas = null;
		JSONObject subdataObj = null;
		// 判断子表数据的类型是 JSONArray 还是 JSONObject
		if(JsonUtil.isJsonArray(data.getString(name))){
			subdatas = JsonUtil.getJSONArray(data, name);
		}else {
			subdataObj = JsonUtil.getJSONobject(data, name);
		}

		// Each column definition is applied to every row before the next column is handled.
		Iterator<JSONObject> subitem = columns.iterator();
		while(subitem.hasNext()){
			JSONObject subJson = subitem.next();
			String subName = JsonUtil.getString(subJson, "name");
			String subFieldType = JsonUtil.getString(subJson, "field_type");
			JSONObject subFieldOptions = JsonUtil.getJSONobject(subJson, "field_options");
			if(JsonUtil.isEmpty(subFieldOptions)) continue;
			if(FieldType.DATE_PICKER.key().equalsIgnoreCase(subFieldType)) {
				if(subdatas != null) {
					Iterator<JSONObject> subdata = subdatas.iterator();
					while(subdata.hasNext()) {
						JSONObject subDataJson = subdata.next();
						jsonFormatData(subDataJson,subFieldOptions,subName);
					}
				}else if(subdataObj != null) {
					jsonFormatData(subdataObj, subFieldOptions, subName);
				}
				// After each date column, the edited rows are written back under subCode so the
				// DataObjectModel sees the change.
				updateDataObject(dataObject, subCode, subdatas, subdataObj);
			}else if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(subFieldType)) {
				if(subdatas != null) {
					Iterator<JSONObject> subdata = subdatas.iterator();
					while(subdata.hasNext()) {
						JSONObject subDataJson = subdata.next();
						jsonFormatDataForAutoNumber(subDataJson,subFieldOptions,subName,list);
					}
				}else if(subdataObj != null) {
					jsonFormatDataForAutoNumber(subdataObj, subFieldOptions, subName, list);
				}
				updateDataObject(dataObject, subCode, subdatas, subdataObj);
			}else if( FieldTypeNonInput.GRID.key().equalsIgnoreCase(subFieldType)
					||FieldTypeNonInput.TABS.key().equalsIgnoreCase(subFieldType)
					||FieldTypeNonInput.STEPS.key().equalsIgnoreCase(subFieldType)
					||FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(subFieldType)
					||FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(subFieldType)
					||FieldTypeNonInput.CARD.key().equalsIgnoreCase(subFieldType)){
				//信息组、多标签页、步骤、折叠面板、面板、卡片：字段按子表行处理
				layoutFormatFormData(dataObject,subFieldOptions,subCode,parentKey,list);
				//布局已更新子表data，重新读取，后面的字段在其上更新
				if(subdatas != null) {
					// The layout call writes through the data object using subCode as its prefix,
					// so the local rows are reloaded from subCode. Without the reload, later
					// columns would write back stale rows over those changes.
					subdatas = JSONArray.fromObject(dataObject.getString(subCode));
				}else if(subdataObj != null) {
					subdataObj = JSONObject.fromObject(dataObject.getString(subCode));
				}
			}
		}
	}

	/**
	 * Array rows are stored as a JSONArray, while a single row is stored as its JSON string.
	 */
	private void updateDataObject(DataObjectModel dataObject, String subCode, JSONArray subdatas,
								  JSONObject subdataObj) {
		if(subdatas != null) {
			dataObject.set(subCode, subdatas);//流程数据中更新
		}

		if(subdataObj != null) {
			dataObject.set(subCode, subdataObj.toString());//流程数据中更新
		}
	}

	/**
	 * Formats one cell on the row object in place. Empty cells and non-custom formats are left as
	 * they are, and parse failures keep the original text.
	 */
	private void jsonFormatData(JSONObject subDataJson,JSONObject subFieldOptions,String subName){
		String value= JsonUtil.getString(subDataJson,subName);
		if(StringUtil.isNotEmpty(value)) {
			String datefmtType=JsonUtil.getString(subFieldOptions,"datefmt_type");//格式化类型
			if("custom".equalsIgnoreCase(datefmtType)){
				String datefmt =JsonUtil.getString(subFieldOptions,"datefmt");//格式化
				try {
					Date date = DateFormatUtil.parse(value, datefmt);
					value =DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(),e);
				}
				// element replaces the cell on the shared row object, which updateDataObject later
				// writes back.
				subDataJson.element(subName, value);//流程数据中更新
			}
		}
	}
	/**
	 * Row-level counterpart of setAutoNumber: it returns early when "init" is true or the cell
	 * already has a value; otherwise it records the identity and fills the cell.
	 */
	private void jsonFormatDataForAutoNumber(JSONObject subDataJson, JSONObject subFieldOptions, String subName,
											 List<String> list) {
		boolean init = JsonUtil.getBoolean(subFieldOptions,"init");
		if(init) {
			return;
		}
		String value =JsonUtil.getString(subDataJson,subName);
		if(BeanUtils.isNotEmpty(value)) {
			return;
		}

		String identity =JsonUtil.getString(subFieldOptions,"identity");
		// The identity is recorded before the number is generated, one entry per filled cell.
		list.add(identity);
		value = genAutoNumber(identity);
		subDataJson.element(subName, value);
	}
}
