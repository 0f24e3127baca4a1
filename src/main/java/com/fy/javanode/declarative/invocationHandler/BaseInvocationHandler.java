/*
 * Base for dynamic-proxy handlers that turn calls on an annotated interface into HTTP requests.
 * The constructor reads class-level annotations into global query parameters, headers and a
 * RestTemplateConfig, and compiles the placeholder pattern. Each MethodHandler merges those
 * globals with its method's own annotations and records which arguments are mounted to
 * placeholders or used as the body. At call time it builds an HttpEntity by substituting argument
 * values into headers, body and form fields. invoke runs default interface methods directly and
 * passes every other call to the abstract invoke(Method, Object[]).
 */
package com.fy.javanode.declarative.invocationHandler;

import com.fy.javanode.declarative.annotation.AccessToken;
import com.fy.javanode.declarative.annotation.BandID;
import com.fy.javanode.declarative.annotation.Body;
import com.fy.javanode.declarative.annotation.Config;
import com.fy.javanode.declarative.annotation.FormField;
import com.fy.javanode.declarative.annotation.FormFields;
import com.fy.javanode.declarative.annotation.Gid;
import com.fy.javanode.declarative.annotation.Header;
import com.fy.javanode.declarative.annotation.Headers;
import com.fy.javanode.declarative.annotation.Mount;
import com.fy.javanode.declarative.annotation.Param;
import com.fy.javanode.declarative.annotation.Params;
import com.fy.javanode.declarative.annotation.Placeholder;
import com.fy.javanode.declarative.annotation.ToolID;
import com.fy.javanode.declarative.annotation.UserID;
import com.fy.javanode.declarative.config.DefaultRestTemplateConfig;
import com.fy.javanode.declarative.config.RestTemplateConfig;
import com.fy.javanode.declarative.utils.AnnotationUtil;
import com.fy.javanode.utils.Assert;
import com.fy.javanode.utils.StringUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.wetoband.tool.AbstractTool;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;

public abstract class BaseInvocationHandler implements InvocationHandler {

    protected Logger logger = LoggerFactory.getLogger(BaseInvocationHandler.class);

    /**
     * Handler cache keyed by the interface Method; the constructor creates it empty.
     */
    protected Map<Method, MethodHandler> methodHandlerContainner;

    /**
     * 平台工具实例
     */
    protected AbstractTool tool;
    /**
     * 声明式api的class
     */
    protected Class<?> declarativeApi;

    /**
     * 全局的url查询参数
     */
    protected Map<String, String> globalQueryParam;

    /**
     * 全局请求头
     */
    protected Map<String, String> globalHeaders;

    /**
     * 全局的RestTemplate配置
     */
    protected RestTemplateConfig globalConfigInstance;

    public BaseInvocationHandler(Class<?> declarativeApi){
        this.declarativeApi = declarativeApi;
        methodHandlerContainner = new HashMap<>();
        // The tool is fetched before initQueryParam because that method reads the access token,
        // band, tool, user and gid values from it for the matching annotations.
        tool = ThreadVariable.Tool.get();
        globalQueryParam = new HashMap<>();
        globalHeaders = new HashMap<>();
        // isGlobal is true, so the maps are filled from the interface's own annotations without
        // copying anything first.
        initQueryParam(globalQueryParam,declarativeApi,true);
        initHeaders(globalHeaders,declarativeApi,true);
        initGlobalConfig();
        // The default delimiters are a regex-escaped pipe on each side, giving \|([^/]+?)\|, which
        // matches |id| in /users/|id|/info and captures id.
        String placeholderBefore = "\\|";
        String placeholderAfter = "\\|";
        Placeholder placeholder = AnnotationUtil.getPlaceholderAnnotation(declarativeApi);
        if(placeholder != null){
            // Custom delimiters go into the regex unescaped, so regex metacharacters such as $ or
            // { must be written already escaped in @Placeholder; blank values are rejected after
            // trimming.
            placeholderBefore = placeholder.before().trim();
            placeholderAfter = placeholder.after().trim();
            Assert.notEmpty(placeholderBefore,"占位符不能为空！！！");
            Assert.notEmpty(placeholderAfter,"占位符不能为空！！！");
        }
        // The captured name cannot contain '/' and is non-greedy, so a placeholder never spans
        // path segments and two adjacent placeholders match separately.
        NAME_PATTERN = Pattern.compile(placeholderBefore +"([^/]+?)"+placeholderAfter);
    }

