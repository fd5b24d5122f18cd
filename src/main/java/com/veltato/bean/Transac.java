/*
 * One slice of a pie-chart list: a payment type code, a sum that holds either an order count or an
 * amount, the payment name, and two int colors. One color is for the label text when selected and
 * the other for the pie slice. It is filled through the five-argument constructor or the setters
 * and printed by toString.
 */
package com.veltato.bean;

/**
 * Transac: 饼图列表实体类
 */
public class Transac {
    private int    payType; // payType支付方式
    /**
     * The same double holds either a count or an amount, so a count of 7 is stored and printed as
     * 7.0.
     */
    private double sum; // sum:订单数或者金额
    private int    color; // color:上面文字的选中颜色
    private String payname; // payname:支付方式
    private int    piecolor; // piecolor:饼图的选中颜色

    public Transac() {

    }

    public Transac(int payType, double sum, int color, String payname, int piecolor) {
        this.payType = payType;
        this.sum = sum;
        this.color = color;
        this.payname = payname;
        this.piecolor = piecolor;
    }

    public int getColor() {
        return color;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayname() {
        return payname;
    }

    public int getPiecolor() {
        return piecolor;
    }

    public double getSum() {
        return sum;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setPiecolor(int piecolor) {
        this.piecolor = piecolor;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    @Override
    public String toString() {
        return "Transac [PayType=" + payType + ", sum=" + sum + ", color=" + color + ", payname="
               + payname + ", piecolor=" + piecolor + "]";
    }

}
