/*
 * Holds one running tax total: the kind, tax, rate and factor type as strings, and base and
 * importe as BigDecimal. Both amounts start null, so a caller adding to them must set a starting
 * value first.
 */
package mx.com.telnomex.kernel.bean;

import java.math.BigDecimal;

/**
 * Total temporal de un impuesto: tipo "T" para traslado, cualquier otro para retención.
 */
public class tempimptotals {

	private String tipo;
	private String impuesto;
	private String tasa;
	private String tipofactor;
	/**
	 * BigDecimal keeps its scale, so 48.00 and 48 are equal by compareTo but not by equals.
	 */
	private BigDecimal base;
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

	public String getTasa() {
		return tasa;
	}

	public void setTasa(String tasa) {
		this.tasa = tasa;
	}

	public String getTipofactor() {
		return tipofactor;
	}

	public void setTipofactor(String tipofactor) {
		this.tipofactor = tipofactor;
	}

	public BigDecimal getBase() {
		return base;
	}

	public void setBase(BigDecimal base) {
		this.base = base;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}
}