    private void initGlobalConfig() {
        Config config = AnnotationUtil.getAnnotation(declarativeApi, Config.class);
        if(config != null){
            try {
                // The @Config class is created through its no-argument constructor, and a failure
                // is rethrown as JavaNodeException.
                globalConfigInstance = config.config().newInstance();
                setRestTemplateConfig(globalConfigInstance,config);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new JavaNodeException("实例化RestTemplateConfig失败",e, ErrorCode.SLAVE_INSTANCE_RESTTEMPLATE_CONFIG_ERROR);
            }
        }else {
            // Without @Config the default config is used with its timeouts left at 0.
            globalConfigInstance = new DefaultRestTemplateConfig();
        }
    }

    private void setRestTemplateConfig(RestTemplateConfig restTemplateConfig,Config config) throws InstantiationException, IllegalAccessException {
        // Annotation timeouts are multiplied by 1000; for example, connectionTimeout 5 becomes
        // 5000 ms.
        restTemplateConfig.setConnectionTimeoutMS(config.connectionTimeout() * 1000);
        restTemplateConfig.setSocketTimeoutMS(config.socketTimeout() * 1000);
        Class<? extends ClientHttpRequestInterceptor> in = config.requestInterceptor();
        // The configured classes are compared with Config's default sentinels, and only a
        // non-default class is instantiated and injected. Otherwise the config's own
        // getClientHttpRequestInterceptor and getResponseErrorHandler supply the parts.
        if(!in.equals(Config.DEFAULT_REQUEST_INTERCEPTER)){
            restTemplateConfig.setRequestInterceptor(in.newInstance());
        }
        Class<? extends ResponseErrorHandler> errorHandler = config.errorHandler();
        if(!errorHandler.equals(Config.DEFAULT_ERROR_HANDLER)){
            restTemplateConfig.setErrorHandler(errorHandler.newInstance());
        }


    }


    protected void initHeaders(Map<String, String> container,Object obj,boolean isGlobal){
        // For a method (isGlobal false), the global headers are copied first, so a method header
        // with the same name overwrites the global one.
        if(!isGlobal){
            container.putAll(globalHeaders);
        }
        // When @Headers is present it is used on its own; a single @Header is read only in its
        // absence.
        if(AnnotationUtil.isAnnotationPresent(obj, Headers.class)){
            Headers headers = AnnotationUtil.getAnnotation(obj, Headers.class);
            for (Header h : headers.value()) {
                container.put(h.name(), h.value());
            }
        }else {
            Header h = AnnotationUtil.getAnnotation(obj, Header.class);
            if(h != null){
                container.put(h.name(),h.value());
            }
        }
    }

