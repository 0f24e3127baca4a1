/*
 * Dispatches each servlet request by its "action" parameter to a public @Action method of the
 * concrete subclass, writes the method's return value to the response, then closes the SQL session
 * that the method opened, if any; an unknown action falls through to the subclass's act. The
 * constructor builds the action table once. When the subclass carries @Mappers, it also fetches
 * the "sessionManager" bean and initialises it with the inherited JDBC settings and the listed
 * mapper classes. getSession keeps the latest session in a field so innerAct can close it after
 * the response is written.
 */
package com.fy.wetoband.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.db.SessionManager;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.wetoband.utils.RequestUtil;
import com.fy.wetoband.utils.ResponseUtil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.config.BeanDefinition;

/**
 * 根据action参数将请求分发到@Action方法的工具基类
 */
public abstract class Tool extends AbstractTool {

	/**
	 * Keys are method names plus every alias. A later put with the same key replaces the earlier
	 * one. Because aliases default to one empty string, every handler declared without aliases
	 * registers under the "" key, and the last one registered wins.
	 */
	private final Map<String, Method> REQUEST_MAP = new HashMap<String, Method>();
	
	private Map<String, BeanDefinition> beanDefinitionMap = new ConcurrentHashMap<String, BeanDefinition>();
	
	private SessionManager sessionManager = null;
	private SqlSession session = null;
	
	/**
	 * getClass() already returns the concrete subclass here, so its annotations and methods are
	 * seen. The inherited JDBC fields must hold values before this constructor runs.
	 */
	public Tool(){
		initRequestHandlerMap();
		initSessionManager();
	}
	
	private void initBeanDefinitionMap(){
		ComponentScan componentScan = getClass().getAnnotation(ComponentScan.class); 
		if(componentScan == null){
			return;
		}
		
		String[] basePackages = componentScan.basePackages();
	}
	
	private void initSessionManager(){
		Mappers mappers = getClass().getAnnotation(Mappers.class);
		
		if(mappers != null){
			Class[] clazz = mappers.clazz();
			// Requires the Spring context to be available at construction time.
			sessionManager = (SessionManager)SpringContextUtil.getBean("sessionManager");
			sessionManager.init(jdbcDriver, jdbcUrl, jdbcUserName, jdbcPassword, clazz);
		}
	}
	
	/**
	 * Each call takes a new session and overwrites the field, so innerAct closes only the most
	 * recent one.
	 */
	public SqlSession getSession(){
		if(sessionManager == null){
			throw new RuntimeException("请先指定MapperScan注解初始化sessionManager");
		}
		
		session = sessionManager.getSession();
		return session;
	}
	
	private void initRequestHandlerMap(){
		// getMethods yields only public methods, including inherited ones, so handlers declared in
		// superclasses are registered too.
		Method[] methods = this.getClass().getMethods();
		
		for(Method method : methods){
			Action actionAnnotation = method.getAnnotation(Action.class);
			if(actionAnnotation != null){
				Integer modifier = method.getModifiers(); 
				if(Modifier.isPublic(modifier)){
					method.setAccessible(true);
					
					String methodName = method.getName();
					REQUEST_MAP.put(methodName, method);
					
					String[] methodAliases = actionAnnotation.aliases();
					
					for(String methodAlias : methodAliases){
						REQUEST_MAP.put(methodAlias, method);
					}
				}
			}
		}
	}
	
	/**
	 * Picks the output by runtime type: JSONObject as JSON, Long or Integer as plain digits,
	 * byte[] through the request-aware writer. Anything else, including null from a void handler,
	 * goes through fastjson serialisation.
	 */
	private void handleResult(HttpServletRequest request, HttpServletResponse response, 
			Object result) throws Exception{
		if(result instanceof JSONObject){
			ResponseUtil.writeJson(response, (JSONObject)result);
		}else if(result instanceof Long || result instanceof Integer){
			ResponseUtil.write(response, result.toString());
		}else if(result instanceof byte[]){
			ResponseUtil.write(request, response, (byte[])result);
		}
		else{
			ResponseUtil.write(response, JSON.toJSONString(result));
		}
	}
	
	@Override
	public void innerAct(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String actionName = RequestUtil.getStringParameter(request, "action");
		
		if(REQUEST_MAP.containsKey(actionName)){
			Method mothod = REQUEST_MAP.get(actionName);
			// Handlers must accept exactly (HttpServletRequest, HttpServletResponse), or invoke
			// throws. An exception from a handler propagates, which skips both writing the result
			// and closing the session.
			Object result = mothod.invoke(this, request, response);
			
			handleResult(request, response, result);
			
			// Closing after handleResult keeps the session open while the result is still being
			// serialised.
			if(session != null){
				session.close();
			}
		}else{
			act(request, response);
		}
	}
	
	@Override
	public abstract void act(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	@Override
	public void deamon(String param) throws Exception{
		
	}
	
	@Target(value = { ElementType.TYPE })
	@Retention(value = RetentionPolicy.RUNTIME)
	@Documented
	public @interface Mappers{
		
		// Mapper classes handed to sessionManager.init.
		Class[] clazz();
		
	}
	
	@Target(value={java.lang.annotation.ElementType.TYPE})
	@Retention(value=RetentionPolicy.RUNTIME)
	@Documented
	public @interface MapperScan{
		
		String value() default "";
		
	}
	
	@Target(value={java.lang.annotation.ElementType.METHOD})
	@Retention(value=RetentionPolicy.RUNTIME)
	@Documented
	public @interface ComponentScan{
		
		String[] basePackages() default "";
		
	}
	
	@Target(value={java.lang.annotation.ElementType.METHOD})
	@Retention(value=RetentionPolicy.RUNTIME)
	@Documented
	public @interface Service{
		
	}
	
	@Target(value={java.lang.annotation.ElementType.METHOD})
	@Retention(value=RetentionPolicy.RUNTIME)
	@Documented
	public @interface Action{
		
		String[] aliases() default "";
		
	}

}
