/*
 * Lazily builds and keeps one MyBatis SqlSessionFactory over a JDBC data source with JDBC-managed
 * transactions, then hands out sessions from it. One of the init overloads must run before
 * getSession. Whichever call first fills each field fixes it, so later init calls with other
 * settings or mappers change nothing.
 */
package com.fy.javanode.db;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.springframework.stereotype.Component;

/**
 * 功能描述: Session管理器<br>
 */
@Component
public class SessionManager {

    private DataSource dataSource;
    private SqlSessionFactory sqlSessionFactory;

    /**
     * Registers each mapper class one by one. An empty array builds a factory with no mappers; a
     * null array throws when the loop starts, but only while the factory is still unset.
     */
    public void init(String jdbcDriver, String jdbcUrl, String jdbcUserName, String jdbcPassword, Class[] mappers) {
        if (dataSource == null) {
            dataSource = DataSourceUtil.getDataSource(jdbcDriver, jdbcUrl, jdbcUserName, jdbcPassword);
        }
        if (sqlSessionFactory == null) {
            TransactionFactory transactionFactory = new JdbcTransactionFactory();
            Environment environment = new Environment("development", transactionFactory, dataSource);
            Configuration configuration = new Configuration(environment);
            for (Class clazz : mappers) {
                configuration.addMapper(clazz);
            }
            sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
        }
    }

    /**
     * Same as the class-array overload, except that MyBatis scans mapperPackageName and registers
     * the mapper interfaces found there.
     */
    public void init(String jdbcDriver, String jdbcUrl, String jdbcUserName, String jdbcPassword, String mapperPackageName) {
        if (dataSource == null) {
            dataSource = DataSourceUtil.getDataSource(jdbcDriver, jdbcUrl, jdbcUserName, jdbcPassword);
        }
        if (sqlSessionFactory == null) {
            TransactionFactory transactionFactory = new JdbcTransactionFactory();
            Environment environment = new Environment("development", transactionFactory, dataSource);
            Configuration configuration = new Configuration(environment);
            configuration.addMappers(mapperPackageName);
            sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
        }
    }

    /**
     * Throws NullPointerException if no init has run. Each call opens a new session, which the
     * caller must close.
     */
    public SqlSession getSession() {
        return sqlSessionFactory.openSession();
    }
}
