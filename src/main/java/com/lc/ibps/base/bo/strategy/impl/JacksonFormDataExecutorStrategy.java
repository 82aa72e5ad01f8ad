/*
 * Normalises date and time values and fills empty auto-number fields in a data object's JSON data,
 * driven by the field definitions in its form options JSON. execute starts at the top-level
 * fields. Date and auto-number fields are handled by key. Sub-table fields go through
 * subFormatFormDataByMap, which works on row maps. Layout containers recurse through
 * layoutFormatFormDataByMap. The DataObjectModel is shared mutable state: every step writes back
 * through set or setData, so later steps see earlier changes. The returned list holds one identity
 * entry per auto-number value generated. isOpenConflict and isOpenEsSyncOnline only read boolean
 * flags under the options' attrs object.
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
import com.lc.ibps.base.core.util.ConvertUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Jackson解析Json data 策略
 */
@Service
public class JacksonFormDataExecutorStrategy extends AbstractFormDataExecutorStrategy {

	private static final Logger logger = LoggerFactory.getLogger(JacksonFormDataExecutorStrategy.class);

	/**
	 * Returns false when the options are blank, are not a JSON object, or have no attrs; otherwise
	 * reads attrs.conflict, treating a missing flag as false.
	 */
	@Override
	public boolean isOpenConflict(String formOptions) {
		if(JacksonUtil.isEmpty(formOptions) || !JacksonUtil.isJsonObject(formOptions)){
			return false;
		}
		Map<String, Object> formOptionsMap =JacksonUtil.toMap(formOptions);
		Object attrs= formOptionsMap.get("attrs");
		if(BeanUtils.isEmpty(attrs)){
			return false;
		}
		Map<String, Object> attrsMap = ConvertUtil.convertToMap(attrs);
		return MapUtil.getBoolean(attrsMap, "conflict", false);
	}

	/**
	 * Same guard chain as isOpenConflict, but reads attrs.es_sync_online_enable and defaults to
	 * false.
	 */
	@Override
	public boolean isOpenEsSyncOnline(String formOptions) {
		if(JacksonUtil.isEmpty(formOptions) || !JacksonUtil.isJsonObject(formOptions)){
			return false;
		}
		Map<String, Object> formOptionsMap =JacksonUtil.toMap(formOptions);
		Object attrs= formOptionsMap.get("attrs");
		if(BeanUtils.isEmpty(attrs)){
			return false;
		}
		Map<String, Object> attrsMap = ConvertUtil.convertToMap(attrs);
		return MapUtil.getBoolean(attrsMap, "es_sync_online_enable", false);
	}

	/**
	 * The returned list collects the identity of every auto-number generated while the data
	 * object's data is rewritten in place.
	 */
	@Override
	public List<String> execute(DataObjectModel dataObject) {
		return formatFormDataByMap(dataObject);
	}
	