    /**
     * 初始化@Param等查询参数注解
     */
    protected void initQueryParam(Map<String, String> container,Object obj,boolean isGlobal) {
        // Globals are copied first and then overwritten by the method's values. Later puts win:
        // with @AccessToken(name="token") and @Param(name="token") on the same element, the @Param
        // value is kept.
        if(!isGlobal){
            container.putAll(globalQueryParam);
        }
        AccessToken accessToken = AnnotationUtil.getAnnotation(obj, AccessToken.class);
        if(accessToken != null){
            container.put(accessToken.name(),tool.getAccessToken());
        }
        BandID bandID = AnnotationUtil.getAnnotation(obj, BandID.class);
        if(bandID != null){
            // Tool values are turned into strings by concatenating them with an empty string.
            container.put(bandID.name(),tool.getBandID()+"");
        }
        ToolID toolID = AnnotationUtil.getAnnotation(obj, ToolID.class);
        if(toolID != null){
            container.put(toolID.name(),tool.getToolID()+"");
        }
        UserID userID = AnnotationUtil.getAnnotation(obj, UserID.class);
        if(userID != null){
            container.put(userID.name(),tool.getUserID()+"");
        }
        Gid gid = AnnotationUtil.getAnnotation(obj, Gid.class);
        if(gid != null){
            container.put(gid.name(),tool.getGid()+"");
        }

        // @Params takes precedence over a single @Param, in the same way @Headers does in
        // initHeaders.
        if(AnnotationUtil.isAnnotationPresent(obj, Params.class)){
            Params queryParams = AnnotationUtil.getAnnotation(obj, Params.class);
            for (Param q : queryParams.value()) {
                container.put(q.name(),q.value());
            }
        }else {
            Param q = AnnotationUtil.getAnnotation(obj, Param.class);
            if(q != null){
                container.put(q.name(),q.value());
            }
        }
    }

    /**
     * 占位符的正则表达式Pattern
     */
    private final Pattern NAME_PATTERN;

    /**
     * 方法的句柄
     */
    abstract class MethodHandler{
        /**
         * 方法
         */
        protected Method method;
        /**
         * 请求的方式，如GET，POST等
         */
        protected final HttpMethod httpMethod;
        /**
         * 返回值类型
         */
        protected final Class<?> returnType;

        /**
         * 方法上固定参数
         */
        protected final String[] fixedParams;
        /**
         * Sentinel index meaning that no argument fills this role; entityIndex and bodyIndex start
         * with it.
         */
        protected final int NOT_PARAM = -1;

        /**
         * 形参spring的HttpEntity下标
         */
        protected int entityIndex = NOT_PARAM;
        /**
         * 默认的请求参数
         */
        protected Map<String, String> queryParam;
        /**
         * 默认的请求头
         */
        protected Map<String, String> headers;
        /**
         * 默认的表单字段
         */
        protected List<FormField> formFields;

        /**
         * 形参请求体的@Body下标
         */
        protected int bodyIndex = NOT_PARAM;
        /**
         * 固定请求体,@Body
         */
        protected String bodyContent = null;

        /**
         * @Mount注解与参数的下标映射
         */
        protected Map<String,Integer> mountIndex;
        /**
         * 当前方法的本地配置,如果存在，会覆盖全局配置
         */
        protected RestTemplateConfig configInstance;

        /**
         * The maps and the list are created before the init calls that fill them, and queryParam
         * and headers start from the globals. mountIndex stays empty here: only
         * parseAnnotaionFromArgs fills it, and it must run before replace or getFileMountIndex can
         * resolve any placeholder.
         */
        public MethodHandler(Method method) {
            this.method = method;
            httpMethod = AnnotationUtil.getHttpMethodFromAnnotationOfMethod(method);
            returnType = method.getReturnType();
            fixedParams = AnnotationUtil.getParamsFromAnnotationOfMethod(method);
            this.queryParam = new HashMap<>();
            this.headers = new HashMap<>();
            this.formFields = new ArrayList<>();
            this.mountIndex = new HashMap<>();
            initQueryParam(queryParam,method,false);
            initHeaders(headers,method,false);
            initFormField();
            initBody();
            initConfig();
        }

        private void initConfig() {
            Config config = AnnotationUtil.getAnnotation(method, Config.class);
            if(config != null){
                try {
                    configInstance = config.config().newInstance();
                    setRestTemplateConfig(configInstance,config);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new JavaNodeException("实例化RestTemplateConfig失败",e, ErrorCode.SLAVE_INSTANCE_RESTTEMPLATE_CONFIG_ERROR);
                }
            }else {
                // Without a method-level @Config the handler shares the global instance itself,
                // and so shares its cached RestTemplate. A method @Config gets its own instance
                // and therefore its own RestTemplate.
                this.configInstance = BaseInvocationHandler.this.globalConfigInstance;
            }
        }


