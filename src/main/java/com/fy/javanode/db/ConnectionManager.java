/*
 * Opens a JDBC connection from a data source built from the given driver, URL, user name and
 * password, and logs the outcome. Any failure is logged and turned into a null return instead of
 * being thrown.
 */
package com.fy.javanode.db;

import com.fy.tre.exception.CoreException;
import com.fy.tre.exception.FacilityException;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 功能描述: 数据源管理器<br>
 */
@Component
public class ConnectionManager {

    protected Logger logger = LogManager.getLogger(ConnectionManager.class);

    /**
     * 获取连接，失败时返回null
     * @throws FacilityException
     * @throws SQLException
     * @throws PropertyVetoException
     * @throws IOException
     * @throws CoreException
     */
    public Connection getConnection(String jdbcDriver, String jdbcUrl, String jdbcUserName, String jdbcPassword)
            throws FacilityException, SQLException, PropertyVetoException, IOException, CoreException {
        // Stays null unless both the data source lookup and getConnection succeed, because every
        // exception is caught below; callers must check for null even though checked exceptions
        // are declared.
        Connection conn = null;
        try {
            DataSource ds = DataSourceUtil.getDataSource(jdbcDriver, jdbcUrl, jdbcUserName, jdbcPassword);
            conn = ds.getConnection();
            logger.info("获取数据库连接成功");
        } catch (Exception e) {
            logger.error("获取数据库连接失败", e);
        }
        return conn;
    }
}
