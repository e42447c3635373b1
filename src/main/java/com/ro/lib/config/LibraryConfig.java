package com.ro.lib.config;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The library's Spring configuration: import it to get a working RestaurantService. The database
 * settings come from ro-lib.properties; a system property of the same name overrides each.
 */
@Configuration
@ComponentScan({"com.ro.lib.content.service", "com.ro.lib.content.dao"})
@EnableJpaRepositories("com.ro.lib")
@EnableCaching
@PropertySource("classpath:ro-lib.properties")
public class LibraryConfig extends CachingConfigurerSupport {

    public static final String CACHE_NAME = "ro_single_cache_store";

    private final Environment env;

    public LibraryConfig(Environment env) {
        this.env = env;
    }

    @Bean
    public DataSource dataSource() {
        return new DriverManagerDataSource(env.getProperty("ro.db.url"), env.getProperty("ro.db.user"),
                env.getProperty("ro.db.password"));
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource());
        factory.setPackagesToScan("com.ro.lib");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Properties properties = new Properties();
        properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect");
        properties.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
        properties.setProperty("hibernate.hbm2ddl.auto", env.getProperty("ro.db.hbm2ddl"));
        // Tables without a schema of their own (IdGenerator's max(id) query, Envers' REVINFO) use contentdb.
        properties.setProperty("hibernate.default_schema", "contentdb");
        properties.setProperty("jadira.usertype.autoRegisterUserTypes", "true");
        // The service has no transactions: lazy relations of the entities it returns load on access.
        properties.setProperty("hibernate.enable_lazy_load_no_trans", "true");
        factory.setJpaProperties(properties);
        return factory;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    @Bean
    @Override
    public CacheManager cacheManager() {
        return new ConcurrentMapCacheManager(CACHE_NAME);
    }

    /**
     * The method is part of the key, so two cached methods given the same arguments keep apart.
     */
    @Bean
    @Override
    public KeyGenerator keyGenerator() {
        return (target, method, params) -> new SimpleKey(method, params);
    }
}
