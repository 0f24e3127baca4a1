/*
 * Run context for a tool, kept as a JSON object of named values and carried between requests as
 * encrypted text: toString serializes and encrypts it, and the builder's tp method decrypts and
 * parses it back. The builder fills values through chained calls, while setters write straight
 * into the same map. Getters read numbers with fastjson's primitive accessors, so absent numeric
 * keys come back as 0 rather than null.
 */
package com.fy.wetoband.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.ParamException;

import org.edu.scut.lab24.tools.Blowfish;

/**
 * 工具运行上下文，以加密文本tp在请求之间传递；未设置的数值读为0
 */
public class RunToolParam {

    /**
     * Both toString and the builder's tp method use this key, so they must agree for a round trip
     * to work.
     */
    private static final String BLOWFISH_KEY = "BLOWFISH_KEY_PLACEHOLDER";

    /**
     * Holds every field under its JSON key; the bandID builder method writes runningBandID.
     */
    private JSONObject values = new JSONObject();

    /**
     * Each builder wraps one fresh RunToolParam, and build returns that same object, so later
     * calls on the builder change an instance that was already built.
     */
    public static class RunToolParamBuilder {

        private RunToolParam rtp = new RunToolParam();

        /**
         * Returns the builder for chaining; a null value is stored under the key and reads back as
         * null or 0.
         */
        private RunToolParamBuilder put(String key, Object value) {
            rtp.values.put(key, value);
            return this;
        }

        /**
         * 从tp文本还原运行上下文
         */
        public RunToolParamBuilder tp(String tp) {
            try {
                // Replaces the whole map, so values set before tp are lost; call tp first and
                // apply overrides afterward. Example: tp followed by param(p) keeps all decoded
                // fields and swaps in p.
                rtp.values = JSON.parseObject(new Blowfish(BLOWFISH_KEY).decryptString(tp));
            } catch (RuntimeException e) {
                // Any decryption or parse failure becomes a ParamException with
                // TOOL_RUN_PARAM_ERROR; the original exception is not attached as cause.
                throw new ParamException("工具运行参数错误", ErrorCode.TOOL_RUN_PARAM_ERROR);
            }
            return this;
        }

        /**
         * 为空时保留tp中的参数
         */
        public RunToolParamBuilder param(String param) {
            // Lets a caller pass a request parameter straight through: null keeps the decoded
            // param, while an empty string overwrites it.
            return param == null ? this : put("param", param);
        }

        public RunToolParamBuilder accessToken(String accessToken) {
            return put("accessToken", accessToken);
        }

        public RunToolParamBuilder DBName(String DBName) {
            return put("DBName", DBName);
        }

        public RunToolParamBuilder bandID(Long bandID) {
            // Stored under runningBandID, the key read by getRunningBandID.
            return put("runningBandID", bandID);
        }

        public RunToolParamBuilder clientType(Integer clientType) {
            return put("clientType", clientType);
        }

        public RunToolParamBuilder developmentBandID(Long developmentBandID) {
            return put("developmentBandID", developmentBandID);
        }

        public RunToolParamBuilder developmentLanguage(Integer developmentLanguage) {
            return put("developmentLanguage", developmentLanguage);
        }

        public RunToolParamBuilder facilityBandID(Long facilityBandID) {
            return put("facilityBandID", facilityBandID);
        }

        public RunToolParamBuilder facilityBandViewID(Long facilityBandViewID) {
            return put("facilityBandViewID", facilityBandViewID);
        }

        public RunToolParamBuilder hasDB(Integer hasDB) {
            return put("hasDB", hasDB);
        }

        public RunToolParamBuilder hasUI(Integer hasUI) {
            return put("hasUI", hasUI);
        }

        public RunToolParamBuilder objectID(String objectID) {
            return put("objectID", objectID);
        }

        public RunToolParamBuilder operationPlatform(Integer operationPlatform) {
            return put("operationPlatform", operationPlatform);
        }

        public RunToolParamBuilder organizationID(Long organizationID) {
            return put("organizationID", organizationID);
        }

        public RunToolParamBuilder returnValueType(Integer returnValueType) {
            return put("returnValueType", returnValueType);
        }

        public RunToolParamBuilder runPlatform(Integer runPlatform) {
            return put("runPlatform", runPlatform);
        }

        public RunToolParamBuilder runType(Integer runType) {
            return put("runType", runType);
        }

        public RunToolParamBuilder toolID(Long toolID) {
            return put("toolID", toolID);
        }

        public RunToolParamBuilder toolVersionID(Long toolVersionID) {
            return put("toolVersionID", toolVersionID);
        }

        public RunToolParamBuilder userAccount(String userAccount) {
            return put("userAccount", userAccount);
        }

        public RunToolParamBuilder userName(String userName) {
            return put("userName", userName);
        }

