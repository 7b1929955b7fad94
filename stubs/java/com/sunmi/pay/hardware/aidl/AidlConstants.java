package com.sunmi.pay.hardware.aidl;

/**
 * Stand-in for the pay SDK's constants: the card types, as bit flags that callers add up.
 */
public class AidlConstants {
    public enum CardType {
        MAGNETIC(1),
        IC(2),
        NFC(4),
        FELICA(8);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
