/*
 * Builds and caches a per-session execution context ID made of the session ID, the tool ID and the
 * tool version ID joined by underscores. It can also read the session part back out of such an ID.
 */
package com.fy.javanode.utils;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;

import javax.servlet.http.HttpSession;

public class SelectorUtils {
    /**
     * 通过sessionID、工具ID和工具版本ID来确定唯一的执行上下文 objectID，并以工具版本ID为键缓存在session中
     * @param httpSession
     * @param toolID
     * @param toolVersionID
     * @return
     */
    public static String getObjectID(HttpSession httpSession, Long toolID, Long toolVersionID) {
        // toolVersionID must be non-null. The key holds only the version ID, so once an ID is
        // stored, later calls with that version return it whatever toolID is passed.
        String sessionKey = toolVersionID.toString();
        String objectID = (String) httpSession.getAttribute(sessionKey);
        if (objectID == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(httpSession.getId());
            sb.append("_");
            sb.append(toolID);
            sb.append("_");
            sb.append(toolVersionID);
            objectID = sb.toString();
            httpSession.setAttribute(sessionKey, objectID);
        }
        return objectID;
    }

    /**
     * 从objectID中获取httpSession的id
     * @param objectID
     * @return
     * @throws JavaNodeException
     */
    public static String getSessionID(String objectID) throws JavaNodeException {
        // This assumes a 32-character session ID at the front. For example, a 32-character ID
        // followed by "_5_7" gives back its first 32 characters. Anything shorter than 33
        // characters is rejected.
        if (objectID.length() < 33) {
            throw new JavaNodeException("获取对象ID失败", ErrorCode.OBJECTID_ERROR);
        }
        return objectID.substring(0,32);
    }
}
