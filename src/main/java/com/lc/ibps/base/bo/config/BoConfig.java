/*
 * Spring configuration that wires the module: one dynamic data source feeds schema scripts, the
 * transaction manager, plain JDBC and MyBatis, and the domain objects and an in-process cache are
 * declared as beans. Component scanning over com.lc.ibps picks up classes such as
 * PhysicalTableDataHandler, and ibps-bo.properties must be on the classpath for the context to
 * start. Class-based transaction proxies let @Transactional on concrete classes like BoTable and
 * BoInstance take effect without interfaces.
 */
package com.lc.ibps.base.bo.config;

import java.util.Properties;

import com.lc.ibps.base.bo.domain.BoAttribute;
import com.lc.ibps.base.bo.domain.BoDefRel;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import javax.sql.DataSource;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 业务对象模块的 Spring 配置：宿主应用加载此类即可启动本模块。
 */
@Configuration
@ComponentScan("com.lc.ibps")
@PropertySource("classpath:ibps-bo.properties")
@EnableTransactionManagement(proxyTargetClass = true)
public class BoConfig {

	@Bean
	public DynamicDataSource dataSource(Environment env) {
		// Gets the whole Environment, including the values from ibps-bo.properties.
		return new DynamicDataSource(env);
	}

	@Bean
	public DataSourceInitializer dataSourceInitializer(DataSource dataSource) throws Exception {
		DataSourceInitializer initializer = new DataSourceInitializer();
		initializer.setDataSource(dataSource);
		initializer.setDatabasePopulator(new ResourceDatabasePopulator(new PathMatchingResourcePatternResolver().getResources("classpath*:db/*.sql")));
		return initializer;
	}

	@Bean
	public PlatformTransactionManager transactionManager(DataSource dataSource) {
		// Uses the same data source as the JDBC and MyBatis beans, so their work can join one
		// transaction.
		return new DataSourceTransactionManager(dataSource);
	}

	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@Bean
	public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/*.xml"));
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		// A column such as table_id is mapped to the property tableId.
		configuration.setMapUnderscoreToCamelCase(true);
		// Null columns still reach setters, so map results keep their keys with null values.
		configuration.setCallSettersOnNulls(true);
		factory.setConfiguration(configuration);
		return factory.getObject();
	}

	@Bean
	public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		return new SqlSessionTemplate(sqlSessionFactory);
	}

	@Bean
	public BoAttribute boAttribute() {
		return new BoAttribute();
	}

	@Bean
	public BoDefRel boDefRel() {
		return new BoDefRel();
	}

	@Bean
	public BoTable boTable() {
		// BoTable looks up its DAOs and repositories from the context on first use, not at
		// creation.
		return new BoTable();
	}

	@Bean
	public BoInstanceJdbcTemplate boInstanceJdbcTemplate() {
		return new BoInstanceJdbcTemplate();
	}

	/**
	 * The cache is closed when the context shuts down.
	 */
	@Bean(destroyMethod = "close")
	public CacheChannel cacheChannel() throws Exception {
		Properties props = new Properties();
		// Local-only cache: no broadcast between nodes and no second level.
		props.setProperty("j2cache.broadcast", "none");
		props.setProperty("j2cache.L1.provider_class", "caffeine");
		props.setProperty("j2cache.L2.provider_class", "none");
		props.setProperty("j2cache.serialization", "java");
		// Null results are not cached.
		props.setProperty("j2cache.default_cache_null_object", "false");
		// The ibps.bo region, the name BoTable and BoInstance use, holds up to 10000 entries that
		// expire after 30 minutes.
		props.setProperty("caffeine.region.ibps.bo", "10000, 30m");
		return J2CacheBuilder.init(J2CacheConfig.initFromConfig(props)).getChannel();
	}
}