	/**
	 * 按Map解析
	 * @param dataObject
	 * @return
	 */
	private List<String> formatFormDataByMap(DataObjectModel dataObject) {
		// Blank or non-object options give an empty list before the business object definition is
		// checked, so the exception below only fires for real form options.
		String options=dataObject.getFormOptions();
		List<String> list=new ArrayList<String>();
		if(JacksonUtil.isEmpty(options) || !JacksonUtil.isJsonObject(options)){
			return list;
		}
		if(BeanUtils.isEmpty(dataObject.getBoDef())){
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_LOST.getCode(), 
					StateEnum.ERROR_FORM_BO_DATA_LOST.getText());
		}
		Map<String, Object> formOptonsMap = JacksonUtil.toMap(options);
		//解析字段
		List<Map> fields = ConvertUtil.convertToMapList(formOptonsMap.get("fields"));
		if(BeanUtils.isEmpty(fields)){
			return list;
		}
		// The definition code prefixes every key, e.g. code "order" and field "date" give key
		// "order.date", which has two segments and so takes the single-value path in the setters.
		String code=dataObject.getBoDef().getCode();
		for(Map<String, Object> field:fields){
			String name=(String)field.get("name");//字段名
			String fieldType=(String)field.get("field_type");//字段类型
			Object fieldOptionsObj=field.get("field_options");//字段配置
			Map<String, Object> fieldOptions = ConvertUtil.convertToMap(fieldOptionsObj);
			// Any field without field_options is skipped entirely, including sub-tables and layout
			// containers.
			if(BeanUtils.isEmpty(fieldOptions)){
				continue;
			}
			String key=code+"."+name;
			if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)||
					FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)||
					FieldType.CURRENT_DATE.key().equalsIgnoreCase(fieldType)||
					FieldType.CURRENT_TIME.key().equalsIgnoreCase(fieldType)){//单个日期时间/自增类型
				formatFormDataByMap(dataObject,fieldType,fieldOptions, key,list);
			}else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)||FieldType.BIG_TABLE.key().equalsIgnoreCase(fieldType)){//子表
				// parentKey is null for a plain sub-table; subFormatFormDataByMap then looks for
				// the rows directly under the field name in the data.
				String parentKey=MapUtil.getString(fieldOptions, "parentKey");
				subFormatFormDataByMap(dataObject,fieldOptions, code, parentKey, name, list);
			}else if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)){//布局
				// Top-level layouts start with no parentKey; fields nested inside them use the
				// same definition code as their key prefix.
				layoutFormatFormDataByMap(dataObject,fieldOptions, code,null, list);
			}
		}
		return list;
	}

	/**
	 * 更新formdata(inner)
	 * @param dataObject
	 * @param fieldType
	 * @param fieldOptions
	 * @param key
	 */
	private void formatFormDataByMap(DataObjectModel dataObject, String fieldType, Map<String,Object> fieldOptions, String key,List<String> list) {
		// Only the auto-number branch adds to the list; the date branches only rewrite values.
		if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)) {
			setAutoNumberByMap(dataObject, fieldOptions, key,list);
		}else if(FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)||
				FieldType.CURRENT_DATE.key().equalsIgnoreCase(fieldType)||
				FieldType.CURRENT_TIME.key().equalsIgnoreCase(fieldType)){
			setDatePickerByMap(dataObject,fieldOptions,key);
		}
	}

	/**
	 * 设置键值
	 * @param dataObject
	 * @param fieldOptions
	 * @param key
	 */
	private void setDatePickerByMap(DataObjectModel dataObject,Map<String,Object> fieldOptions, String key ) {
		//对key进行处理
		if(key.split("\\.").length > 2){
			//去除中括号
			String path = handlerPath(key);
			// A key with more than two segments arises when code is itself a sub-table path, e.g.
			// "order.items.date"; the part before the last dot ("order.items") is the candidate
			// row array and the part after it ("date") is the column.
			int lastIndex = path.lastIndexOf(".");
			String subTablePath = path.substring(0,lastIndex);
			Object val = dataObject.get(subTablePath);
			if(BeanUtils.isNotEmpty(val) && JacksonUtil.isJsonArray(val.toString())){
				String keyName = path.substring(lastIndex+1);
				String data = dataObject.getData();
				// The number of rows read with subTablePath[*] drives the loop; each row is
				// addressed as subTablePath[i].keyName.
				List<Object> items = JsonPath.parse(data).read(subTablePath + "[*]");
				// SUPPRESS_EXCEPTIONS and DEFAULT_PATH_LEAF_TO_NULL make reads and writes on the
				// context tolerate missing paths instead of throwing.
				Configuration conf = Configuration.defaultConfiguration()
						.addOptions(Option.SUPPRESS_EXCEPTIONS)
						.addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
				Filter filternull = null;
				DocumentContext context = JsonPath.using(conf).parse(data);
				String datefmtType = (String)fieldOptions.get("datefmt_type");
				String value = "";
				String tempValue = "";
				// A custom pattern without a year gets "yyyy " prepended and the value gets "1971
				// ", so parsing still has a year, e.g. pattern "MM-dd" and value "03-05" parse as
				// "1971 03-05" with "yyyy MM-dd".
				if("custom".equalsIgnoreCase(datefmtType)){
					String datefmt = (String)fieldOptions.get("datefmt");
					boolean noYear = !datefmt.contains("y");
					if (noYear) {
						datefmt = "yyyy " + datefmt;
					}
					for (int i = 0; i < items.size(); i++) {
						String tmpPath = subTablePath+"["+i+"]"+"."+keyName;
						// Each row value is read from the unmodified data string, while writes go
						// to the context, so rows never read each other's rewritten values.
						value = JsonPath.parse(data).read(tmpPath);
						if (noYear) {
							tempValue = "1971 " + value;
						}else{
							tempValue = value;
						}
						try {
							Date date = DateFormatUtil.parse(tempValue.toString(),datefmt);
							value = DateFormatUtil.format(date);
						} catch (ParseException e) {
							logger.error(e.getMessage(), e);
							Date date = DateFormatUtil.parse(value.toString());
							value = DateFormatUtil.format(date);
						}
						dataObject.set(key, value);
						context.set(tmpPath,value,filternull);
					}
				}else if("time".equalsIgnoreCase(datefmtType)){
					// Time-only values such as "08:30:00" are parsed as "1971 08:30:00" so the
					// year-bearing pattern matches, then formatted as a full date string.
					String datefmt = "yyyy HH:mm:ss";
					for (int i = 0; i < items.size(); i++) {
						String tmpPath = subTablePath+"["+i+"]"+"."+keyName;
						value = JsonPath.parse(data).read(tmpPath);
						try {
							tempValue = "1971 " + value;
							Date date = DateFormatUtil.parse(tempValue.toString(),datefmt);
							value = DateFormatUtil.format(date);
						} catch (ParseException e) {
							logger.error(e.getMessage(), e);
							Date date = DateFormatUtil.parse(value.toString());
							value = DateFormatUtil.format(date);
						}
						dataObject.set(key, value);
						context.set(tmpPath,value,filternull);
					}
				}
				// The whole data string is replaced by the context's JSON once all rows are
				// written; datefmt types other than custom or time leave the context unchanged.
				dataObject.setData(context.jsonString());
			}else{
				formatDateByKeyMap(dataObject, fieldOptions, key );
			}
		}else{
			formatDateByKeyMap(dataObject, fieldOptions, key );
		}
	}

	/**
	 * 根据Key格式化日期
	 * @param key 键
	 */
	private void formatDateByKeyMap(DataObjectModel dataObject,Map<String,Object> fieldOptions, String key ) {
		// Empty values are left as they are; only custom and time format types rewrite the value,
		// and any other type keeps it unchanged.
		Object value = dataObject.get(key);
		if(BeanUtils.isEmpty(value)){
			return;
		}
		String datefmtType = (String)fieldOptions.get("datefmt_type");
		String tempValue = "";
		if("custom".equalsIgnoreCase(datefmtType)){
			String datefmt = (String)fieldOptions.get("datefmt");
			if (!datefmt.contains("y")) {
				datefmt = "yyyy " + datefmt;
				tempValue = "1971 " + value;
			}else{
				tempValue = value.toString();
			}
			try {
				Date date = DateFormatUtil.parse(tempValue.toString(),datefmt);
				value = DateFormatUtil.format(date);
			} catch (ParseException e) {
				// Unlike the row and map variants, a failed parse here is logged only at debug
				// level before the fallback parse.
				if(logger.isDebugEnabled()){
					logger.debug(e.getMessage(), e);
				}
				Date date = DateFormatUtil.parse(value.toString());
				value = DateFormatUtil.format(date);
			}
			dataObject.set(key, value);
		}else if("time".equalsIgnoreCase(datefmtType)){
			String datefmt = "yyyy HH:mm:ss";
			try {
				tempValue = "1971 " + value;
				Date date = DateFormatUtil.parse(tempValue.toString(),datefmt);
				value = DateFormatUtil.format(date);
			} catch (ParseException e) {
				if(logger.isDebugEnabled()){
					logger.debug(e.getMessage(), e);
				}
				Date date = DateFormatUtil.parse(value.toString());
				value = DateFormatUtil.format(date);
			}
			dataObject.set(key, value);
		}
	}

	/**
	 * 设置自增数字
	 * @param dataObject
	 * @param fieldOptions
	 * @param key
	 */
	private void setAutoNumberByMap(DataObjectModel dataObject, Map<String,Object> fieldOptions, String key,List<String> list) {
		//是否初始化
		boolean init=(Boolean)fieldOptions.get("init");
		// A true init flag skips generation; the flag must be present as a Boolean in the field
		// options.
		if(init){
			return;
		}
		//字段值
		Object value = dataObject.get(key);
		// An existing non-empty value under the key is kept, so a number is generated only once.
		if(BeanUtils.isNotEmpty(value)){
			return;
		}
		String identity=(String)fieldOptions.get("identity");
		//Json表达式#key
		if(key.split("\\.").length > 2){
			//去除中括号
			String path = handlerPath(key);
			int lastIndex = path.lastIndexOf(".");
			String subTablePath = path.substring(0,lastIndex);
			Object val = dataObject.get(subTablePath);
			if(BeanUtils.isNotEmpty(val) && JacksonUtil.isJsonArray(val.toString())){
				String keyName = path.substring(lastIndex+1);
				String data = dataObject.getData();
				List<Object> items = JsonPath.parse(data).read(subTablePath + "[*]");
				Configuration conf = Configuration.defaultConfiguration()
						.addOptions(Option.SUPPRESS_EXCEPTIONS)
						.addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
				Filter filternull = null;
				DocumentContext context = JsonPath.using(conf).parse(data);
				//子表明细
				for (int i = 0; i < items.size(); i++) {
					list.add(identity);
					value=genAutoNumber(identity);
					String tmpPath = subTablePath+"["+i+"]"+"."+keyName;
					context.set(tmpPath, value, filternull) ;
				}
				// The rewritten context replaces the data string after all rows are numbered.
				dataObject.setData(context.jsonString());
			}else{
				list.add(identity);
				value=genAutoNumber(identity);
				dataObject.set(key, value);
			}
		}else{
			list.add(identity);
			value=genAutoNumber(identity);
			dataObject.set(key, value);
		}
	}
	
	/**
	 * 布局格式化（inner）
	 * @param dataObject 表单json
	 * @param options 
	 * @param code 表单编码
	 * @param parentKey 主字段
	 */
	private void layoutFormatFormDataByMap(DataObjectModel dataObject,Map<String, Object> options, String code,String parentKey,List<String> list) {
		// The options must carry a columns list; each column holds its own fields list, and empty
		// columns are skipped.
		List<Map<String, Object>> columns = (List<Map<String, Object>>) options.get("columns");//面板定义有columns
		// 循环列
		for (int i = 0; i < columns.size(); i++) {   
			Map<String, Object> column = columns.get(i);//一面板一列(即：按行排列)
			List<Map<String, Object>> fields = (List<Map<String, Object>>) column.get("fields");
			if (!BeanUtils.isEmpty(fields)) {
				//循环面板中的字段
				for (int j = 0; j < fields.size(); j++) {
					Map<String, Object> field = fields.get(j);
					String name=(String)field.get("name");//字段名
					String fieldType=(String)field.get("field_type");//字段类型
					// When code is a sub-table path passed in from subFormatFormDataByMap, this
					// key has three or more segments, which sends the setters into their row-array
					// branches.
					String key=code+"."+name;
					Map<String, Object> fieldOptions = (Map<String, Object>)field.get("field_options");
					if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)||
							FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)||
							FieldType.CURRENT_DATE.key().equalsIgnoreCase(fieldType)||
							FieldType.CURRENT_TIME.key().equalsIgnoreCase(fieldType)){//单个日期时间/自增类型
						formatFormDataByMap(dataObject,fieldType,fieldOptions,key,list);
					}else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)||FieldType.BIG_TABLE.key().equalsIgnoreCase(fieldType)){//子表
						// The reassigned parentKey stays in effect for the later fields of this
						// loop, including nested layouts passed on below.
						parentKey=MapUtil.getString(fieldOptions, "parentKey");
						subFormatFormDataByMap(dataObject,fieldOptions, code, parentKey, name,list);
					}else if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)||
							FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)||
							FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)||
							FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType)||
							FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType)||
							FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)){//布局
						// Nested layouts recurse with the same code, so their fields use the same
						// key prefix as this layout.
						layoutFormatFormDataByMap(dataObject,fieldOptions, code, parentKey,list);
					}
				}
			}
		}
		
	}
	
	/**
	 * 子表格式化日期 
	 * @param dataObject 表单json
	 * @param sub 子表的字段定义
	 * @param code 表单编码
	 * @param parentKey 父字段
	 * @param name 字段英文名
	 */
	private void subFormatFormDataByMap(DataObjectModel dataObject,Map<String, Object> sub, String code,String parentKey,String name,List<String> list) {
		// The sub-table options must carry a columns list describing the row fields; the form data
		// is parsed here as a map to locate the rows.
		List<Map<String, Object>> columns = (List<Map<String, Object>>)sub.get("columns");
		Map<String, Object> data=JacksonUtil.toMap(dataObject.getData());//表单data
		// With no parentKey, rows sit directly under name and subCode is "code.name". Otherwise
		// they sit under data[parentKey], which may be one object or a list.
		boolean isSub=Objects.isNull(parentKey);
		Object tmpData = null;
		if(!isSub){
			tmpData=data.get(parentKey);
		}
		if(isSub && data.containsKey(name)){//非子表布局
			String subCode=code+"."+name;
			subFormatFormDataByMap(dataObject, code, parentKey, name, list, columns, subCode, data);
		}else if(!isSub && !Objects.isNull(tmpData)){//子表布局中
			//处理主字段json单个对象
			Map<String, Object> subdataObj=ConvertUtil.convertToMap(tmpData);
			// The single-object and list conversions are tried independently, and each non-null
			// result is processed, e.g. code "order", parentKey "main", name "items", row 1 gives
			// "order.main[1].items".
			if(!Objects.isNull(subdataObj)){
				String subCode=code+"."+parentKey+"."+name;
				subFormatFormDataByMap(dataObject, code, parentKey, name, list, columns, subCode, subdataObj);
			}
			//处理主字段集合
			List<Map> subdatas=ConvertUtil.convertToMapList(tmpData);
			if(!Objects.isNull(subdatas)){
				int sz=subdatas.size();
				for(int i=0;i<sz;i++){
					String subCode=code+"."+parentKey+"["+i+"]"+"."+name;
					Map subdata=subdatas.get(i);
					subFormatFormDataByMap(dataObject, code, parentKey, name, list, columns, subCode, subdata);
				}
			}
		}
	}

	/**
	 * 子表字段处理
	 * @param dataObject
	 * @param code
	 * @param parentKey
	 * @param name
	 * @param list
	 * @param columns
	 * @param subCode
	 * @param data
	 */
	private void subFormatFormDataByMap(DataObjectModel dataObject, String code, String parentKey, String name,
			List<String> list, List<Map<String, Object>> columns, String subCode, Map<String, Object> data) {
		// The value under name is converted both as a row list and as a single map; columns are
		// then processed in order against whichever form is present.
		Object subObj=data.get(name);
		List<Map> subdatas=ConvertUtil.convertToMapList(subObj);//子表data
		Map<String, Object> subdataObj=ConvertUtil.convertToMap(subObj);//子表data
		//循环子表字段
		for(Map<String, Object> column:columns){
			String subName=(String)column.get("name");//字段英文名
			String subFieldType=(String)column.get("field_type");//字段类型
			Object subFieldOptionsObj=column.get("field_options");//字段配置
			Map<String, Object> subFieldOptions = ConvertUtil.convertToMap(subFieldOptionsObj);
			if(BeanUtils.isEmpty(subFieldOptions)){
				continue;
			}
			if(FieldType.DATE_PICKER.key().equalsIgnoreCase(subFieldType)||
					FieldType.CURRENT_DATE.key().equalsIgnoreCase(subFieldType)||
					FieldType.CURRENT_TIME.key().equalsIgnoreCase(subFieldType)){
				//内部循环格式化时间
				if(subdatas!=null){
					for(Map<String, Object> subdata:subdatas){
						mapFormatData(subdata, subFieldOptions, subName);
					}
				}else if(subdataObj!=null){
					mapFormatData(subdataObj, subFieldOptions, subName);
				}
				//批量更新子表data
				updateDataObjectByMap(dataObject, subCode, subdatas, subdataObj);
			}else if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(subFieldType)){
				//内部循环格式化自动生成
				if(subdatas!=null){
					for(Map<String, Object> subdata:subdatas){
						mapFormatDataForAutoNumber(subdata, subFieldOptions, subName,list);
					}
				}else if(subdataObj!=null){
					mapFormatDataForAutoNumber(subdataObj, subFieldOptions, subName,list);
				}
				//批量更新子表data
				updateDataObjectByMap(dataObject, subCode, subdatas, subdataObj);
			}else if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.TABS.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.STEPS.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.CARD.key().equalsIgnoreCase(subFieldType)){//布局，字段按子表行处理
				// Layout fields inside a sub-table recurse with subCode as the code, so their keys
				// address row arrays through the JsonPath branches.
				layoutFormatFormDataByMap(dataObject, subFieldOptions, subCode, parentKey, list);
				//布局已更新子表data，重新读取，后面的字段在其上更新
				subObj=dataObject.get(subCode);
				subdatas=ConvertUtil.convertToMapList(subObj);
				subdataObj=ConvertUtil.convertToMap(subObj);
			}
		}
	}
	
	/**
	 * 批量更新子表data(inner)
	 * @param dataObject
	 * @param subCode
	 * @param subdatas
	 * @param subdataObj
	 */
	private void updateDataObjectByMap(DataObjectModel dataObject, String subCode, List<Map> subdatas,Map<String, Object> subdataObj) {
		// A row list wins over a single map; when both are null nothing is written.
		if(subdatas!=null){
			dataObject.set(subCode, subdatas);
		}else if(subdataObj!=null){
			dataObject.set(subCode, subdataObj);
		}
	}

	/**
	 * 格式化时间(inner)
	 * @param subData
	 * @param subFieldOptions
	 * @param subName
	 */
	private void mapFormatData(Map<String, Object> subData,Map<String, Object> subFieldOptions,String subName) {
		// The row value must be a String; empty values are left unchanged, and custom and time
		// types follow the same year-prefix rules as formatDateByKeyMap but log failures at error
		// level.
		String value = (String)subData.get(subName);
		String tempValue = "";
		if(StringUtil.isNotEmpty(value)){
			String datefmtType = (String)subFieldOptions.get("datefmt_type");
			if("custom".equalsIgnoreCase(datefmtType)){
				String datefmt = (String)subFieldOptions.get("datefmt");
				if (!datefmt.contains("y")) {
					datefmt = "yyyy " + datefmt;
					tempValue = "1971 " + value;
				}else{
					tempValue = value;
				}
				try {
					Date date = DateFormatUtil.parse(tempValue, datefmt);
					value = DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(), e);
					Date date = DateFormatUtil.parse(value.toString());
					value = DateFormatUtil.format(date);
				}
				subData.put(subName, value);
			}else if("time".equalsIgnoreCase(datefmtType)){
				String datefmt = "yyyy HH:mm:ss";
				try {
					tempValue = "1971 " + value;
					Date date = DateFormatUtil.parse(tempValue.toString(),datefmt);
					value = DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(), e);
					Date date = DateFormatUtil.parse(value.toString());
					value = DateFormatUtil.format(date);
				}
				subData.put(subName, value);
			}
		}
	}

	/**
	 * 格式化自动编号(inner)
	 * @param subData
	 * @param subFieldOptions
	 * @param subName
	 */
	private void mapFormatDataForAutoNumber(Map<String, Object> subData,Map<String, Object> subFieldOptions,String subName,List<String> list) {
		//是否已初始化
		boolean init=(Boolean) subFieldOptions.get("init");
		if(init){//已经初始化直接返回
			return;
		}
		String value = (String)subData.get(subName);
		if(BeanUtils.isNotEmpty(value)){
			return ;
		}
		String identity=(String) subFieldOptions.get("identity");
		list.add(identity);
		//自动生成的流水号
		value = genAutoNumber(identity);
		subData.put(subName, value);
	}

}
