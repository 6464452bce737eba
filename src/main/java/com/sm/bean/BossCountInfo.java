/*
 * Holds a set of summary figures in private fields, each with its own getter and setter and no
 * other logic, so values go out exactly as they were set.
 */
package com.sm.bean;

public class BossCountInfo {

    private String creditYesterday;	//累计欠款
    private String creditDValue;	//欠款变化
    /**
     * The return, income and sale figures, rates included, are kept as text, so any arithmetic or
     * number formatting needs the caller to parse them first.
     */
    private String returnYesterday;
    private String returnMonth;
    private String returnRate;
    
    private String incomeToday;
    private String incomeMonth;
    private String incomeRate;
    
    private String xlsb;	//销量达标=1,未达标=0
    /**
     * The three report counts are ints and read 0 until set, while every String field reads null
     * until its setter is called.
     */
    private int newReports;	//今日新上报中通报数
    private String reportCreateDT;	//今日新上报通报时间
    private String reportCreateDT_zb;	//今日新上报中币通报时间
    private int newReports_zb;	//今日新上报中币通报数
    private int newReports_jp;	//今日新上报竞品数

    /**
     * These three share one declaration but each still has its own getter and setter below.
     */
    private String jp_start,jp_end,jp_time;
    
    public String getXlsb() {
		return xlsb;
	}
	/**
	 * xlsb is a String, so a check for the met or unmet value compares text ("1" or "0") rather
	 * than numbers.
	 */
	public void setXlsb(String xlsb) {
		this.xlsb = xlsb;
	}
    
	    
	public String getIncomeToday() {
		return incomeToday;
	}
	public void setIncomeToday(String incomeToday) {
		this.incomeToday = incomeToday;
	}
	public String getIncomeMonth() {
		return incomeMonth;
	}
	public void setIncomeMonth(String incomeMonth) {
		this.incomeMonth = incomeMonth;
	}
	public String getIncomeRate() {
		return incomeRate;
	}
	public void setIncomeRate(String incomeRate) {
		this.incomeRate = incomeRate;
	}

	
	
	/**
	 * These sale fields are declared mid-class, after the income accessors, but they behave like
	 * every other field: private, null until set, and reached only through the methods that
	 * follow.
	 */
	private String saleToday;
    private String saleMoth;
    private String saleRate;
	public String getSaleToday() {
		return saleToday;
	}
	public void setSaleToday(String saleToday) {
		this.saleToday = saleToday;
	}
	public String getSaleMoth() {
		return saleMoth;
	}
	public void setSaleMoth(String saleMoth) {
		this.saleMoth = saleMoth;
	}
	public String getSaleRate() {
		return saleRate;
	}
	public void setSaleRate(String saleRate) {
		this.saleRate = saleRate;
	}
	
	
	
	public String getCreditYesterday() {
		return creditYesterday;
	}
	public void setCreditYesterday(String creditYesterday) {
		this.creditYesterday = creditYesterday;
	}
	public String getCreditDValue() {
		return creditDValue;
	}
	public void setCreditDValue(String creditDValue) {
		this.creditDValue = creditDValue;
	}
	public String getReturnYesterday() {
		return returnYesterday;
	}
	public void setReturnYesterday(String returnYesterday) {
		this.returnYesterday = returnYesterday;
	}
	public String getReturnMonth() {
		return returnMonth;
	}
	public void setReturnMonth(String returnMonth) {
		this.returnMonth = returnMonth;
	}
	public String getReturnRate() {
		return returnRate;
	}
	public void setReturnRate(String returnRate) {
		this.returnRate = returnRate;
	}
	/**
	 * The report counts are plain ints with no bounds check, so a negative value passes through
	 * the setter unchanged.
	 */
	public int getNewReports() {
		return newReports;
	}
	public void setNewReports(int newReports) {
		this.newReports = newReports;
	}
	public String getReportCreateDT() {
		return reportCreateDT;
	}
	public void setReportCreateDT(String reportCreateDT) {
		this.reportCreateDT = reportCreateDT;
	}
	public String getReportCreateDT_zb() {
		return reportCreateDT_zb;
	}
	public void setReportCreateDT_zb(String reportCreateDT_zb) {
		this.reportCreateDT_zb = reportCreateDT_zb;
	}
	public int getNewReports_zb() {
		return newReports_zb;
	}
	public void setNewReports_zb(int newReports_zb) {
		this.newReports_zb = newReports_zb;
	}
	public int getNewReports_jp() {
		return newReports_jp;
	}
	public void setNewReports_jp(int newReports_jp) {
		this.newReports_jp = newReports_jp;
	}
	/**
	 * The jp_ strings are stored as given; nothing here checks that jp_start comes before jp_end
	 * or that either matches jp_time.
	 */
	public String getJp_start() {
		return jp_start;
	}
	public void setJp_start(String jp_start) {
		this.jp_start = jp_start;
	}
	public String getJp_end() {
		return jp_end;
	}
	public void setJp_end(String jp_end) {
		this.jp_end = jp_end;
	}
	public String getJp_time() {
		return jp_time;
	}
	public void setJp_time(String jp_time) {
		this.jp_time = jp_time;
	}
	
	
	
    
    
}