        /**
         * 解析形参的注解@Mount，@Body
         */
        protected void parseAnnotaionFromArgs(){
            Parameter[] parameters = method.getParameters();
            if(parameters.length == 0){
                return;
            }
            // One parameter may carry both @Mount and @Body. If several parameters carry @Body the
            // last index wins, and a repeated @Mount name keeps the later index.
            for(int i = 0; i < parameters.length; i++){
                Parameter p = parameters[i];
                Mount mount = p.getAnnotation(Mount.class);
                if (mount != null){
                    String name = mount.value().trim();
                    Assert.notEmpty(name,method.getName() + "形参的@Mount注解值为空！！！");
                    mountIndex.put(name,i);
                }
                Body body = p.getAnnotation(Body.class);
                if(body != null){
                    this.bodyIndex = i;
                }
            }
        }

        /**
         * 替换字符串中的占位符
         */
        protected String replace(String source,Object[] args){
            // Text outside placeholders is copied through by appendReplacement and appendTail.
            // Example: source /a/|id|/b with mountIndex {id=0} and args [42] gives /a/42/b, and a
            // null argument gives /a//b.
            if(StringUtil.isEmpty(source)){
                return "";
            }
            Matcher matcher = NAME_PATTERN.matcher(source);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                //待替换的名称
                String name = matcher.group(1);//获取占位符里的内容
                Integer index = mountIndex.get(name);
                // A placeholder with no matching @Mount parameter throws ToolException naming the
                // interface and the placeholder.
                Assert.notNull(index,new ToolException(String.format("%s:没有参数挂载到此占位符：%s，请用@Mount进行挂载",declarativeApi.getName(),name),ErrorCode.BUILD_URL_ERROR));
                //参数
                Object obj = args[index];
                String val = obj == null ? "" : obj.toString();
                // quoteReplacement keeps $ and \ in argument values literal, so they are not read
                // as group references.
                String replacement = Matcher.quoteReplacement(val);
                matcher.appendReplacement(sb, replacement);
            }
            matcher.appendTail(sb);
            return sb.toString();
        }

        protected int getFileMountIndex(FormField formField){
            // Only the first placeholder in the field value counts. The mounted argument's index
            // is returned rather than its text being substituted, so file objects pass through
            // unchanged; a value with no placeholder throws.
            Matcher matcher = NAME_PATTERN.matcher(formField.value());
            Integer index = -1;
            if (matcher.find()) {
                //待替换的名称
                String name = matcher.group(1);//获取占位符里的内容
                index = mountIndex.get(name);
                Assert.notNull(index,new ToolException(String.format("没有参数挂载到此占位符：%s",name),ErrorCode.BUILD_URL_ERROR));
                return index;
            }
            throw new ToolException(String.format("name为%s的@FormFiled没有占位符",formField.name()),ErrorCode.BUILD_URL_ERROR);
        }

        protected void initFormField() {
            // Every field must have a non-empty name and value, and @FormFields takes precedence
            // over a single @FormField.
            if(AnnotationUtil.isAnnotationPresent(method, FormFields.class)){
                FormFields fs = AnnotationUtil.getAnnotation(method, FormFields.class);
                for (FormField f : fs.value()) {
                    Assert.notEmpty(f.name(),String.format("方法%s的某个@FormField的name为空！",method.getName()));
                    Assert.notEmpty(f.value(),String.format("方法%s的某个@FormField的value为空！",method.getName()));
                    formFields.add(f);
                }
            }else {
                FormField f = AnnotationUtil.getAnnotation(method,FormField.class);
                if(f != null){
                    Assert.notEmpty(f.name(),String.format("方法%s的某个@FormField的name为空！",method.getName()));
                    Assert.notEmpty(f.value(),String.format("方法%s中，@FormField name为%s的value为空！",method.getName(),f.name()));
                    formFields.add(f);
                }
            }
        }

