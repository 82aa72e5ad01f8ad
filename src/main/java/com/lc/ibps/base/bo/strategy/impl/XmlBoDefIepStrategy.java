/*
 * Turns a BoDefImpExpVo into an XML document rooted at bo, and reads such a document back. Export
 * writes the definitions unchanged and copies each relation down to fk, fromAttr, relation and a
 * path with its ids replaced by codes. The mix-ins keep ids, parent and sub ids and several
 * definition fields out of the XML and skip them on read. Import fills a new vo through its add
 * methods, which drop duplicates.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 业务对象导入导出的XML格式：不写ID，关系路径写成定义编码。
 */
@Service("xmlBoDefIepStrategy")
public class XmlBoDefIepStrategy implements BoDefIepStrategy {

	/**
	 * NON_EMPTY on both values and contents leaves out nulls, empty strings and empty lists, so a
	 * definition without attributes writes no attrs element; unknown elements are skipped on read.
	 */
	private static final XmlMapper MAPPER = XmlMapper.builder()
			.addMixIn(BoDefPo.class, BoDefMixIn.class)
			.addMixIn(BoAttributePo.class, BoAttributeMixIn.class)
			.addMixIn(BoDefRelPo.class, BoDefRelMixIn.class)
			.defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.NON_EMPTY))
			.enable(SerializationFeature.INDENT_OUTPUT)
			.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.build();

	@Override
	public BoDefImpExpVo parse(String xml) {
		BoXml bo;
		try {
			bo = MAPPER.readValue(xml, BoXml.class);
		} catch (JsonProcessingException e) {
			// Parse errors surface as IllegalArgumentException, keeping the Jackson message and
			// cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		BoDefImpExpVo vo = new BoDefImpExpVo();
		for (BoDefPo boDef : bo.boDefs) {
			vo.addBoDef(boDef);
		}
		vo.addBoDefRelList(bo.boDefRels);
		return vo;
	}

	@Override
	public String load(BoDefImpExpVo vo) {
		BoXml bo = new BoXml();
		bo.boDefs = vo.getBoDefList();
		for (BoDefRelPo rel : vo.getBoDefRelList()) {
			// A fresh copy is written so the vo's relations keep their id paths; parentId and
			// subId are not carried over.
			BoDefRelPo out = new BoDefRelPo();
			out.setFk(rel.getFk());
			out.setFromAttr(rel.getFromAttr());
			out.setRelation(rel.getRelation());
			out.setPath(toCodePath(rel.getPath(), vo.getBoDefList()));
			bo.boDefRels.add(out);
		}
		try {
			return MAPPER.writeValueAsString(bo);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * 把 id1.id2 路径换成 code1.code2；不在导出定义中的ID写成空串。
	 */
	private String toCodePath(String path, List<BoDefPo> boDefList) {
		if (StringUtil.isEmpty(path)) {
			return path;
		}
		// split takes a regex, hence the escaped dot; trailing empty pieces are dropped, so "1.2."
		// splits into two ids.
		String[] arr = path.split("\\.");
		for (int i = 0; i < arr.length; i++) {
			// Example: with ids 1 and 2 coded "order" and "item", "1.2" becomes "order.item",
			// while an unknown id 3 turns "1.3" into "order.".
			String code = "";
			for (BoDefPo boDef : boDefList) {
				if (arr[i].equals(boDef.getId())) {
					code = boDef.getCode();
					break;
				}
			}
			arr[i] = code;
		}
		return StringUtil.join(arr, ".");
	}

	@JacksonXmlRootElement(localName = "bo")
	private static class BoXml {
		@JacksonXmlElementWrapper(localName = "boDefs")
		@JacksonXmlProperty(localName = "boDef")
		public List<BoDefPo> boDefs = new ArrayList<BoDefPo>();
		@JacksonXmlElementWrapper(localName = "boDefRels")
		@JacksonXmlProperty(localName = "boDefRel")
		public List<BoDefRelPo> boDefRels = new ArrayList<BoDefRelPo>();
	}

	/**
	 * These fields are ignored in both directions, so imported definitions arrive without ids,
	 * table names, or nested sub definitions and relations.
	 */
	@JsonIgnoreProperties({"id", "tblName", "state", "path", "saveType", "fk", "fromAttr", "relation",
			"fkRelAttribute", "subDefList", "boDefRelList"})
	private abstract static class BoDefMixIn {
		@JacksonXmlElementWrapper(localName = "attrs")
		@JacksonXmlProperty(localName = "attr")
		public abstract List<BoAttributePo> getAttrList();
	}

	/**
	 * Attributes lose their own id and their owning defId.
	 */
	@JsonIgnoreProperties({"id", "defId"})
	private abstract static class BoAttributeMixIn {
	}

	/**
	 * Without parentId and subId, the code path is the only link from an imported relation to its
	 * definitions.
	 */
	@JsonIgnoreProperties({"id", "parentId", "subId"})
	private abstract static class BoDefRelMixIn {
	}
}
