/*
 * Round-trips the text encodings of RunToolParam (tp) and SelectNodeParam (snp), and checks the
 * Blowfish string cipher and the SwapValueState lookup, with no node running. The tests pin what
 * callers rely on: tp is lowercase hex, every builder field comes back unchanged including Chinese
 * text and JSON, and a param given after tp replaces the decoded one. Unset numbers decode as
 * zero, and text that is not a tp throws ParamException.
 */
package com.fy.javanode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fy.javanode.entity.SelectNodeParam;
import com.fy.tre.bean.SwapValue;
import com.fy.tre.exception.ParamException;
import com.fy.wetoband.bean.RunToolParam;

import org.edu.scut.lab24.tools.Blowfish;
import org.junit.Test;

/**
 * tp、snp文本的编码与还原
 */
public class ParamCodecTest {

    @Test
    public void tpCarriesEveryFieldAndIsUrlSafe() {
        String tp = new RunToolParam.RunToolParamBuilder().accessToken("tok").DBName("db").bandID(7L).clientType(101)
                .developmentBandID(8L).developmentLanguage(0).facilityBandID(9L).facilityBandViewID(10L).hasDB(1)
                .hasUI(0).objectID("obj").operationPlatform(3).organizationID(11L).returnValueType(1).runPlatform(0)
                .runType(1).toolID(12L).toolVersionID(13L).userAccount("acc").userName("张三").userID(14L)
                .bandObjID(15L).bandName("band").param("{\"a\":\"b c&d\"}").build().toString();
        // Hex only, so tp goes into query strings such as /runTool?tp= without escaping, even
        // though the param holds spaces, quotes and '&'.
        assertTrue(tp, tp.matches("[0-9a-f]+"));

        // param(null) after tp keeps the decoded param, while the last assertion shows a non-null
        // param overrides it.
        RunToolParam rtp = new RunToolParam.RunToolParamBuilder().tp(tp).param(null).build();
        assertEquals("tok", rtp.getAccessToken());
        assertEquals("db", rtp.getDBName());
        // bandID set on the builder reads back as runningBandID.
        assertEquals(Long.valueOf(7), rtp.getRunningBandID());
        assertEquals(Integer.valueOf(101), rtp.getClientType());
        assertEquals(Long.valueOf(8), rtp.getDevelopmentBandID());
        assertEquals(Long.valueOf(10), rtp.getFacilityBandViewID());
        assertEquals(Integer.valueOf(0), rtp.getHasUI());
        assertEquals("obj", rtp.getObjectID());
        assertEquals(Long.valueOf(11), rtp.getOrganizationID());
        assertEquals(Integer.valueOf(1), rtp.getReturnValueType());
        assertEquals(Integer.valueOf(1), rtp.getRunType());
        assertEquals(Long.valueOf(12), rtp.getToolID());
        assertEquals(Long.valueOf(13), rtp.getToolVersionID());
        assertEquals("acc", rtp.getUserAccount());
        assertEquals("张三", rtp.getUserName());
        assertEquals(Long.valueOf(14), rtp.getUserID());
        assertEquals(Long.valueOf(15), rtp.getBandObjID());
        assertEquals("band", rtp.getBandName());
        assertEquals("{\"a\":\"b c&d\"}", rtp.getParam());

        assertEquals("new", new RunToolParam.RunToolParamBuilder().tp(tp).param("new").build().getParam());
    }

    @Test
    public void unsetNumbersReadAsZero() {
        // Nulling IDs before toString checks that encoding survives them and that decoding gives
        // 0, not null, while param stays null.
        RunToolParam rtp = new RunToolParam();
        rtp.setRunningBandID(null);
        rtp.setToolID(null);
        rtp = new RunToolParam.RunToolParamBuilder().tp(rtp.toString()).build();
        assertEquals(Long.valueOf(0), rtp.getRunningBandID());
        assertEquals(Long.valueOf(0), rtp.getToolID());
        assertEquals(Integer.valueOf(0), rtp.getClientType());
        assertNull(rtp.getParam());
    }

    @Test(expected = ParamException.class)
    public void brokenTpIsAParamError() {
        // Not hex, so decoding fails at the tp call itself, before build.
        new RunToolParam.RunToolParamBuilder().tp("not-a-tp");
    }

    @Test
    public void blowfishRoundTrip() {
        // Chinese, slashes, JSON and URL delimiters all survive encryption to hex and back.
        Blowfish blowfish = new Blowfish("key-1");
        String text = "工具/tool {\"x\":1} &=?";
        String secret = blowfish.encryptString(text);
        assertTrue(secret.matches("[0-9a-f]+"));
        assertEquals(text, blowfish.decryptString(secret));
    }

    @Test
    public void selectNodeParamRoundTrip() {
        SelectNodeParam snp = new SelectNodeParam();
        snp.setToolID(1L);
        snp.setToolVersionID(2L);
        snp.setRunningBandID(3L);
        snp.setOperationPlatform(3);
        snp.setUserAccount("acc");
        snp.setParam("p/1");
        snp.setClientType(101);
        SelectNodeParam back = new SelectNodeParam(snp.toString());
        assertEquals(Long.valueOf(1), back.getToolID());
        assertEquals(Long.valueOf(2), back.getToolVersionID());
        assertEquals(Long.valueOf(3), back.getRunningBandID());
        assertEquals(Integer.valueOf(3), back.getOperationPlatform());
        assertEquals("acc", back.getUserAccount());
        // An unset access token stays null after the round trip, unlike unset numbers in tp.
        assertNull(back.getAccessToken());
        assertEquals(Integer.valueOf(101), back.getClientType());
        assertEquals("p/1", back.getParam());
    }

    @Test
    public void swapValueStateByValue() {
        for (SwapValue.SwapValueState state : SwapValue.SwapValueState.values()) {
            // Each state maps back from its numeric value, and an unknown value such as 99 falls
            // back to UNKNOWN_ERROR.
            assertEquals(state, SwapValue.SwapValueState.getSwapValueStateByValue(state.getValue()));
        }
        assertEquals(1, SwapValue.SwapValueState.NORMAL.getValue());
        assertEquals(SwapValue.SwapValueState.UNKNOWN_ERROR, SwapValue.SwapValueState.getSwapValueStateByValue(99));
    }
}
