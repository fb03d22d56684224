/*
 * Holds one course rule as two nested beans: a WhenBean with the trigger codes and a ThenBean with
 * up to three action strings. Every code and action field starts as an empty string, so an unset
 * slot reads as "" rather than null unless a setter is handed null.
 */
package com.ixsatra.kernelCyberNorth.bean;

/**
 * 课程规则：when 为触发条件（C02 点读码，C04 步骤），then 为依次执行的动作（"类型|参数"）
 */
public class RuleBean {
    private WhenBean when;
    private ThenBean then;

    public WhenBean getWhen() {
        return when;
    }

    public void setWhen(WhenBean when) {
        this.when = when;
    }

    public ThenBean getThen() {
        return then;
    }

    public void setThen(ThenBean then) {
        this.then = then;
    }

    /**
     * Trigger slots; the fields keep their upper-case names as they stand, and each getter returns
     * the field unchanged.
     */
    public static class WhenBean {
        private String C02 = "";
        private String C04 = "";

        public String getC02() {
            return C02;
        }

        public void setC02(String c02) {
            C02 = c02;
        }

        public String getC04() {
            return C04;
        }

        public void setC04(String c04) {
            C04 = c04;
        }
    }

    /**
     * Action slots, read one by one through their getters; none is required, and an absent one
     * stays "".
     */
    public static class ThenBean {
        private String A01 = "";
        private String A02 = "";
        private String A03 = "";

        public String getA01() {
            return A01;
        }

        public void setA01(String a01) {
            A01 = a01;
        }

        public String getA02() {
            return A02;
        }

        public void setA02(String a02) {
            A02 = a02;
        }

        public String getA03() {
            return A03;
        }

        public void setA03(String a03) {
            A03 = a03;
        }

        /**
         * Joins all three actions into one line, for example "A01=x, A02=, A03=" when only A01 is
         * set.
         */
        @Override
        public String toString() {
            return "A01=" + A01 + ", A02=" + A02 + ", A03=" + A03;
        }
    }
}
