/*
 * Stores one retained tax line: base, tax code, factor type, rate and amount. The numbers are
 * doubles that start at 0.0 and are stored as given; importe is not computed from base and tasa.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Un impuesto retenido.
 */
public class BeanComprobanteImpuestosRetencion {

	private double base;
	private String impuesto;
	private String tipofactor;
	/**
	 * tasa is a double here, unlike the traslado line's text rate, so 0.100000 and 0.1 hold the
	 * same value.
	 */
	private double tasa;
	private double importe;

	public double getBase() {
		return base;
	}

	public void setBase(double base) {
		this.base = base;
	}

	public String getImpuesto() {
		return impuesto;
	}

	public void setImpuesto(String impuesto) {
		this.impuesto = impuesto;
	}

	public String getTipofactor() {
		return tipofactor;
	}

	public void setTipofactor(String tipofactor) {
		this.tipofactor = tipofactor;
	}

	public double getTasa() {
		return tasa;
	}

	public void setTasa(double tasa) {
		this.tasa = tasa;
	}

	public double getImporte() {
		return importe;
	}

	public void setImporte(double importe) {
		this.importe = importe;
	}
}
