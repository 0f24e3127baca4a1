/*
 * Turns an interface marked with @HttpApi into a JDK dynamic proxy whose calls go to an invocation
 * handler chosen from that annotation. The choice takes two steps: whether the interface is a tool
 * API (see isToolApi), and whether it declares version 1 or 2, giving one of four handler classes.
 */
package com.fy.javanode.declarative;

import com.fy.javanode.declarative.annotation.HttpApi;
import com.fy.javanode.declarative.invocationHandler.GeneralInvocationHandler;
import com.fy.javanode.declarative.invocationHandler.GeneralInvocationHandler2;
import com.fy.javanode.declarative.invocationHandler.ToolInvocationHandler;
import com.fy.javanode.declarative.invocationHandler.ToolInvocationHandler2;
import com.fy.javanode.declarative.utils.AnnotationUtil;
import com.fy.tre.exception.FormatErrorException;
import com.fy.wetoband.tool.AbstractTool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.springframework.stereotype.Component;

/**
 * 声明式调用http <br>
 * 根据 @HttpApi 注解为声明式接口创建代理对象
 */
@Component
public class Declarative {


    @Deprecated
    public <T> T getProxyInstance(Class<T> declarativeApi, AbstractTool tool)
            throws FormatErrorException {
        // Delegates to the single-argument overload, so both overloads build the same proxy for
        // the same interface.
        return getProxyInstance(declarativeApi);
    }

    public <T> T getProxyInstance(Class<T> declarativeApi) throws FormatErrorException {
        HttpApi h = AnnotationUtil.getHttpApiAnnotation(declarativeApi);
        InvocationHandler invocationHandler = null;
        if (isToolApi(h)) {
            // Only VERSION_1 and VERSION_2 set a handler; any other version leaves
            // invocationHandler null when the proxy is created.
            if (h.version() == HttpApi.VERSION_1) {
                invocationHandler = new ToolInvocationHandler(declarativeApi);
            } else if (h.version() == HttpApi.VERSION_2) {
                invocationHandler = new ToolInvocationHandler2(declarativeApi);
            }

        } else if (h.version() == HttpApi.VERSION_1) {
            invocationHandler = new GeneralInvocationHandler(declarativeApi);
            
        } else if (h.version() == HttpApi.VERSION_2) {
            invocationHandler = new GeneralInvocationHandler2(declarativeApi);
            
        } 


        // The proxy implements declarativeApi alone and uses that interface's class loader; the
        // unchecked cast to T holds because the generated class implements declarativeApi.
        T proxy = (T) Proxy.newProxyInstance(
                declarativeApi.getClassLoader(),
                new Class[]{declarativeApi},
                invocationHandler
                );
        return proxy;
    }

    /**
     * 判断是否是工具API<br>
     * 设置了 toolID 或非空的 toolAlias 时即为工具API
     */
    private boolean isToolApi(HttpApi httpApi) {
        // A tool API needs a toolID other than -1 or a toolAlias with non-whitespace text; e.g.
        // toolID -1 with alias "  " gives false, while toolID -1 with alias "demo" gives true.
        return !(httpApi.toolID() == HttpApi.DEFAULT_TOOL_ID && httpApi.toolAlias().trim().isEmpty());
    }

}
