/*
 * Integer codes stored for a tool in the tool shop: whether it has a database, its development
 * language and its run platform.
 */
package com.fy.toolshop.constant;

/**
 * 工具商店的工具常量
 */
public class ToolConstants {

    public static enum HasDB {
        YES(1),
        NO(0);

        private Integer value;

        HasDB(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }
    }

    public static enum DevelopmentLanguage {
        JAVA(0),
        PYTHON(1);

        private Integer value;

        DevelopmentLanguage(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String) with a linear search by code, so 1 gives PYTHON;
         * an unknown code or null throws IllegalArgumentException.
         */
        public static DevelopmentLanguage valueOf(Integer value) throws IllegalArgumentException {
            for (DevelopmentLanguage type : values()) {
                // type.value is never null, so calling equals on it cannot fail, and a null
                // argument just never matches.
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("根据常量值%s找不到对应的枚举常量", String.valueOf(value)));
        }
    }

    public static enum RunPlatform {
        SERVER(0);

        private Integer value;

        RunPlatform(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }
    }
}
