/*
 * Holds one consultation fee entry as plain getters and setters: an integer service type and two
 * prices kept as strings, with no parsing or checks.
 */
package com.evrinix.familydoctor.home.bean;

public class ConsultPayFee {
	int srv_type;
	String display_price;
	String sale_price;
	
	public String getDisplay_price() {
		return display_price;
	}
	public void setDisplay_price(String display_price) {
		this.display_price = display_price;
	}
	public String getSale_price() {
		return sale_price;
	}
	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}
	public int getSrv_type() {
		return srv_type;
	}
	public void setSrv_type(int srv_type) {
		this.srv_type = srv_type;
	}
	
	@Override
	public String toString() {
		// Fields are joined with no separators, so display 10, sale 8 and type 1 give
		// "ConsultPayFee:display_price=10sale_price=8srv_type1".
		return "ConsultPayFee:"+"display_price="+display_price+"sale_price="+sale_price+"srv_type"+srv_type;
	}

}
