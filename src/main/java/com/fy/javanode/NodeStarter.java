/*
 * Records the web application's root directory in shared configuration and starts the swap-value
 * socket server when Spring supplies the servlet context.
 */
package com.fy.javanode;

import com.fy.javanode.connector.ConnectorServiceImpl;
import com.fy.tre.system.SystemConstants;

import javax.servlet.ServletContext;

import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

/**
 * 节点启动：记录web应用目录并启动交换值Socket服务
 */
@Component
public class NodeStarter implements ServletContextAware {

    @Override
    public void setServletContext(ServletContext servletContext) {
        SystemConstants.TOMCAT_PATH = servletContext.getRealPath("/");
        // The port comes from GET_SWAP_VALUE_PORT, which defaults to 9527 when config.properties
        // leaves it unset.
        new ConnectorServiceImpl().startServerSocket(SystemConstants.GET_SWAP_VALUE_PORT);
    }
}
