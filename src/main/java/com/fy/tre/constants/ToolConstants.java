/*
 * Integer codes for how a tool is run, normally or in debug, and what kind it is, general or
 * system.
 */
package com.fy.tre.constants;

/**
 * 工具运行相关常量
 */
public class ToolConstants {

    /**
     * Codes map only one way, from constant to integer, through value().
     */
    public static enum RunType {
        RUN(0),
        DEBUG_RUN(1);

        private Integer value;

        RunType(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }
    }

    public static enum ToolType {
        GENERAL(0),
        SYSTEM(1);

        private Integer value;

        ToolType(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }
    }
}
