/*
 * Hands out c3p0 pooled data sources, creating one per distinct driver, URL, user and password
 * combination and returning that same instance on later calls.
 */
package com.fy.javanode.db;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FacilityException;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * c3p0连接池，相同配置复用同一个数据源
 */
public class DataSourceUtil {

    private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();

    public static DataSource getDataSource(String jdbcDriver, String jdbcUrl, String jdbcUserName,
                                           String jdbcPassword) {
        // Example key: d|u|n|p for driver d, URL u, user n and password p; a null part appears as
        // the text null.
        String key = jdbcDriver + "|" + jdbcUrl + "|" + jdbcUserName + "|" + jdbcPassword;
        // computeIfAbsent creates at most one pool per key even under concurrent calls; if
        // creation throws, nothing is stored and the next call tries again.
        return DATA_SOURCES.computeIfAbsent(key, k -> {
            ComboPooledDataSource dataSource = new ComboPooledDataSource();
            try {
                dataSource.setDriverClass(jdbcDriver);
            } catch (PropertyVetoException e) {
                throw new FacilityException("创建数据源失败", e, ErrorCode.FACILITY_DATASOURCE_ERROR, jdbcUrl);
            }
            dataSource.setJdbcUrl(jdbcUrl);
            dataSource.setUser(jdbcUserName);
            dataSource.setPassword(jdbcPassword);
            return dataSource;
        });
    }
}