        protected void initBody() {
            Body body = AnnotationUtil.getAnnotation(method, Body.class);
            // A non-empty method @Body is kept as a template whose placeholders replace fills at
            // call time.
            if(body != null){
                Assert.notEmpty(body.value(),String.format("方法%s的@Body的值为空！",method.getName()));
                bodyContent = body.value();
            }
        }

        abstract Object handler(Object[] args)throws FormatErrorException,ToolException,ShopException,IOException;

        /**
         * When entityIndex is set, that HttpEntity argument is returned as is, and the annotated
         * headers and body are not applied. Otherwise headers are built first because every body
         * variant carries them.
         */
        protected HttpEntity<?> builResttemplateEntity(Object[] args) {
            if(entityIndex != NOT_PARAM){
                return (HttpEntity<?>) args[entityIndex];
            }
            MultiValueMap<String,String> headerMap = builHeader(args);
            HttpEntity<?> entity = builBody(args, headerMap);
            return entity;
        }

        private HttpEntity<?> builBody(Object[] args, MultiValueMap<String, String> headerMap) {
            HttpEntity<?> entity = null;
            // Only one body source is used, in this order: @Body parameter, method @Body template,
            // form fields, then headers alone. For example, a method with both @Body("...") and
            // @FormField sends the @Body text and ignores the form.
            if(hasBodyParamInArgs()){
                Object body = args[bodyIndex];
                entity = new HttpEntity(body, headerMap);
            }else if(hasBodyAnnotationInMethod()){
                String body = replace(bodyContent, args);
                entity = new HttpEntity(body, headerMap);
            }else if(!formFields.isEmpty()){
                entity = builForm(args,headerMap);
            }else {
                entity = new HttpEntity(headerMap);
            }
            return entity;
        }

        private HttpEntity<?> builForm(Object[] args, MultiValueMap<String, String> headerMap) {
            MultiValueMap<String,Object> form = new LinkedMultiValueMap<>();
            // Text fields have their placeholders replaced, file fields add the mounted argument
            // object itself, and fields of any other type are skipped; entries keep formFields
            // order.
            formFields.forEach(f->{
                // 1: 文本字段，2: 文件字段
                if(f.type() == FormField.TEXT){
                    String value = replace(f.value(),args);
                    form.add(f.name(),value);
                }else if(f.type() == FormField.FILE){
                    int index = getFileMountIndex(f);
                    form.add(f.name(),args[index]);
                }
            });
            return new HttpEntity(form,headerMap);
        }

        private MultiValueMap<String, String> builHeader(Object[] args) {
            MultiValueMap<String,String> headerMap = new LinkedMultiValueMap<>();
            // Header values are templates too: a header value |tk| mounted to argument 1 is sent
            // as that argument's string. Iteration follows the HashMap order.
            headers.forEach((k,v)->{
                String value = replace(v, args);
                headerMap.add(k,value);
            });
            return headerMap;
        }

        protected boolean hasBodyParamInArgs(){
            return bodyIndex != NOT_PARAM;
        }
        protected boolean hasBodyAnnotationInMethod(){
            return !StringUtil.isEmpty(bodyContent);
        }
        public boolean hasBody(){
            // Also true when only headers exist, because builBody then still returns an HttpEntity
            // carrying those headers.
            return hasBodyParamInArgs() || hasBodyAnnotationInMethod() || !headers.isEmpty() || !formFields.isEmpty() || entityIndex != NOT_PARAM;
        }
    }

    /**
     * Receives every non-default interface call; the proxy object itself is not passed on.
     */
    public abstract Object invoke(Method method,Object[] args) throws FormatErrorException, ClassNotFoundException, ToolException, ShopException, IOException;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //对默认(default修饰)方法进行特殊处理
        if(method.isDefault()){
            final Class<?> deClass = method.getDeclaringClass();
            Object result = MethodHandles.privateLookupIn(deClass, MethodHandles.lookup())
                    .unreflectSpecial(method,deClass)
                    .bindTo(proxy)
                    .invokeWithArguments(args);
            return result;
        }
        return this.invoke(method,args);
    }
}