        public RunToolParamBuilder userID(Long userID) {
            return put("userID", userID);
        }

        public RunToolParamBuilder bandObjID(Long bandObjID) {
            return put("bandObjID", bandObjID);
        }

        public RunToolParamBuilder bandName(String bandName) {
            return put("bandName", bandName);
        }

        public RunToolParam build() {
            // Returns the builder's own instance rather than a copy.
            return rtp;
        }
    }

    public String getAccessToken() {
        return values.getString("accessToken");
    }

    public void setAccessToken(String accessToken) {
        // Setters write into the same map that toString encrypts, so changes show up in the next
        // tp text.
        values.put("accessToken", accessToken);
    }

    public String getDBName() {
        return values.getString("DBName");
    }

    public void setDBName(String DBName) {
        values.put("DBName", DBName);
    }

    public Long getRunningBandID() {
        // getLongValue turns a missing or null entry into 0, boxed into a Long, so callers never
        // see null here.
        return values.getLongValue("runningBandID");
    }

    /**
     * Accepts any Number; the getter converts it, so an Integer 5 reads back as 5L.
     */
    public void setRunningBandID(Number runningBandID) {
        values.put("runningBandID", runningBandID);
    }

    public Integer getClientType() {
        // Returns 0 when unset, which callers cannot tell apart from a stored 0.
        return values.getIntValue("clientType");
    }

    public void setClientType(Integer clientType) {
        values.put("clientType", clientType);
    }

    public Long getDevelopmentBandID() {
        return values.getLongValue("developmentBandID");
    }

    public void setDevelopmentBandID(Number developmentBandID) {
        values.put("developmentBandID", developmentBandID);
    }

    public Integer getDevelopmentLanguage() {
        // 0 when unset, which matches DevelopmentLanguage.JAVA.
        return values.getIntValue("developmentLanguage");
    }

    public void setDevelopmentLanguage(Integer developmentLanguage) {
        values.put("developmentLanguage", developmentLanguage);
    }

    public Long getFacilityBandViewID() {
        return values.getLongValue("facilityBandViewID");
    }

    public void setHasDB(Integer hasDB) {
        values.put("hasDB", hasDB);
    }

    public Integer getHasUI() {
        // 0 when unset, which matches HasUI.NO.
        return values.getIntValue("hasUI");
    }

    public void setHasUI(Integer hasUI) {
        values.put("hasUI", hasUI);
    }

    public String getObjectID() {
        // Strings read back as null when unset, unlike the numeric getters.
        return values.getString("objectID");
    }

    public void setObjectID(String objectID) {
        values.put("objectID", objectID);
    }

    public void setOperationPlatform(Integer operationPlatform) {
        values.put("operationPlatform", operationPlatform);
    }

    public Long getOrganizationID() {
        return values.getLongValue("organizationID");
    }

    public String getParam() {
        // The param string exactly as it was stored, not parsed.
        return values.getString("param");
    }

    public void setParam(String param) {
        values.put("param", param);
    }

    public Integer getReturnValueType() {
        // 0 when unset, which matches ReturnValueType.JSON.
        return values.getIntValue("returnValueType");
    }

    public void setReturnValueType(Integer returnValueType) {
        values.put("returnValueType", returnValueType);
    }

    public void setRunPlatform(Integer runPlatform) {
        values.put("runPlatform", runPlatform);
    }

    public Integer getRunType() {
        // 0 when unset, which equals the code of RunType.RUN.
        return values.getIntValue("runType");
    }

    public Long getToolID() {
        return values.getLongValue("toolID");
    }

    public void setToolID(Long toolID) {
        values.put("toolID", toolID);
    }

    public Long getToolVersionID() {
        return values.getLongValue("toolVersionID");
    }

    public void setToolVersionID(Long toolVersionID) {
        values.put("toolVersionID", toolVersionID);
    }

    public String getUserAccount() {
        return values.getString("userAccount");
    }

    public void setUserAccount(String userAccount) {
        values.put("userAccount", userAccount);
    }

    public String getUserName() {
        return values.getString("userName");
    }

    public void setUserName(String userName) {
        values.put("userName", userName);
    }

    public Long getUserID() {
        return values.getLongValue("userID");
    }

    public void setUserID(Long userID) {
        values.put("userID", userID);
    }

    public Long getBandObjID() {
        // 0 when unset, like every numeric getter.
        return values.getLongValue("bandObjID");
    }

    public String getBandName() {
        return values.getString("bandName");
    }

    /**
     * @return 加密后的tp文本，含全部字段（包括param），可直接放入URL
     */
    @Override
    public String toString() {
        // Serializes the current map to JSON and encrypts it, so each call reflects the values set
        // so far; fastjson's toJSONString leaves out null entries by default.
        return new Blowfish(BLOWFISH_KEY).encryptString(values.toJSONString());
    }
}
