/*
 * Stores only a quantity, as a double that starts at 0.0.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Parte de un concepto (CFDI 3.2).
 */
public class BeanComprobanteConceptoParte {

	private double cantidad;

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}
}
