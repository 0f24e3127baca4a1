/*
 * Integer codes stored for a tool version: whether it has a UI, how it returns values and which
 * platform it targets, with code-to-constant lookups for HasUI and OperationPlatform.
 */
package com.fy.toolshop.constant;

/**
 * 工具商店的工具版本常量
 */
public class ToolVersionConstants {

    public static enum HasUI {
        YES(1),
        NO(0);

        private Integer value;

        HasUI(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }

        /**
         * Linear search by code; for example 0 gives NO, and an unknown code or null throws
         * IllegalArgumentException.
         */
        public static HasUI valueOf(Integer value) throws IllegalArgumentException {
            for (HasUI type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("根据常量值%s找不到对应的枚举常量", String.valueOf(value)));
        }
    }

    /**
     * Unlike the other two enums here, it offers no lookup from code back to constant.
     */
    public static enum ReturnValueType {
        JSON(0),
        BYTES(1);

        private Integer value;

        ReturnValueType(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }
    }

    public static enum OperationPlatform {
        PC(0),
        MOBILE(1),
        COMMON(2),
        MEANLESS(3);

        private Integer value;

        OperationPlatform(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }

        /**
         * Same lookup as HasUI.valueOf: 2 gives COMMON, 3 gives MEANLESS, and 4 throws.
         */
        public static OperationPlatform valueOf(Integer value) throws IllegalArgumentException {
            for (OperationPlatform type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("根据常量值%s找不到对应的枚举常量", String.valueOf(value)));
        }
    }
}
