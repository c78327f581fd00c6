/*
 * Holds a payments complement: a version, a totals bean, a list of payment beans and, separately,
 * a prebuilt JDOM element. getComplemento returns the bean itself and getElementContent returns
 * null, so the element set through setComplementoPagos is reached only through
 * getComplementoPagos.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

import mx.com.telnomex.kernel.InterfaceComplemento;

import org.jdom.Element;

/**
 * 
 * Bean para Complemento Pagos 2.0
 *
 */
public class BeanComplementoPagos implements InterfaceComplemento {
	
	private Element complementoPagos;
	private BeanComplementoPagosTotales PTotales;
	/**
	 * Stored by reference and null until setPagos is called; each entry is one
	 * BeanComplementoPago.
	 */
	private ArrayList<BeanComplementoPago> pagos;
	private String version;
	
	
	public Element getElementContent() {
		return null;
	}

	public Element getComplementoPagos() {
		return complementoPagos;
	}

	public void setComplementoPagos(Element complementoPagos) {
		this.complementoPagos = complementoPagos;
	}
	
	public Object getComplemento() {
		return this;
	}

	public BeanComplementoPagosTotales getPTotales() {
		return PTotales;
	}

	public void setPTotales(BeanComplementoPagosTotales pTotales) {
		PTotales = pTotales;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<BeanComplementoPago> getPagos() {
		return pagos;
	}

	public void setPagos(ArrayList<BeanComplementoPago> pagos) {
		this.pagos = pagos;
	}	
	
}
