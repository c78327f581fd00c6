/*
 * Carries a fuel account statement complement: its line items, account number, operation type,
 * version and two totals, each set and read on its own. It implements InterfaceComplemento by
 * returning itself from getComplemento and null from getElementContent. So this bean supplies no
 * XML element, and its data is reached only through its getters.
 */
package mx.com.telnomex.kernel.bean;

import java.math.BigDecimal;
import java.util.ArrayList;

import mx.com.telnomex.kernel.InterfaceComplemento;

import org.jdom.Element;

public class BeanComplementoEstadoDeCuentaCombustible implements InterfaceComplemento {

	private ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptos;
	/**
	 * The total is a BigDecimal while subTotal is a double, so the subtotal can carry binary
	 * floating-point rounding that the total does not.
	 */
	private BigDecimal total;
	private double subTotal;
	private String numeroDeCuenta;
	private String tipoOperacion;
	private String version;

	
	/**
	 * The list is stored in conceptos by reference and read back through getConceptosEDC, a getter
	 * with a different name.
	 */
	public void setPartidas(
			ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptosEDC) {
		this.conceptos=conceptosEDC;
	}
	public void setTipoOperacion(String tipoOperacion) {
		this.tipoOperacion= tipoOperacion;
	}

	public void setNumeroDeCuenta(String numerodecuenta) {
		this.numeroDeCuenta=numerodecuenta;
	}
	public void setSubTotal(double subTotal) {
		this.subTotal=subTotal;

	}

	public void setTotal(BigDecimal total) {
		this.total=total;

	}
	
	public void setVersion(String version) {
		this.version=version;
	}
	
	public ArrayList<BeanConceptoEstadoDeCuentaCombustible> getConceptosEDC() {
		return conceptos;
	}
	
	public BigDecimal getTotal() {
		return total;
	}
	public double getSubTotal() {
		return subTotal;
	}
	public String getNumeroDeCuenta() {
		return numeroDeCuenta;
	}
	public String getTipoOperacion() {
		return tipoOperacion;
	}
	
	public Element getElementContent(){
		return null;
	}
	
	public Object getComplemento(){
		return this;
	}
	public String getVersion(){
		return this.version;
	}	

	
}
