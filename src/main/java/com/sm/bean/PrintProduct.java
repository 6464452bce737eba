package com.sm.bean;

import com.sm.todayorder.detail.Cxp;
import com.sm.todayorder.detail.Pro;

import java.io.Serializable;

/**
 * A receipt line: name, spec, count, unit price and line money. Gift lines print only name and
 * count.
 */
public class PrintProduct implements Serializable {
    private String name;
    private String spec;
    private String num;
    private String price;
    private String total;

    /**
     * A product of the order being placed: the count is the bought count, and the line money is
     * worked out when printed.
     */
    public PrintProduct(Product product) {
        name = product.getName();
        spec = product.getSpec();
        num = product.getExBuyNumbers();
        price = product.getPrice();
    }

    /**
     * A line of a stored order, which carries the line money; the unit price is derived from it.
     */
    public PrintProduct(Pro pro) {
        name = pro.getName();
        spec = pro.getSpec();
        num = pro.getNum();
        total = pro.getTotal();
        int n = Integer.parseInt(num);
        price = n == 0 ? "" : String.format("%.2f", Double.parseDouble(total) / n);
    }

    public PrintProduct(Cxp cxp) {
        name = cxp.getName();
        spec = "";
        num = cxp.getNum();
        price = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        if (total == null) {
            total = String.format("%.2f", Double.parseDouble(price) * Integer.parseInt(num));
        }
        return total;
    }
}
