package com.lc.ibps.base.bo.example;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example: define a business object with one sub-definition, generate its tables, save a record
 * with a sub-table row and read it back.
 */
public class BoExample {

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(BoConfig.class)) {
			BoDefRepository boDefRepository = context.getBean(BoDefRepository.class);
			BoDef boDef = context.getBean(BoDef.class);

			// An order with a name, and its items (one-to-many, the item's orderId refers to the order's id)
			String json = "{\"code\":\"order\",\"name\":\"Order\",\"attrs\":[{\"code\":\"name\",\"fieldName\":\"name_\",\"dataType\":\"varchar\"}],"
					+ "\"subBoDefs\":[{\"code\":\"item\",\"name\":\"Item\",\"fk\":\"orderId\",\"fromAttr\":\"id\",\"relation\":\"one2many\","
					+ "\"attrs\":[{\"code\":\"sku\",\"fieldName\":\"sku_\",\"dataType\":\"varchar\"}]}]}";
			boDef.save(boDefRepository.parse(json, DataFormat.JSON));
			boDef.genBoTable(boDefRepository.getByCode("order", 1));

			BoInstanceRepository boInstanceRepository = context.getBean(BoInstanceRepository.class);
			DataObjectModel model = boInstanceRepository.getDataObjectModelByCode("order", 1, "{\"name\":\"First order\",\"item\":[{\"sku\":\"A-100\"}]}");
			String id = context.getBean(BoInstanceJdbcTemplate.class).save("table", model);

			DataObjectModel read = boInstanceRepository.getDataObjectModel("table", id, "order", 1);
			System.out.println("Saved order " + id + ": " + read.getData());
		}
	}
}
