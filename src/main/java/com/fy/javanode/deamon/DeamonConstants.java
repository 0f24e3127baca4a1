/*
 * Maps daemon run modes to integer codes and offers a reverse lookup from code to constant.
 */
package com.fy.javanode.deamon;

public class DeamonConstants {

    public static enum DeamonMode {
        BACKGROUND(0),
        NOT_BACKGROUND(1);

        private Integer value;

        DeamonMode(Integer value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }


        /**
         * Adds to the built-in valueOf(String) a linear search by code: 1 gives NOT_BACKGROUND,
         * while an unknown code or null throws IllegalArgumentException.
         */
        public static DeamonMode valueOf(Integer value) throws IllegalArgumentException {
            for (DeamonMode type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("根据常量值%s找不到对应的枚举常量", String.valueOf(value)));
        }
    }
}
