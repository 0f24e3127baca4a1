/*
 * Carries a swap-area value as raw bytes, an accompanying parameter string and a state whose
 * integer codes map back through a lookup.
 */
package com.fy.tre.bean;

/**
 * 交换区的值
 */
public class SwapValue {

    public byte[] value;

    public String swapValueParam;

    public SwapValueState swapValueState;

    public enum SwapValueState {
        EMPTY(0),
        NORMAL(1),
        NOT_EMPTY(2),
        TOOLARGE(3),
        ORDER_ERROR(4),
        UNKNOWN_ERROR(5);

        private int value;

        SwapValueState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Never throws: a code with no matching state, such as 9, yields UNKNOWN_ERROR.
         */
        public static SwapValueState getSwapValueStateByValue(int value) {
            for (SwapValueState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return UNKNOWN_ERROR;
        }
    }
}
