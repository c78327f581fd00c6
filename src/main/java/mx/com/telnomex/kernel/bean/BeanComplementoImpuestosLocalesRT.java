/*
 * One local tax line holding kind, tax code, name, rate and amount; every field starts null.
 */
package mx.com.telnomex.kernel.bean;

import java.math.BigDecimal;

/**
 * Un impuesto local: tipo "Retenido" o "Traslado".
 */
public class BeanComplementoImpuestosLocalesRT {

	/**
	 * tipo is free text; nothing here limits it to the two expected values.
	 */
	private String tipo;
	private String impuesto;
	private String nombre;
	/**
	 * tasa and importe are BigDecimal, so a rate such as 0.0300 keeps its four decimals.
	 */
	private BigDecimal tasa;
	private BigDecimal importe;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getImpuesto() {
		return impuesto;
	}

	public void setImpuesto(String impuesto) {
		this.impuesto = impuesto;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public BigDecimal getTasa() {
		return tasa;
	}

	public void setTasa(BigDecimal tasa) {
		this.tasa = tasa;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}
}
