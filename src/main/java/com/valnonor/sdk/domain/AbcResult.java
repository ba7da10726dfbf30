package com.valnonor.sdk.domain;

public class AbcResult {
    private int valueA;
    private String valueB;
    private String valueC;

    @Deprecated
    public int getA() {
        return getValueA();
    }

    @Deprecated
    public String getB() {
        return getValueB();
    }

    @Deprecated
    public String getC() {
        return getValueC();
    }

    public int getValueA() {
        return valueA;
    }

    public String getValueB() {
        return valueB;
    }

    public String getValueC() {
        return valueC;
    }

    @Deprecated
    public void setA(int a) {
        setValueA(a);
    }

    @Deprecated
    public void setB(String b) {
        setValueB(b);
    }

    @Deprecated
    public void setC(String c) {
        setValueC(c);
    }

    public void setValueA(int valueA) {
        this.valueA = valueA;
    }

    public void setValueB(String valueB) {
        this.valueB = valueB;
    }

    public void setValueC(String valueC) {
        this.valueC = valueC;
    }
}
